/*
 * Holds app-wide compile-time flags; DEVELOPER_MODE is fixed to false.
 */
package com.zenverex.bigeyes;

public final class Constants {


    private Constants() {
    }


    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

}
