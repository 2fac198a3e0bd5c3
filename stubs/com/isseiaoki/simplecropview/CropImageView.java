// Stand-in for the crop view of the simplecropview library, because that library is not served here.
// An ImageView that shows the bitmap with a crop frame over it (frame, thirds guides, corner handles):
// the whole image (FIT_IMAGE) or the largest centred square (SQUARE). getCroppedBitmap cuts the frame
// out of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum CropMode {
        FIT_IMAGE, SQUARE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private int frameColor;
    private int handleColor;
    private int guideColor;
    private float handleSize;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHandleSizeInDp(12);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    public void setHandleSizeInDp(int size) {
        handleSize = size * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** The part of the bitmap inside the frame, or null when no bitmap is shown. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = bitmap();
        if (bitmap == null) {
            return null;
        }
        Rect frame = frame(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    private Bitmap bitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Set by the mode alone (a 400×300 bitmap in SQUARE gives left 50, top 0, right 350, bottom
     * 300): nothing here handles touch, so unlike the library's view the frame can't be dragged or
     * resized.
     */
    private Rect frame(int width, int height) {
        if (cropMode == CropMode.SQUARE) {
            int side = Math.min(width, height);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            return new Rect(left, top, left + side, top + side);
        }
        return new Rect(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No dimmed overlay is painted outside the frame, unlike the library's view.
        super.onDraw(canvas);
        Bitmap bitmap = bitmap();
        if (bitmap == null) {
            return;
        }
        RectF frame = new RectF(frame(bitmap.getWidth(), bitmap.getHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3;
            float y = frame.top + frame.height() * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        for (float x : new float[]{frame.left, frame.right}) {
            for (float y : new float[]{frame.top, frame.bottom}) {
                canvas.drawCircle(x, y, handleSize / 2, paint);
            }
        }
    }
}
