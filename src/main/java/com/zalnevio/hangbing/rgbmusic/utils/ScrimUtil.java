/*
 * Builds a rectangular drawable whose color fades from transparent to the base color along a cubic
 * curve, reaching full color at the edge named by the gravity. The stop colors are computed once.
 * A shader factory then turns the gravity into normalized start and end points and scales them to
 * the drawable's size on each resize.
 */
package com.zalnevio.hangbing.rgbmusic.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ScrimUtil {

    private ScrimUtil() {
    }

    public static Drawable makeCubicGradientScrimDrawable(int baseColor,
                                                          int numStops, int gravity) {
        // Fewer than two stops would divide by zero below; for example, -1 becomes 2, giving just
        // a transparent stop and a full-alpha stop.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());

        final int[] stopColors = new int[numStops];
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        for (int i = 0; i < numStops; i++) {
            // x runs evenly from 0 to 1; with 5 stops it is 0, 0.25, 0.5, 0.75 and 1, so the
            // opacity is 0, 0.016, 0.125, 0.42 and 1.
            float x = i * 1f / (numStops - 1);
            float opacity = MathUtil
                    .constrain(0, 1, (float) Math.pow(x, 3));
            // Only alpha varies between stops; for example, base alpha 255 at opacity 0.125 gives
            // 31.
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green,
                    blue);
        }

        //getStartAndEndPoints
        float x0, x1, y0, y1;
        // LEFT starts the gradient at the right edge (x=1) and ends it at the left, so the opaque
        // end lies on the gravity side; RIGHT mirrors this, and any other horizontal value keeps x
        // at 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            default:
                x0 = 0;
                x1 = 0;
                break;
        }

        // Vertical works the same way, with TOP putting the opaque end at the top; if both axes
        // take the default branch, the start and end points coincide.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
            default:
                y0 = 0;
                y1 = 0;
                break;
        }

        // Copied into finals so the anonymous factory can capture them.
        final float startX = x0;
        final float endX = x1;
        final float startY = y0;
        final float endY = y1;

        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The normalized points are scaled to pixels, so width 200 with LEFT runs the
                // gradient from x=200 to x=0; CLAMP fills past the ends with the end colors.
                return new LinearGradient(
                        startX * width, startY * height, endX * width, endY
                        * height, stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        return paintDrawable;
    }
}
