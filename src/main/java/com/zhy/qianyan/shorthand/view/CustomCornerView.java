/*
 * RelativeLayout that paints a rounded-rectangle or circular background, optionally with a border,
 * and refuses touches outside that shape. Attributes fix the colors, border width and corner radii
 * at construction; onSizeChanged turns them into a path and a hit-test region. dispatchDraw paints
 * from the path and dispatchTouchEvent consults the region, so both depend on a size change having
 * happened.
 */
package com.zhy.qianyan.shorthand.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.utils.ColorUtil;

public class CustomCornerView extends RelativeLayout {
    /**
     * Corner radii as x/y pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] radii = new float[8];

    private boolean mRoundAsCircle = false;
    private int mStrokeColor;
    private int mFillColor;
    private int mStrokeWidth;
    private Paint mPaint;
    private Path mClipPath;
    private Region mAreaRegion;
    private int mEdgeFix = 10;

    public CustomCornerView(Context context) {
        this(context, null);
    }

    public CustomCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = null;
        try {
            // attribute indices within R.styleable.CustomCornerView
            a = context.obtainStyledAttributes(attrs, R.styleable.CustomCornerView);

            mRoundAsCircle = a.getBoolean(R.styleable.CustomCornerView_round_as_circle, false);

            mStrokeColor = a.getColor(R.styleable.CustomCornerView_stroke_color, 0);
            mFillColor = a.getColor(R.styleable.CustomCornerView_fill_color, 0);

            mStrokeWidth = a.getDimensionPixelSize(R.styleable.CustomCornerView_stroke_width, 0);

            int radius = a.getDimensionPixelSize(R.styleable.CustomCornerView_round_corner, 0);

            // Each corner falls back to round_corner, so round_corner 8dp with only top_left set
            // to 0 rounds the other three corners.
            int radius_top_left = a.getDimensionPixelSize(R.styleable.CustomCornerView_round_corner_top_left, radius);
            int radius_top_right = a.getDimensionPixelSize(R.styleable.CustomCornerView_round_corner_top_right, radius);
            int radius_bottom_left = a.getDimensionPixelSize(R.styleable.CustomCornerView_round_corner_bottom_left, radius);
            int radius_bottom_right = a.getDimensionPixelSize(R.styleable.CustomCornerView_round_corner_bottom_right, radius);

            // Both halves of each pair get the same value, giving circular rather than elliptical
            // corners.
            radii[0] = radii[1] = radius_top_left;
            radii[2] = radii[3] = radius_top_right;
            radii[4] = radii[5] = radius_bottom_right;
            radii[6] = radii[7] = radius_bottom_left;


            mClipPath = new Path();
            mAreaRegion = new Region();
            mPaint = new Paint();
            mPaint.setColor(android.graphics.Color.TRANSPARENT);
            mPaint.setAntiAlias(true);
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shape follows the padded content area, so padding insets the background.
        RectF bounds = new RectF();
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = w - getPaddingRight();
        bounds.bottom = h - getPaddingBottom();
        mClipPath.reset();
        if (mRoundAsCircle) {
            // Half the shorter side: a 200x100 area with no padding gives a radius of 50.
            float radius = bounds.width() >= bounds.height() ? bounds.height() / 2 : bounds.width() / 2;
            // The center comes from the full view size, not the padded bounds, so unequal padding
            // shifts the circle off the padded area.
            PointF center = new PointF(w / 2, h / 2);
            mClipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
            mClipPath.moveTo(-mEdgeFix, -mEdgeFix);
            mClipPath.moveTo(w + mEdgeFix, h + mEdgeFix);
        } else {
            mClipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
        // The region is clipped to the padded bounds; it stays empty until the first size change,
        // so touches are refused before layout.
        Region r = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        mAreaRegion.setPath(mClipPath, r);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws into an offscreen layer so the DST_IN pass below only affects the shape drawn
        // here, not whatever lies beneath the view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
        mPaint.setXfermode(null);
        mPaint.setColor(mFillColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mClipPath, mPaint);

        if (mStrokeWidth > 0) {
            // masking
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // Doubled because a stroke is centered on the path; the DST_IN pass then keeps only
            // the inner half, leaving a border mStrokeWidth wide.
            mPaint.setStrokeWidth(mStrokeWidth * 2);
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mClipPath, mPaint);

            // erase to path
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mClipPath, mPaint);
        }

        canvas.restore();
        // Children draw after restore, outside the layer, so they are not clipped to the shape.
        super.dispatchDraw(canvas);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the view's context.
     */
    public void setFillColor(int fillColor) {
        mFillColor = ContextCompat.getColor(getContext(), fillColor);
        requestLayout();
    }

    public void setFillColor(String fillColor) {
        mFillColor = ColorUtil.parseColor(fillColor);
        requestLayout();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = ContextCompat.getColor(getContext(), strokeColor);
        requestLayout();
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        requestLayout();
    }

    /**
     * Both color arguments are resource ids and strokeWidth is in pixels; the Paint is recreated,
     * dropping any xfermode left from the last draw.
     */
    public void configView(int strokeColor, int fillColor, int strokeWidth) {
        mPaint = new Paint();
        mPaint.setColor(android.graphics.Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        mFillColor = ContextCompat.getColor(getContext(), fillColor);

        mStrokeColor = ContextCompat.getColor(getContext(), strokeColor);
        mStrokeWidth = strokeWidth;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false refuses the gesture when the touch point lies outside the shape, so a
        // tap in a cut-off corner is not handled by this view.
        if (!mAreaRegion.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
