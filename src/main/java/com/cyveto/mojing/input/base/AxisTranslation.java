package com.cyveto.mojing.input.base;

import android.util.SparseArray;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

/**
 * Turns a device's raw axis values into the touch pad position the input manager takes. Each used
 * axis has an original range (min, max) that maps onto 0..1; axis 0 gives x, axis 1 gives y.
 */
public class AxisTranslation {
    protected SparseArray<float[]> mRanges = new SparseArray<float[]>();

    public AxisTranslation(int... axes) {
        for (int axis : axes) {
            mRanges.put(axis, new float[]{-1.0f, 1.0f});
        }
    }

    public boolean isUsedAxis(int axis) {
        return mRanges.indexOfKey(axis) >= 0;
    }

    public void setOriginalRangeForAxis(int axis, float min, float max) {
        if (isUsedAxis(axis)) {
            mRanges.put(axis, new float[]{min, max});
        }
    }

    /** The value's place in the axis' original range, 0..1 (a reversed range counts from max). */
    protected float translate(int axis, float value) {
        float[] range = mRanges.get(axis);
        if (range == null || range[1] == range[0]) {
            return value;
        }
        float t = (value - range[0]) / (range[1] - range[0]);
        return Math.max(0f, Math.min(1f, t));
    }

    /**
     * Takes (cx, cy) of the axis pair the event's axis belongs to and reports the position to the
     * manager; false when this translation does not use the axis.
     */
    public boolean dispatchGenericMotionEvent(int axis, float cx, float cy, float density,
                                              MojingInputManagerBaseClass manager, String deviceName) {
        if (!isUsedAxis(axis)) {
            return false;
        }
        manager.onTouchPadPos(deviceName, translate(0, cx), translate(1, cy));
        return true;
    }
}
