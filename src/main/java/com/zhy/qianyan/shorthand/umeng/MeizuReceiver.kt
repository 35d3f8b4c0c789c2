/*
 * Subclasses MeizuPushReceiver unchanged, adding no fields or overrides.
 */
package com.zhy.qianyan.shorthand.umeng

import org.android.agoo.mezu.MeizuPushReceiver

class MeizuReceiver : MeizuPushReceiver()
