/*
 * Decodes an image off the main thread, scaled down so its longer side is at most 2048, and shows
 * it rotated then mirrored, fitted inside the view under a fixed square frame centred in the view.
 * Dragging moves the image under the frame. startLoad hands the decoded bitmap to updateShown on
 * the main thread; rotateImage and flipMirror rebuild the shown bitmap from the source and
 * re-centre it. computeLayout, run by both onDraw and getCropRect, derives scale, frame and image
 * rectangles and clamps the drag offset so the frame stays inside the image. getCropRect turns the
 * frame into shown-bitmap pixels, and startCrop cuts that region out and writes it as PNG.
 */
package com.zhy.qianyan.shorthand.view.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片控件：图片居中完整显示，中间为正方形裁剪框，框外变暗，可拖动图片
 * <p>
 * Coordinates: getCropRect() and startCrop() both use pixel coordinates of the bitmap as it is
 * shown, i.e. the loaded image rotated first and then mirrored.
 */
public class CropImageView extends View {
    private static final int MAX_SIZE = 2048; //加载图片的最大边长
    private static final float FRAME_RATIO = 0.9f; //裁剪框占控件短边的比例

    /**
     * The two rotation steps rotateImage accepts; degrees is added to the current rotation.
     */
    public enum RotateDegrees {
        ROTATE_90D(90),
        ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * Decoded bitmaps are posted through this handler so view fields are set on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mSource; //加载的原图
    private Bitmap mShown; //旋转、镜像后显示的图
    private boolean mMirror;
    private int mRotation; //0, 90, 180, 270

    // Drag offset of the image centre from the view centre, in view pixels.
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Last touch position, so each move adds only the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;

    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    /**
     * Ratio of view pixels to shown-bitmap pixels, set by computeLayout.
     */
    private float mScale;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Semi-transparent black shade drawn over everything outside the frame.
        mDimPaint.setColor(0x99000000);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 在子线程解码图片，回调在主线程
     */
    public void startLoad(final Uri uri, final ImageSdkLoadCallback callback) {
        // Each call starts its own thread; if loads overlap, the one posted last replaces the
        // image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current image stays shown.
                        if (bitmap == null) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return;
                        }
                        // A new image starts unrotated and unmirrored.
                        mSource = bitmap;
                        mMirror = false;
                        mRotation = 0;
                        updateShown();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes twice: first bounds only, then with a power-of-two sample size, e.g. 5000x3000 gives
     * 5000 and 2500 over 2048, so sample 4 and a 1250x750 bitmap.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A stream that is not a decodable image leaves the bounds at 0 or -1.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            // Fresh options so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A scheme-less uri is taken as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        // A null stream is turned into an IOException so decode's catch handles it.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    public void flipMirror() {
        mMirror = !mMirror;
        updateShown();
    }

    public boolean isMirror() {
        return mMirror;
    }

    /**
     * 旋转原图；因为镜像在旋转之后，镜像时ROTATE_M90D在屏幕上是顺时针
     */
    public void rotateImage(RotateDegrees degrees) {
        // Keeps the angle in 0..270, e.g. 0 plus -90 gives (-90 + 360) % 360 = 270.
        mRotation = ((mRotation + degrees.degrees) % 360 + 360) % 360;
        updateShown();
    }

    private void updateShown() {
        // Before any image is loaded, rotating or mirroring only updates the flags.
        if (mSource == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);
        if (mMirror) {
            // postScale after postRotate mirrors the already rotated image.
            matrix.postScale(-1, 1);
        }
        if (matrix.isIdentity()) {
            // With no rotation and no mirror the source bitmap is reused without a copy.
            mShown = mSource;
        } else {
            mShown = Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), matrix, true);
        }
        // The offset is reset so the rebuilt image starts centred.
        mOffsetX = 0;
        mOffsetY = 0;
        invalidate();
    }

    /**
     * 计算图片与裁剪框在控件中的位置，没有图片时返回false
     */
    private boolean computeLayout() {
        int width = getWidth();
        int height = getHeight();
        // False before layout or before an image is loaded, so callers skip drawing and cropping.
        if (mShown == null || width <= 0 || height <= 0) {
            return false;
        }
        // Fit-inside scale, e.g. view 1000x800 and bitmap 2000x1000: min(0.5, 0.8) = 0.5, image
        // 1000x500.
        mScale = Math.min((float) width / mShown.getWidth(), (float) height / mShown.getHeight());
        float imageWidth = mShown.getWidth() * mScale;
        float imageHeight = mShown.getHeight() * mScale;
        // The frame stays inside the image, so the crop never reaches past its edges.
        float side = Math.min(Math.min(width, height) * FRAME_RATIO, Math.min(imageWidth, imageHeight));
        // Continuing the example: side = min(720, 500) = 500, so maxX = 250 and maxY = 0, leaving
        // only horizontal drag.
        float maxX = (imageWidth - side) / 2;
        float maxY = (imageHeight - side) / 2;
        // The clamped value is written back, so dragging past an edge does not build up hidden
        // offset.
        mOffsetX = Math.max(-maxX, Math.min(maxX, mOffsetX));
        mOffsetY = Math.max(-maxY, Math.min(maxY, mOffsetY));
        float cx = width / 2f;
        float cy = height / 2f;
        // The frame is fixed at the view centre; only the image rectangle moves.
        mFrameRect.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
        mImageRect.set(cx + mOffsetX - imageWidth / 2, cy + mOffsetY - imageHeight / 2,
                cx + mOffsetX + imageWidth / 2, cy + mOffsetY + imageHeight / 2);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeLayout()) {
            return;
        }
        canvas.drawBitmap(mShown, null, mImageRect, mBitmapPaint);
        int width = getWidth();
        int height = getHeight();
        // The four shade rectangles cover everything outside the frame without overlap: top and
        // bottom span the full width, left and right only the frame's height.
        canvas.drawRect(0, 0, width, mFrameRect.top, mDimPaint);
        canvas.drawRect(0, mFrameRect.bottom, width, height, mDimPaint);
        canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mDimPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, width, mFrameRect.bottom, mDimPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touches fall to default handling and are not consumed.
        if (mShown == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            // Consuming the down event is needed to receive the following moves.
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The raw delta is added here; computeLayout clamps it on the next draw.
                mOffsetX += event.getX() - mLastX;
                mOffsetY += event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Reports the gesture end as a click for accessibility.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 裁剪框在显示图片中的像素区域，没有图片时为空
     */
    public RectF getCropRect() {
        // Recomputes layout so the rectangle matches the current view size and offset.
        if (!computeLayout()) {
            return new RectF();
        }
        // Continuing the example with offset 0: frame left 250 minus image left 0, divided by 0.5,
        // gives 500, so the rectangle is 500, 0, 1500, 1000 in bitmap pixels.
        return new RectF((mFrameRect.left - mImageRect.left) / mScale,
                (mFrameRect.top - mImageRect.top) / mScale,
                (mFrameRect.right - mImageRect.left) / mScale,
                (mFrameRect.bottom - mImageRect.top) / mScale);
    }

    /**
     * 把显示图片的rect区域保存为png
     */
    public boolean startCrop(File out, RectF rect) {
        if (mShown == null || rect == null) {
            return false;
        }
        // Rounded and clamped to the bitmap's bounds, so a rectangle partly outside still crops
        // the overlap.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(mShown.getWidth(), Math.round(rect.right));
        int bottom = Math.min(mShown.getHeight(), Math.round(rect.bottom));
        // An empty or fully outside rectangle writes nothing and returns false.
        if (right <= left || bottom <= top) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(mShown, left, top, right - left, bottom - top);
        File parent = out.getParentFile();
        if (parent != null) {
            // A failed mkdirs shows up as an IOException when the file is opened, which returns
            // false.
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect; the result is whether
            // compression succeeded.
            return cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
