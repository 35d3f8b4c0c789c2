package com.zhy.qianyan.shorthand;

import androidx.core.content.FileProvider;

/**
 * 应用自己的FileProvider（安装包交给系统安装器时使用）
 */
public class QYFileProvider extends FileProvider {
}
