/*
 * Builds a spinning prize wheel from three stacked, centered children: a view that paints colored
 * slices with images and turns itself, a fixed pointer drawn over it, and a small label in the
 * middle. The host supplies the slice count, colors, images, image sizes and maximum speed through
 * the callback interface, and gets slice indices back. A click on the wheel view starts a runnable
 * that, every 10 ms, adds an exponentially decaying speed to the view's rotation and reports the
 * slice under the pointer. Once the speed drops below 0.05, the runnable reports that slice as the
 * reward and snaps the wheel to it with a 300 ms animation.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HWMWheelControlLayout extends RelativeLayout {
    private HWMWheelControlView wheelControlView;
    private HWMWheelControlSelectorView wheelControlSelectorView;
    private HWMAutoResizeTextView wheelControlTextView;

    // Public Definitions

    public interface HWMIWheelControlView {
        /**
         * getNumberOfSlices is read only once, in the wheel view constructor; color, image and
         * size are read on every draw; updateText is called on every rotation tick; giveCoinReward
         * is called when a spin settles.
         */
        float getMaxAngularSpeed();
        int getNumberOfSlices();
        int getColorForSlice(int slice);
        int getImageForSlice(int slice);
        Size getImageSizeForSlice(int slice);
        void giveCoinReward(int slice);
        void updateText(int slice);
    }

    // Public Methods

    public HWMWheelControlLayout(Context context, HWMIWheelControlView iWheelControlView) {
        // Children draw in the order they are added, so the pointer covers the wheel and the label
        // covers the pointer's hub.
        super(context);

        float density = getResources().getDisplayMetrics().density;

        // Setup wheel control view

        wheelControlView = new HWMWheelControlView(context, iWheelControlView);
        RelativeLayout.LayoutParams wheelControlViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wheelControlViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(wheelControlView, wheelControlViewLayoutParams);

        // Setup wheel control selector

        wheelControlSelectorView = new HWMWheelControlSelectorView(context);
        // The selector reuses the wheel's params object, so it also fills the parent. It stays
        // unrotated while the wheel view beneath it turns.
        addView(wheelControlSelectorView, wheelControlViewLayoutParams);

        // Setup wheel control text view

        wheelControlTextView = new HWMAutoResizeTextView(context);
        wheelControlTextView.setMaxLines(1);
        wheelControlTextView.setMinTextSize(12f);
        wheelControlTextView.setSingleLine();
        wheelControlTextView.setTextSize(20f);
        wheelControlTextView.setText("SPIN");
        wheelControlTextView.setGravity(Gravity.CENTER);
        wheelControlTextView.setTextColor(ContextCompat.getColor(context,R.color.black));
        wheelControlTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
        // The label box is 50 by 35 dp, which is 100 by 70 px at density 2, and it is centered
        // over the hub.
        RelativeLayout.LayoutParams spinTextViewLayoutParams = new RelativeLayout.LayoutParams((int) (50.0f * density), (int) (35.0f * density));
        spinTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(wheelControlTextView, spinTextViewLayoutParams);
    }

    public void updateText(String text) {
        // This guard keeps the call harmless if it arrives before the label exists.
        if (wheelControlTextView != null) {
            wheelControlTextView.setText(text);
        }
    }

    // Inner Definitions

    private class HWMWheelControlSelectorView extends View {

        // Private Instance Variables

        private Paint fillPaint = new Paint();
        private Paint strokePaint = new Paint();

        /**
         * Index 0 holds the pointer and index 1 the hub ring. Both are reset and rebuilt on each
         * draw instead of being allocated there.
         */
        private List<Path> paths = new ArrayList<>();
        private Point center = new Point();
        private RectF rectF = new RectF();

        // Public Methods

        public HWMWheelControlSelectorView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;

            // Initialize paint objects

            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setDither(true);
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setDither(true);
            this.strokePaint.setStrokeWidth(1f * density);
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeJoin(Paint.Join.ROUND);

            // Initialize paths

            for (int pathIndex = 0; pathIndex < 2; pathIndex++) {
                this.paths.add(new Path());
            }

            // Invalidate view

            postInvalidate();
        }

        // Overrides

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Initialize

            canvas.drawColor(Color.TRANSPARENT);  //To erase paint
            float density = getResources().getDisplayMetrics().density;

            // Calculate center, and radius

            float offset = (5 * density);
            // The radius comes from the width alone, while the center's y comes from the height.
            // For example, 300 by 400 px at density 2 gives offset 10, radius 140 and center (150,
            // 200).
            float availableWidth = getWidth() - (2.0f * offset);
            float availableHeight = getHeight() - (2.0f * offset);

            float wheelRadius = availableWidth / 2.0f;

            this.center.set((int) (offset + wheelRadius), (int) (offset + (availableHeight / 2.0f)));

            // The hub radius is 40/180 of the wheel radius, so a 140 px radius gives about 31.1
            // px.
            float triangleDistance = (40.0f / 180.0f) * wheelRadius;

            // Calculate and draw pointer

            // Pointer edge angle, 0.3 rad to the right of the top of the circle
            double pointerAngle = -1.2707963148739676;

            Path pointerPath = paths.get(0);
            pointerPath.reset();
            // Screen y grows downward, so this negative angle places the start point on the upper
            // half of the hub circle.
            pointerPath.moveTo((float) (center.x + triangleDistance * Math.cos(pointerAngle)), (float) (center.y + triangleDistance * Math.sin(pointerAngle)));
            rectF.set(center.x - triangleDistance, center.y - triangleDistance, center.x + triangleDistance, center.y + triangleDistance);
            // Arc from the pointer edge around the circle, leaving a gap at the top for the tip
            pointerPath.arcTo(rectF, -72.811264f, 325.62253f);
            // The 325.62° sweep is 360° minus twice 17.19° (0.3 rad), so the arc ends 0.3 rad left
            // of the top. This line then runs to a tip 10 dp above the hub, and close() returns to
            // the start, which forms an upward-pointing teardrop.
            pointerPath.lineTo(center.x, center.y - triangleDistance - (10.0f * density));
            pointerPath.close();
            fillPaint.setColor(Color.rgb(232,232,232));
            canvas.drawPath(pointerPath, fillPaint);

            Path indicatorPath = paths.get(1);
            indicatorPath.reset();
            // The outline is inset by the offset, so it sits inside the filled hub; 31.1 - 10
            // gives a radius of 21.1 px.
            indicatorPath.addCircle(this.center.x, this.center.y, triangleDistance - offset, Path.Direction.CW);
            strokePaint.setColor(Color.rgb(205,205,205));
            canvas.drawPath(indicatorPath, strokePaint);
        }
    }

    /**
     * Spins change only this view's rotation property, so the slice geometry is always painted in
     * the unrotated frame.
     */
    private class HWMWheelControlView extends View {

        // Private Instance Variables

        private HWMIWheelControlView iWheelControlView;

        private Paint fillPaint = new Paint();
        private Paint strokePaint = new Paint();

        /**
         * Index 0 holds the outer disc and indexes 1 to 2n hold two wedges per slice. The list is
         * sized from the slice count read in the constructor.
         */
        private List<Path> paths = new ArrayList<>();
        private Point center = new Point();
        private RectF rectF = new RectF();

        private int numberOfSlices = 0;
        /**
         * The click handler clears this flag and only starts a spin while it is true.
         */
        private boolean canSpinWheel = true;
        /**
         * Holds each slice's mid-angle in radians, appended in slice order while drawing.
         * getClosestSlice returns an index into this list as the slice number.
         */
        private List<Double> sliceAngles = new ArrayList<>();

        // Rotation

        private Date startRotationDate;
        private Handler rotationHandler;
        /**
         * The starting speed in degrees that is added to the rotation on each tick.
         */
        private double rotationAngleStart;
        private float wheelRotation;
        /**
         * The speed that the decay curve reaches at elapsed value 10.
         */
        final private static double rotationVelocityAngleMin = 0.0001;

        /**
         * The first run is called directly from the click; later runs come through rotationHandler
         * every 10 ms, so every tick executes on the handler's thread.
         */
        private Runnable rotationRunnable = new Runnable() {
            @Override
            public void run() {
                boolean rotationEnded = false;
                try {
                    double rotationVelocity = getRotationVelocity();
                    wheelRotation += rotationVelocity;

                    setRotation(wheelRotation);

                    if (iWheelControlView != null) {
                        iWheelControlView.updateText(getClosestSlice());
                    }

                    // With a start speed of 20, the curve 20·e^(-t/0.8) falls below 0.05 at t =
                    // 0.8·ln 400, about 4.8, which is well before it reaches the minimum at 10.
                    if (rotationVelocity < 0.05) {
                        rotateToClosestSlice();
                        rotationEnded = true;
                    }
                } finally {
                    // Keep spinning unless the wheel has settled on a slice
                    if (!rotationEnded) {
                        // Because this sits in finally, the next tick is still posted even when
                        // the body throws.
                        rotationHandler.postDelayed(rotationRunnable, 10);
                    }
                }
            }
        };

        // Public Methods

        public HWMWheelControlView(Context context, HWMIWheelControlView iWheelControlView) {
            super(context);
            float density = getResources().getDisplayMetrics().density;

            this.iWheelControlView = iWheelControlView;

            // Initialize paint objects

            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setDither(true);
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setDither(true);
            this.strokePaint.setStrokeWidth(1f * density);
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeJoin(Paint.Join.ROUND);

            // Initialize member variables

            this.numberOfSlices = this.iWheelControlView.getNumberOfSlices();

            // Initialize paths

            for (int pathIndex = 0; pathIndex < (this.numberOfSlices * 2) + 3; pathIndex++) {
                this.paths.add(new Path());
            }

            // Initialize rotation

            this.rotationHandler = new Handler();

            // Set on click listener

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canSpinWheel) {
                        canSpinWheel = false;
                        startRotationDate = new Date();
                        // For example, a maximum speed of 20 with a factor of 1.05 starts the spin
                        // at 21 degrees per tick.
                        rotationAngleStart = iWheelControlView.getMaxAngularSpeed() * HWMUtility.randomDoubleBetween(0.9, 1.1);
                        rotationRunnable.run();
                    }
                }
            });

            // Invalidate view

            postInvalidate();
        }

        // Overrides

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Initialize

            canvas.drawColor(Color.TRANSPARENT);  //To erase paint
            float density = getResources().getDisplayMetrics().density;

            // Calculate center, and radius

            float offset = (5 * density);
            // For a 300 by 400 px view at density 2, the size is min(800, 300 - 20) = 280, the
            // origin is (10, 60) and the center is (150, 200), which matches the selector's
            // center.
            float wheelSize = Math.min(400 * density, Math.min(getWidth(), getHeight()) - (2.0f * offset));
            float originX = (getWidth() - wheelSize) / 2.0f;
            float originY = (getHeight() - wheelSize) / 2.0f;

            float wheelRadius = wheelSize / 2.0f;
            float middleRingPadding = (8.0f * density);

            this.center.set((int) (originX + wheelRadius), (int) (originY + wheelRadius));

            // Calculate slice angle

            double slice = (2.0 * Math.PI) / (double) this.numberOfSlices;
            double lastSlice = 0.0;

            if (this.iWheelControlView != null) {

                // Calculate and draw outer rings

                Path path = this.paths.get(0);
                path.reset();
                // This full-radius disc shows as a rim around the wedges, which are inset by the
                // padding.
                path.addCircle(this.center.x, this.center.y, wheelRadius, Path.Direction.CW);
                fillPaint.setColor(Color.rgb(154, 143, 121));
                canvas.drawPath(path, fillPaint);

                // Calculate and draw inner rings

                for (int pathIndex = 0; pathIndex < this.numberOfSlices * 2; pathIndex++) {
                    // Halving and flooring maps each pair of path indexes to one slice: 0 and 1
                    // map to slice 0, and 2 and 3 map to slice 1.
                    int sliceColor = this.iWheelControlView.getColorForSlice((int) Math.floor((double) pathIndex / 2.0f));

                    Path sliceRingPath = this.paths.get(pathIndex + 1);
                    sliceRingPath.reset();

                    sliceRingPath.moveTo(this.center.x, this.center.y);

                    float radius;

                    // The even wedge reaches 8 dp short of the rim and is colored through
                    // manipulateColor with 0.8. The odd wedge reaches 16 dp short and is drawn
                    // afterward over the even one, leaving an 8 dp band of the even wedge's color
                    // visible.
                    if (pathIndex % 2 == 0) {
                        radius = wheelRadius - middleRingPadding;
                        this.fillPaint.setColor(HWMUtility.manipulateColor(sliceColor, 0.8f));
                    } else {
                        radius = wheelRadius - (2.0f * middleRingPadding);
                        this.fillPaint.setColor(sliceColor);
                    }

                    sliceRingPath.lineTo((float) (this.center.x + (radius) * Math.cos(lastSlice)), (float) (this.center.y + (radius) * Math.sin(lastSlice)));
                    rectF.set(this.center.x - (radius), this.center.y - (radius), this.center.x + (radius), this.center.y + (radius));
                    // arcTo takes degrees; with six slices, lastSlice π/3 gives a start of 60° and
                    // a sweep of 60°. Together with the moveTo, lineTo and close calls, this draws
                    // a pie wedge.
                    sliceRingPath.arcTo(rectF, (float) (180.0f * lastSlice / Math.PI), (float) (180.0f * slice / Math.PI));
                    sliceRingPath.close();

                    canvas.drawPath(sliceRingPath, this.fillPaint);

                    // Calculate image positioning

                    if (pathIndex % 2 != 0) {
                        Size imageBitmapSize = this.iWheelControlView.getImageSizeForSlice((int) Math.floor((double) pathIndex / 2.0f));
                        double imageRadius = 0.7;

                        // The image sits on the slice's mid-angle at 0.7 of the inner radius. For
                        // six slices, slice 1 is centered at 60° + 30° = 90°, straight below the
                        // center on screen.
                        double imageSliceAngle = lastSlice + (slice / 2.0f);

                        int imageX = (int) (this.center.x + (imageRadius * radius) * Math.cos(imageSliceAngle));
                        int imageY = (int) (this.center.y + (imageRadius * radius) * Math.sin(imageSliceAngle));
                        int width = (int) (imageBitmapSize.getWidth() * density);
                        int height = (int) (imageBitmapSize.getHeight() * density);

                        // Image sizes are given in dp and scaled by the density; the bounds are
                        // centered on the computed point.
                        Drawable sliceDrawable = getResources().getDrawable(this.iWheelControlView.getImageForSlice((int) Math.floor((double) pathIndex / 2.0f)), null);

                        sliceDrawable.setBounds(
                                (int) (imageX - width / 2.0f),
                                (int) (imageY - height / 2.0f),
                                (int) (imageX + width / 2.0f),
                                (int) (imageY + height / 2.0f));

                        sliceDrawable.draw(canvas);

                        // Record slice angle

                        sliceAngles.add(imageSliceAngle);
                        lastSlice += slice;
                    }
                }
            }
        }

        // Private Methods

        private double getRotationVelocity() {
            // This is an exponential decay with time constant tau. The coefficient and offset are
            // chosen so the speed equals rotationAngleStart at elapsed 0 and
            // rotationVelocityAngleMin at elapsed 10. A start of 20 gives a coefficient of about
            // 20 and an offset of about 0, so at elapsed 1 the speed is about 20·e^-1.25 ≈ 5.73.
            double currentTime = HWMUtility.getElapsedTimeBetweenDate(new Date(), startRotationDate);
            double tau = 0.8f;

            double rotationCoefficient = (rotationAngleStart - rotationVelocityAngleMin) / (1 - Math.exp(-10.0 / tau));
            double rotationOffset = rotationAngleStart - rotationCoefficient;

            return rotationCoefficient * Math.exp(-currentTime / tau) + rotationOffset;
        }

        private int getClosestSlice() {
            double offset = Math.toRadians(this.getRotation());
            // The pointer at the top is angle 3π/2 in screen coordinates. Subtracting the rotation
            // gives the pointer's angle in the wheel's own frame, so a 90° rotation yields π.
            double angle = ((3.0f * Math.PI) / 2.0f) - offset;
            angle = getNormalizeAngle(angle);

            double smallestAngleDifference = -1.0;
            int sliceIndex = 0;

            for (int index = 0; index < this.sliceAngles.size(); index++) {
                double sliceAngle = this.sliceAngles.get(index);

                // This is a plain absolute difference, and the strict < keeps the first index on
                // ties. With four slices at rotation 0, the pointer angle 4.712 is equally far
                // from 3.927 and 5.498, so index 2 wins.
                double sliceDifferenceAngle = Math.abs(sliceAngle - angle);

                if (smallestAngleDifference == -1.0 || sliceDifferenceAngle < smallestAngleDifference) {
                    smallestAngleDifference = sliceDifferenceAngle;
                    sliceIndex = index;
                }
            }

            return sliceIndex;
        }

        private void rotateToClosestSlice() {
            int closestSlice = getClosestSlice();
            double closestSliceAngle = this.sliceAngles.get(closestSlice);

            if (iWheelControlView != null) {
                // The reward is reported before the snap animation starts.
                iWheelControlView.giveCoinReward(closestSlice);
            }

            float rotationFrom = (float) Math.toDegrees(getNormalizeAngle(Math.toRadians(getRotation())));
            // Both angles are normalized to [0, 360), so the turn is less than a full circle and
            // may run backward. For example, with four slices at rotation 460°, rotationFrom is
            // 100°, the pointer angle is 170° and the closest mid-angle is 135°. rotationTo is
            // then 270° - 135° = 135°, so the wheel turns by 35°.
            float rotationTo = (float) Math.toDegrees(getNormalizeAngle(((3.0f * Math.PI) / 2.0f) - closestSliceAngle));

            animate()
                    .rotationBy(rotationTo - rotationFrom)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }

        private double getNormalizeAngle(double angle) {
            // The int cast truncates toward zero, so negative inputs stay negative and are shifted
            // up by 2π. For example, -1 becomes 5.283 and 7 becomes 0.717, and every result lands
            // in [0, 2π).
            double baseAngle = ((double) (int) (angle / (2.0f * Math.PI))) * 2.0f * Math.PI;
            double normalizedAngle = angle - baseAngle;
            if (normalizedAngle < 0) {
                normalizedAngle = ((2.0f * Math.PI) + normalizedAngle);
            }
            return normalizedAngle;
        }
    }
}
