package com.cyveto.mojing.input.base;

import android.util.SparseArray;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

/**
 * An axis translation that also holds fixed values for axes the device does not send: a missing
 * coordinate takes its fixed value instead of the one in the event.
 */
public class AxisTranslationOriginal extends AxisTranslation {
    private SparseArray<Float> mFixedValues = new SparseArray<Float>();

    public AxisTranslationOriginal(int... axes) {
        super(axes);
    }

    public void addAxisAndAxisValue(int axis, float value) {
        mFixedValues.put(axis, value);
        if (!isUsedAxis(axis)) {
            mRanges.put(axis, new float[]{-1.0f, 1.0f});
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(int axis, float cx, float cy, float density,
                                              MojingInputManagerBaseClass manager, String deviceName) {
        if (!isUsedAxis(axis)) {
            return false;
        }
        float x = mFixedValues.get(0, cx);
        float y = mFixedValues.get(1, cy);
        manager.onTouchPadPos(deviceName, translate(0, x), translate(1, y));
        return true;
    }
}
