/*
 * Captures finger-drawn strokes into one Path and paints them black on white in onDraw. On request
 * it renders the same Path into a fresh bitmap, and clear empties it. Every touch that
 * onTouchEvent handles extends the Path and calls invalidate, so the screen always shows the whole
 * drawing so far.
 */
package com.example.android.eltetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing area of ActivityFirma: the line follows the finger. getSignature returns the drawing
 * on a white background and clear wipes it.
 */
public class SignatureView extends View {
    /**
     * Holds every stroke at once; each touch-down starts a new subpath without erasing the earlier
     * ones.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a subpath here keeps a lifted finger from drawing a line from the end
                // of the last stroke to the new touch point.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Returning false for any other action, such as a cancel, reports the event as not
                // consumed and skips the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public Bitmap getSignature() {
        // Sized to the view, so call it only after layout: Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap signature = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signature);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return signature;
    }

    public void clear() {
        // Resetting the Path drops every stroke; invalidate then redraws just the white
        // background.
        path.reset();
        invalidate();
    }
}
