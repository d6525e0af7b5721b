package com.garvavo.alternativehistory20tgcentury.premium.utils;

import java.math.BigDecimal;
import java.util.Random;

public class RandomHelper {

    // Returns random between two integers.
    // min, max - min and max limits.
    // RETURN: the random number.
    public static int randomBetween(int min, int max) {
        // Both bounds are inclusive, e.g. (3, 5) yields 3, 4 or 5. For very wide ranges max - min
        // + 1 can overflow.
        if (min == max) {
            return min;
        }
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    // Returns random between two longs.
    // min, max - min and max limits.
    // RETURN: the random number.
    public static long randomBetween(long min, long max) {
        if (min == max) {
            return min;
        }
        return min + (long) (Math.random() * ((max - min) + 1));
    }

    // Returns random between two decimals, rounded to 4 places.
    // min, max - min and max limits.
    // RETURN: the random number.
    public static BigDecimal randomBetween(BigDecimal min, BigDecimal max) {
        // Result lies in [min, max) before rounding; rounding half up to 4 places can reach max
        // itself.
        return min.add(BigDecimal.valueOf(Math.random()).multiply(
                max.subtract(min))).setScale(4, BigDecimal.ROUND_HALF_UP);
    }

    // Returns random between two doubles.
    // min, max - min and max limits.
    // RETURN: the random number.
    public static double randomBetween(double min, double max) {
        Random random = new Random();
        return min + (max - min) * random.nextDouble();
    }

    /**
     * Returns 0 to max - 1; max must be positive or nextInt throws.
     */
    public static int randomInWideRange(int max) {
        Random random = new Random();
        return random.nextInt(max);
    }
}
