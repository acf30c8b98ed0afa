package com.zenverex.netplay.kryo;

public class Debug {
    public static void log(String msg) {
            System.out.println("[netplay]"+ msg);
    }

    public static void log(String s, String...ss) {
        String blah = s;
        for (String t : ss) blah += ", " + t;
        log(blah);
    }

    public static void log(String s, int...ss) {
        String blah = s;
        for (int t : ss) blah += ", " + t;
        log(blah);
    }
}
