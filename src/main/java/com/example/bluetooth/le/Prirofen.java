package com.example.bluetooth.le;

/**
 * The Prirofen gamepad's key report. A report is 8 bytes: bytes 0-1 hold the 16 button flags
 * (little endian, bit i = flag i in the order A, B, X, Y, L1, R1, L2, R2, select, start, up, down,
 * left, right, thumb L, thumb R), bytes 2-5 the two sticks (signed, -127..127: left X, left Y,
 * right Z, right RZ), bytes 6-7 the two analog triggers (0..255). The hat axes are made from the
 * d-pad flags.
 */
public class Prirofen {

    public static final int REPORT_SIZE = 8;
    public static final int KEY_COUNT = 16;

    private static byte[] btMac = new byte[6];

    /** The address of the pad the sample connects to, as six bytes. */
    public static void setBTMac(byte[] mac) {
        if (mac != null && mac.length == 6) {
            btMac = mac.clone();
        }
    }

    /** 16 flags, 1 = pressed, in the order the key receivers read them; null for a short report. */
    public static int[] parseKeys(byte[] report) {
        if (report == null || report.length < REPORT_SIZE) {
            return null;
        }
        int bits = (report[0] & 0xff) | ((report[1] & 0xff) << 8);
        int[] keys = new int[KEY_COUNT];
        for (int i = 0; i < KEY_COUNT; i++) {
            keys[i] = (bits >> i) & 1;
        }
        return keys;
    }

    /** left X, left Y, right Z, right RZ, L2, R2, hat X, hat Y; null for a short report. */
    public static float[] parseAxes(byte[] report) {
        int[] keys = parseKeys(report);
        if (keys == null) {
            return null;
        }
        float[] axes = new float[8];
        for (int i = 0; i < 4; i++) {
            axes[i] = Math.max(-1f, report[2 + i] / 127f);
        }
        axes[4] = (report[6] & 0xff) / 255f;
        axes[5] = (report[7] & 0xff) / 255f;
        axes[6] = keys[12] == 1 ? -1f : (keys[13] == 1 ? 1f : 0f);
        axes[7] = keys[10] == 1 ? -1f : (keys[11] == 1 ? 1f : 0f);
        return axes;
    }
}
