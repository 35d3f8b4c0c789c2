package com.zhy.qianyan.shorthand.view.lockscreenview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Gesture lock: a 3x3 grid of points joined by dragging a finger across them.
 * <p>
 * Points are digits 0..8 in row-major order, 0 at the top left. The view is split into
 * 3 equal columns and 3 equal rows, and each point sits at the centre of its cell:
 * {@code x = (digit % 3 + 0.5f) * getWidth() / 3f}, {@code y = (digit / 3 + 0.5f) * getHeight() / 3f}.
 * A touch counts as hitting a point when it is within 0.4 of a cell (of the smaller side) of that
 * centre. A point is added only once per gesture.
 * <p>
 * With no answers set (null or empty) the view is in set mode: on finger-up it calls
 * {@link LockScreenListener#onFirstSetEnd} with the drawn digits, complete when at least
 * 4 points were joined. With answers set it calls {@link LockScreenListener#onUnlockEnd}, complete
 * when the drawing equals the answers, notEnough when fewer than 4 points were joined.
 * A finger-up that touched no point calls nothing. The finished drawing stays visible
 * (red when wrong or too short) until {@link #resetView()} or the next touch-down.
 */
public class LockScreenViewGroup extends ViewGroup {

    private static final int MIN_POINTS = 4;
    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#3F8CFF");
    private static final int COLOR_ERROR = Color.parseColor("#FF0000");

    private final ArrayList<Integer> mSelected = new ArrayList<>();
    private ArrayList<Integer> mAnswers;
    private LockScreenListener mListener;
    private Paint mPointPaint;
    private Paint mLinePaint;
    private boolean mDrawing = false;
    private boolean mError = false;
    private float mTouchX;
    private float mTouchY;

    public LockScreenViewGroup(Context context) {
        this(context, null);
    }

    public LockScreenViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setStyle(Paint.Style.FILL);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the pattern to check against; null or empty switches to set mode.
     */
    public void setAnswers(ArrayList<Integer> answers) {
        mAnswers = answers == null ? null : new ArrayList<>(answers);
    }

    public void setListener(LockScreenListener listener) {
        mListener = listener;
    }

    /**
     * Clears the drawn path and the error colour.
     */
    public void resetView() {
        mSelected.clear();
        mDrawing = false;
        mError = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the given sides, falling back to 300dp when neither is bounded.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Points are drawn directly, there are no children to place.
    }

    private float centerX(int digit) {
        return (digit % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int digit) {
        return (digit / 3 + 0.5f) * getHeight() / 3f;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Returns the digit whose centre is within the hit radius of (x, y), or -1.
     */
    private int hitPoint(float x, float y) {
        float radius = cellSize() * 0.4f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void addPoint(float x, float y) {
        int digit = hitPoint(x, y);
        if (digit >= 0 && !mSelected.contains(digit)) {
            mSelected.add(digit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mSelected.clear();
                mError = false;
                mDrawing = true;
                mTouchX = x;
                mTouchY = y;
                if (mListener != null) {
                    mListener.onUnlockStart();
                }
                addPoint(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    mTouchX = x;
                    mTouchY = y;
                    addPoint(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    addPoint(x, y);
                    finishDrawing();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetView();
                return true;
            default:
                return true;
        }
    }

    private void finishDrawing() {
        mDrawing = false;
        if (mSelected.isEmpty()) {
            invalidate();
            return;
        }
        ArrayList<Integer> drawn = new ArrayList<>(mSelected);
        boolean enough = drawn.size() >= MIN_POINTS;
        // The state is set before the callback so a resetView() from the listener wins.
        if (mAnswers == null || mAnswers.isEmpty()) {
            mError = !enough;
            invalidate();
            if (mListener != null) {
                mListener.onFirstSetEnd(drawn, enough);
            }
        } else {
            boolean complete = drawn.equals(mAnswers);
            mError = !complete;
            invalidate();
            if (mListener != null) {
                mListener.onUnlockEnd(complete, !enough);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int activeColor = mError ? COLOR_ERROR : COLOR_SELECTED;

        // Lines between the joined points, plus the loose end to the finger while drawing.
        mLinePaint.setColor(activeColor);
        for (int i = 1; i < mSelected.size(); i++) {
            int from = mSelected.get(i - 1);
            int to = mSelected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mLinePaint);
        }
        if (mDrawing && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
        }

        for (int i = 0; i < 9; i++) {
            boolean selected = mSelected.contains(i);
            mPointPaint.setColor(selected ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centerX(i), centerY(i), cell * (selected ? 0.15f : 0.12f), mPointPaint);
        }
    }

    public interface LockScreenListener {
        /**
         * Called on every touch-down.
         */
        void onUnlockStart();

        /**
         * Unlock mode: complete when the drawing equals the answers, notEnough when fewer
         * than 4 points were joined.
         */
        void onUnlockEnd(boolean complete, boolean notEnough);

        /**
         * Set mode: answers is a copy of the drawn digits, complete when at least 4 points.
         */
        void onFirstSetEnd(ArrayList<Integer> answers, boolean complete);
    }
}
