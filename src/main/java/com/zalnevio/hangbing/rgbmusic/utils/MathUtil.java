package com.zalnevio.hangbing.rgbmusic.utils;

public class MathUtil {

    /**
     * Keeps value within min..max.
     */
    public static float constrain(float min, float max, float value) {
        // When min exceeds max, min wins. For example, constrain(0, 1, 1.5f) gives 1.
        return Math.max(min, Math.min(max, value));
    }
}
