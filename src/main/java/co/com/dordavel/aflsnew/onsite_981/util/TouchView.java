/*
 * Collects touch points into one Path and redraws the whole path after each handled event, so
 * every stroke since the last clear() stays on screen. The paint is set up once in the
 * constructor, onTouchEvent grows the path, and invalidate() leads to onDraw, which strokes it.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the finger's strokes; clear() erases them.
 */
public class TouchView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 5 dp in pixels, e.g. 10 px at density 2, so strokes look equally thick on
        // any screen.
        paint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so lifting the finger and touching again does not
                // draw a line joining the two strokes.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Any other action is declined, and no redraw is asked for.
                return false;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the following MOVE and UP
        // events of that gesture.
        return true;
    }

    public void clear() {
        path.reset();
        invalidate();
    }
}
