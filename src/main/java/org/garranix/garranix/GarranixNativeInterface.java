/*
 * Exposes a cheat API whose work is done in native code: createInterface is native, and CppProxy
 * holds a native handle and forwards each call to a native method along with that handle.
 * GetCheatList returns the current cheats as CheatItem lists, and ApplyCheats passes such a list
 * back with a by_file flag. The native object is freed at most once, whether destroy is called
 * directly or from finalize; later calls are guarded only by assertions.
 */
package org.garranix.garranix;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GarranixNativeInterface {
    public static native GarranixNativeInterface createInterface();

    public abstract ArrayList<CheatItem> GetCheatList();

    public abstract void ApplyCheats(ArrayList<CheatItem> cheat_list, boolean by_file);

    private static final class CppProxy extends GarranixNativeInterface
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every forwarded native call receives a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet lets only the first caller see false and free the native object, so a
            // finalize after an explicit destroy, or two racing calls, frees it once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<CheatItem> GetCheatList()
        {
            // The check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_GetCheatList(this.nativeRef);
        }
        private native ArrayList<CheatItem> native_GetCheatList(long _nativeRef);

        @Override
        public void ApplyCheats(ArrayList<CheatItem> cheat_list, boolean by_file)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_ApplyCheats(this.nativeRef, cheat_list, by_file);
        }
        private native void native_ApplyCheats(long _nativeRef, ArrayList<CheatItem> cheat_list, boolean by_file);
    }
}
