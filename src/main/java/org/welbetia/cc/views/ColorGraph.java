/*
 * Draws three filled waves, red, green and blue, resting on the view's bottom edge. Each setCurve
 * method rebuilds one path through buildWavePath with its own segment width and requests a redraw.
 * onDraw paints all three on a shifted, clipped canvas.
 */
package org.welbetia.cc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import osg.halfcycle.cC.R;

public class ColorGraph extends View {
    /**
     * Shifts the drawing left by this many pixels in onDraw, so the start of each wave lies
     * off-screen.
     */
    private int originX = 300;
    /**
     * Vertical bound of the clip in onDraw: parts of a shape more than this far above the baseline
     * are cut off.
     */
    private int clipHeight = 600;

    private Path redPath = new Path();
    private Paint redPaint;

    private Path greenPath;
    private Paint greenPaint;

    private Path bluePath;
    private Paint bluePaint;

    public ColorGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until a setCurve method is called, each path holds only this move, so nothing is drawn.
        redPath.moveTo(0, 0);
        redPaint = createPaint(R.color.color_graph_red);
        greenPath = new Path();
        greenPath.moveTo(0, 0);
        greenPaint = createPaint(R.color.color_graph_green);
        bluePath = new Path();
        bluePath.moveTo(0, 0);
        bluePaint = createPaint(R.color.color_graph_blue);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(color));
        // Filling as well as stroking colours the area between the wave and the closing baseline.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f);
        return paint;
    }

    // Builds a closed wave of five quadratic segments; height sets the (upward) amplitude.
    private void buildWavePath(Path path, int width, int height) {
        // It is negative because canvas y grows downward. Integer math applies: height 101 gives
        // 303 / 2 = 151, so z is -151 and z / 2 is -75.
        int z = -1 * (height * 3 / 2);

        // The reset drops the first moveTo, so the first quadTo starts at the origin. Control
        // points alternate between z and 0, and the wave ends on the baseline at width * 10, which
        // is 3000 px for red.
        path.reset();
        path.quadTo(width * 1, z, width * 2, z / 2);
        path.quadTo(width * 3, 0, width * 4, z / 2);
        path.quadTo(width * 5, z, width * 6, z / 2);
        path.quadTo(width * 7, 0, width * 8, z / 2);
        path.quadTo(width * 9, z, width * 10, 0);
        path.close();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Puts y 0 two pixels below the bottom edge, so negative y values rise into the view.
        canvas.translate(-originX, getMeasuredHeight()+2);
        canvas.clipRect(0, -clipHeight, getMeasuredWidth()+clipHeight, clipHeight+100, Region.Op.INTERSECT);
        // Later paths draw over earlier ones, so blue covers green and red where they overlap.
        canvas.drawPath(redPath, redPaint);
        canvas.drawPath(greenPath, greenPaint);
        canvas.drawPath(bluePath, bluePaint);
        canvas.restore();
    }

    public void setCurveRed(int height) {
        buildWavePath(redPath, 300, height);
    }

    public void setCurveGreen(int height) {
        buildWavePath(greenPath, 350, height);
    }

    public void setCurveBlue(int height) {
        buildWavePath(bluePath, 400, height);
    }
}
