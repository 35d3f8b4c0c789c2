/*
 * Stand-in for MeizuPushReceiver of the push SDK's Meizu vendor channel (org.android.agoo.mezu),
 * which no registry here serves. A plain receiver: there is no Meizu push service on this host,
 * so it receives nothing and does nothing.
 */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
