/*
 * Draws a sunburst of 20 filled wedges radiating from the view's centre, in the colour passed to
 * the constructor, with equal gaps between them.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.torbenor.fightlist.utility.HWMUtility;

public class HWMBackgroundRewardView extends View {

    private Paint fillPaint;
    private Point center;
    private Path path;

    public HWMBackgroundRewardView(Context context, int color) {
        super(context);
        this.center = new Point();
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(color);
        this.path = new Path();
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        int width = this.getWidth();
        int height = this.getHeight();

        // A new random start angle is chosen on each draw, so the pattern turns every time the
        // view is redrawn.
        double angleBase = HWMUtility.randomDoubleBetween(0, 2 * Math.PI);
        // Half the diagonal, so the wedge tips reach past every corner. For example, a 300 by 400
        // view gives a radius of sqrt(150² + 200²) = 250.
        double radius = Math.sqrt(Math.pow(width / 2.0f, 2) + Math.pow(height / 2.0f, 2));
        this.center.set((int) (width / 2.0f), (int) (height / 2.0f));

        int numAlpha = 20;
        // Splits the circle into 40 equal slices of π/20 (9 degrees); the 20 wedges fill every
        // other slice.
        double alphaStep = (Math.PI * 2) / (numAlpha * 2);

        this.path.reset();
        for (int i = 0; i < numAlpha; i++) {
            //each ray starts two steps after the previous one and spans one step
            double startAngle = angleBase + ((i + i) * alphaStep);
            double endAngle = startAngle + alphaStep;

            //Starting point
            this.path.moveTo(this.center.x, this.center.y);

            //Ray 'from'
            float startX = (float) (this.center.x + (radius * Math.cos(startAngle)));
            float startY = (float) (this.center.y + (radius * Math.sin(startAngle)));
            this.path.lineTo(startX, startY);

            //Ray 'to'
            float endX = (float) (this.center.x + (radius * Math.cos(endAngle)));
            float endY = (float) (this.center.y + (radius * Math.sin(endAngle)));
            this.path.lineTo(endX, endY);

            //Draw
            path.close();
            canvas.drawPath(this.path, fillPaint);
        }
    }

}
