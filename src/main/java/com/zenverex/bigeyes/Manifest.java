/*
 * Holds permission name strings as compile-time constants, grouped in a nested class so callers
 * write Manifest.permission.NAME.
 */
package com.zenverex.bigeyes;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED_VR = "com.zenverex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED_VR";

        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS_VR = "com.zenverex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS_VR";

        public static final String ACCESS_DOWNLOAD_MANAGER_VR = "com.zenverex.permission.ACCESS_DOWNLOAD_MANAGER_VR";

        /**
         * Unlike the three names above, this one sits under the app's own package namespace.
         */
        public static final String INTERNAL_BROADCAST = "com.zenverex.bigeyes.permission.INTERNAL_BROADCAST";
    }
}
