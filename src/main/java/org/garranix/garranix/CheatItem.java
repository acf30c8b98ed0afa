/*
 * Holds one cheat as a name, an enable flag and a map of Long keys to Long values; lists of these
 * are exchanged with the native cheat interface.
 */
package org.garranix.garranix;

import java.util.HashMap;

public final class CheatItem {
    final String mName;
    final HashMap<Long,Long> mCodes;
    final boolean mEnable;

    public CheatItem(String name, HashMap<Long,Long> codes, boolean enable) {
        this.mName = name;
        this.mCodes = codes;
        this.mEnable = enable;
    }

    public String getName() {
        return mName;
    }
    /**
     * Returns the stored map itself, not a copy, so changes made by a caller show in this item.
     */
    public HashMap<Long, Long> getCodes() {
        return mCodes;
    }
    public boolean getEnable() {
        return mEnable;
    }

    @Override
    public String toString() {
        return "CheatItem{" +
                "mName=" + mName +
                ",mCodes=" + mCodes +
                ",mEnable=" + mEnable +
                "}";
    }
}
