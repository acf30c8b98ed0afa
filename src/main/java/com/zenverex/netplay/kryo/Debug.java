/*
 * Prints netplay log lines to standard output with a fixed prefix; the varargs overloads append
 * each extra value after the message, separated by commas.
 */
package com.zenverex.netplay.kryo;

public class Debug {
    public static void log(String msg) {
            System.out.println("[netplay]"+ msg);
    }

    public static void log(String s, String...ss) {
        String line = s;
        for (String t : ss) line += ", " + t;
        log(line);
    }

    public static void log(String s, int...ss) {
        String line = s;
        for (int t : ss) line += ", " + t;
        log(line);
    }
}
