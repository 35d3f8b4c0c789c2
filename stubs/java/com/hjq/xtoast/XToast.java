package com.hjq.xtoast;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for the XToast library (not served): shows a view over the activity's content for a
 * while (setDuration), at the given gravity, then removes it.
 */
public class XToast<X extends XToast<?>> {
    private final Activity mActivity;
    private View mView;
    private int mDuration = 2000;
    private int mGravity = Gravity.CENTER;

    public XToast(Activity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public X setView(View view) {
        mView = view;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setDuration(int duration) {
        mDuration = duration;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        mGravity = gravity;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X show() {
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null || mView == null) return (X) this;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity);
        // The view goes into the activity's content layout, whereas the library shows it as a
        // window through WindowManager, so here it stays inside that layout.
        content.addView(mView, lp);
        content.postDelayed(() -> content.removeView(mView), mDuration);
        return (X) this;
    }
}
