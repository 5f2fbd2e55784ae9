/*
 * Stand-in for the speedometer widget library, which no registry serves: a small gauge that holds
 * a speed up to its maximum and draws it as a pointer on a dial.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PointerSpeedometer extends View {
    private static final float START_ANGLE = 135, SWEEP = 270;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private float maxSpeed = 100;
    private float speed = 0;

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        speedTo(speed);
    }

    /**
     * Moves the pointer to the speed, held between 0 and the maximum.
     */
    public void speedTo(float speed) {
        // Here the speed changes at once. The library's speedTo moves the pointer toward the new
        // speed with an animation, so its current speed lags behind.
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        dial.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(dial, START_ANGLE, SWEEP, false, paint);
        float angle = START_ANGLE + SWEEP * speed / maxSpeed;
        paint.setColor(Color.CYAN);
        canvas.drawArc(dial, START_ANGLE, angle - START_ANGLE, false, paint);
        double radians = Math.toRadians(angle);
        float centre = size / 2, length = centre - 2 * stroke;
        paint.setStrokeWidth(stroke / 3);
        paint.setColor(Color.WHITE);
        canvas.drawLine(centre, centre, centre + (float) (length * Math.cos(radians)),
                centre + (float) (length * Math.sin(radians)), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 6);
        canvas.drawText(String.valueOf((int) speed), centre, size - 2 * stroke, paint);
    }
}
