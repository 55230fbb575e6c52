/*
 * Draws one stroked circular arc and, when asked, animates it from empty to a target fraction.
 * Angles are kept in radians and turned into degrees for Path.arcTo. Each onDraw draws the current
 * fraction. While an animation runs, it steps the fraction, reports it to the callback, and
 * schedules the next frame, so drawing and animation state are driven by one loop. startAnimation
 * resets the state and kicks off that loop.
 */
package com.torbenor.fightlist.views.home.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

class HWMStatsRoundProgressBarProgressView extends View {

    /**
     * Start angle in radians, fixed at construction.
     */
    private float startAngle;
    /**
     * Fraction of a full turn that the next frame draws; 1 is a complete circle.
     */
    private float currentProgress;
    /**
     * Target fraction for the animation; it stays 0 until startAnimation is called, so no steps
     * happen before that.
     */
    private float finalProgress;
    private float endAngle;
    /**
     * The Path, Point and RectF objects are reused and reset on every draw instead of being
     * allocated in onDraw.
     */
    private Paint paint = new Paint();
    private boolean shouldAnimate = false;
    private Path path = new Path();
    private Point center = new Point();
    private Point arcStartPoint = new Point();
    private RectF rectF = new RectF();

    private HWMIStatsRoundProgressBar iStatsRoundProgressBar;

    public HWMStatsRoundProgressBarProgressView(Context context, float startAngle, float currentProgress, int colorResourceId, HWMIStatsRoundProgressBar iStatsRoundProgressBar) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;

        this.startAngle = startAngle;
        this.currentProgress = currentProgress;
        this.iStatsRoundProgressBar = iStatsRoundProgressBar;

        // create the Paint and set its style, color and paint width.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(ContextCompat.getColor(context, colorResourceId));
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 7dp fits inside the 8dp margin taken off the radius in onDraw, so the
        // stroke is not clipped at the view's edges.
        paint.setStrokeWidth(7 * dp);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Requests a first draw, so a ring built with a non-zero fraction, like the background
        // ring, shows without any other trigger.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        int w = getWidth();
        int h = getHeight();

        // For example, start -pi/2 with fraction 0.25 gives an end at 0, a quarter turn clockwise
        // to three o'clock.
        endAngle = (float) (startAngle + currentProgress * (2 * Math.PI));
        center.set((int)(w / 2.0f), (int)(h / 2.0f));
        // The radius fits the smaller side, minus an 8dp margin for the stroke.
        float radius = Math.min(w, h) / 2.0f - 8.0f * dp;
        arcStartPoint.set((int)(center.x + Math.cos(startAngle) * radius), (int)(center.y + radius * Math.sin(startAngle)));
        rectF.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        path.reset();
        // Path.arcTo treats the sweep as modulo 360, so a full 360-degree sweep would draw
        // nothing. Full turns are drawn slightly short by 0.0001 degrees instead.
        if (endAngle - startAngle >= 2.0 * Math.PI) {
            if (shouldAnimate) {
                path.moveTo(arcStartPoint.x, arcStartPoint.y);
                path.arcTo(rectF, (float) (startAngle * 180.0f / Math.PI), (float) ((endAngle - startAngle) * 180.0f / Math.PI - 0.0001));
            }else{
                path.moveTo(arcStartPoint.x, arcStartPoint.y);
                path.arcTo(rectF, (float) (startAngle * 180.0f / Math.PI), (float) ((endAngle - startAngle) * 180.0f / Math.PI - 0.0001));
                path.arcTo(rectF, (float) (endAngle * 180.0f / Math.PI - 0.0001), (float) ((endAngle - startAngle) * 180.0f / Math.PI + 0.0001));
            }
        }else {
            path.moveTo(arcStartPoint.x, arcStartPoint.y);
            path.arcTo(rectF, (float) (startAngle * 180.0f / Math.PI), (float) ((endAngle - startAngle) * 180.0f / Math.PI));
        }
        canvas.drawPath(path, paint);

        // Each frame adds 0.014, capped at the target. For a target of 0.5, 36 steps reach 0.504,
        // which is capped to 0.5. Frames are at least 10 ms apart. The frame just drawn uses the
        // value before the step.
        if (currentProgress < finalProgress && shouldAnimate) {
            currentProgress = Math.min(currentProgress + 0.014f, finalProgress);
            if (iStatsRoundProgressBar != null){
                iStatsRoundProgressBar.updateProgress(currentProgress);
            }
            postInvalidateDelayed(10);
        }else if(currentProgress == 1.0f){
            shouldAnimate = false;
        }
    }

    /**
     * Resets to 0 on every call, so each animation starts from an empty ring, even if a previous
     * one was still running.
     */
    public void startAnimation(float progress){
        finalProgress = progress;
        currentProgress = 0;
        shouldAnimate = true;
        postInvalidate();
    }
}
