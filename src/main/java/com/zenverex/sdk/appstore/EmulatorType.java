/*
 * Lists emulator kinds and decides from an emulator short name whether a game counts as having
 * state.
 */
package com.zenverex.sdk.appstore;

import android.text.TextUtils;

public enum  EmulatorType {
    ANDROID,GBA,GBC,MAME,SFC,FC,MD,PS,ARCADE,NDS,N64,WSC,PSP,DC,ONS,NGP,PCE,MAMEPlus;

    /**
     * Matching against the enum names is case-insensitive, e.g. "gba" or "MamePlus" return true.
     * It returns false for game id "-1" whatever the name, for a null name, and for ANDROID, MAME
     * and DC. An empty but non-null name returns true.
     */
    public static boolean hasState(String Emulatorshortname, String gameId){
        Boolean nostate = false;
        if ("-1".equals(gameId)){
            nostate=false;
            return nostate;
        }
        if (Emulatorshortname!=null&&(EmulatorType.PSP.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.ONS.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.N64.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.ARCADE.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.GBA.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.FC.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.GBC.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.NDS.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.PS.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.SFC.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.MD.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.NGP.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.MAMEPlus.toString().toUpperCase().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.PCE.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.PCE.toString().equals(Emulatorshortname.toUpperCase())
                || EmulatorType.WSC.toString().equals(Emulatorshortname.toUpperCase())
                )){
            nostate=true;
        }else if (Emulatorshortname!=null&&TextUtils.isEmpty(Emulatorshortname)){//空的模拟器类型也视为有状态，null 除外
            nostate=true;
        }
        return nostate;
    }
}
