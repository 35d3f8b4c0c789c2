/*
 * Plain image view with no added behaviour; the two constructors allow creation from code and from
 * layout XML.
 */
package com.zhy.qianyan.shorthand.view.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 大图控件：PhotoViewActivity 只把它当作 ImageView 使用（按 id 查找，交给 GlideImageLoader 加载图片）
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
