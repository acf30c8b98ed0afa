/*
 * Shortens large counts: at 10000 and above it uses W (ten thousands), and at 100000000 and above
 * Y (hundred millions), with one decimal.
 */
package com.zenverex.util;

public class NumberFormatter {
    /**
     * 950 -> "950", 12345 -> "1.2W" (ten thousands), 123456789 -> "1.2Y" (hundred millions).
     */
    public static String formate(int number) {
        if (number >= 100000000) {
            return String.format("%.1fY", number / 100000000f);
        } else if (number >= 10000) {
            return String.format("%.1fW", number / 10000f);
        }
        // Numbers below 10000, negatives included, print unchanged.
        return String.valueOf(number);
    }
}
