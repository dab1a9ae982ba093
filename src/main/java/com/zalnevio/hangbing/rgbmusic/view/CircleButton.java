/*
 * A view that draws one filled, anti-aliased circle in a chosen color and measures itself as a
 * square twice the radius wide. The XML constructors read the color and radius from the
 * circularButton styleable and convert the radius from dp to pixels. onMeasure derives the size
 * and center from the radius, and onDraw paints the circle there. setColor and setRadius update
 * the fields and request a redraw.
 */
package com.zalnevio.hangbing.rgbmusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalnevio.hangbing.rgbmusic.ble.R;

public class CircleButton extends View {
    private int mColor = Color.WHITE;
    /**
     * Pixels once an XML constructor has converted it; the plain constructor uses the default 30
     * unconverted, as 30 px.
     */
    private int radius = 30;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mBounds;
    private int width;
    private int height;
    /**
     * The circle center, set in onMeasure; it is zero until the first measure pass.
     */
    private int cx, cy;

    public CircleButton(Context context) {
        super(context);
        mBounds = new Rect();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.circularButton);

        // Falls back to white when the attribute is missing.
        mColor = a.getColor(R.styleable.circularButton_circleColor,
                mColor);
        radius = a
                .getInteger(R.styleable.circularButton_circleRadius, radius);
        // The attribute is an integer in dp; for example, 30 at density 2.0 gives 30 * 2 + 0.5 =
        // 60.5, truncated to 60 px.
        radius = dip2px(context, radius);

        mPaint.setColor(mColor);
        mBounds = new Rect();
        // Returns the TypedArray to its pool, so it must not be read after this.
        a.recycle();
    }
    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.circularButton);

        mColor = a.getColor(R.styleable.circularButton_circleColor,
                mColor);
        radius = a
                .getInteger(R.styleable.circularButton_circleRadius, radius);
        radius = dip2px(context, radius);

        mPaint.setColor(mColor);
        mBounds = new Rect();
        a.recycle();
    }
    /**
     * Copies only the color and radius, with the radius already in pixels; the paint picks up the
     * color in onDraw.
     */
    public CircleButton(Context context, CircleButton circleButton) {
        super(context);
        mBounds = new Rect();
        mColor = circleButton.getColor();
        radius = circleButton.getRadius();
    }


    public int getRadius() {
        return radius;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so match_parent and similar params do not change
        // the size; for example, radius 60 gives a 120x120 view centered at (60, 60).
        height = radius * 2;
        width = height;
        cx = width / 2;
        cy = height / 2;
        setMeasuredDimension(width, height);
    }

    /**
     * Convert pixel value to dip.
     *
     * @param context
     *            application context instance.
     * @param pxValue
     *            the pixel value to convert.
     * @return value in dip.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer; for example,
        // 75 px at density 1.5 gives 50.5, truncated to 50 dp.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Convert dip value to pixel.
     *
     * @param context
     *            application context instance.
     * @param dpValue
     *            the dip value to convert.
     * @return value in pixel.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set on every draw so a color from setColor or the copy constructor takes effect.
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    public void setRadius(int rad) {
        // This only invalidates, so the measured size and center stay from the last measure pass
        // until something requests a new layout.
        radius = rad;
        invalidate();
    }

}
