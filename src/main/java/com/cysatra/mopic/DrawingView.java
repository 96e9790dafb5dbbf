/*
 * Keeps finished strokes in an ARGB bitmap the size of the view, and the stroke still under the
 * finger in a Path; onDraw paints the bitmap and then the path over it. On finger up the path is
 * drawn into the bitmap through drawCanvas and reset, so the bitmap alone holds the whole drawing.
 */
package com.cysatra.mopic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Free-drawing layer: finger strokes are drawn into a bitmap the size of the view, which
 * getCanvasBitmap hands out and startNew wipes.
 */
public class DrawingView extends View {

    private Path drawPath = new Path();
    private Paint drawPaint = new Paint();
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.parseColor("#f9be00"));
        drawPaint.setAntiAlias(true);
        // This is 20 dp in pixels: at density 2 the stroke is 40 px wide.
        drawPaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap replaces the old one on every size change, so earlier strokes are
        // dropped.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(x, y);
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            default:
                // Other actions, such as a cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /** Wipes every stroke. */
    public void startNew() {
        // CLEAR mode sets every pixel, alpha included, to 0, which leaves the bitmap transparent
        // rather than painted.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public Bitmap getCanvasBitmap() {
        // Hands out the live bitmap itself, so later strokes and startNew change what the caller
        // holds.
        return canvasBitmap;
    }
}
