package com.vr.prirofen;

public final class R {
    public static final class drawable {
    public static final int app_banner = 0x7f02003b;

    public static final int app_icon = 0x7f02003c;
    }

    public static final class style {
    public static final int UnityThemeSelector = 0x7f0a0022;
    }

    public static final class string {
    public static final int app_name = 0x7f080081;
    }
}
