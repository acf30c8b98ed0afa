/*
 * Picks the launcher for a game from its emulator type, compared in upper case so "gba" and "GBA"
 * both match. SFC, FC, GBA, GBC and MD share one launcher, while PSP, ARCADE and ANDROID each get
 * their own; the ANDROID launcher gets no view.
 */
package com.zenverex.bigeyes.app.emulator;

import android.content.Context;
import android.view.View;

import com.zenverex.bigeyes.models.entitys.MyGame;

public class EmulatorFactory {

    public static IEmulatorLauncher crateInstance(Context context, MyGame myGame, View view) {
        IEmulatorLauncher iEmulatorLauncher;
        switch (myGame.getEmulatorType().toUpperCase()) {
            case "SFC":
            case "FC":
            case "GBA":
            case "GBC":
            case "MD":
                iEmulatorLauncher = new HappyEmuGameDelegate(context, myGame, view);
                break;
            case "PSP":
                iEmulatorLauncher = new PSPGameDelegate(context, myGame, view);
                break;
            case "ARCADE":
                iEmulatorLauncher = new ARCDEGameDelegate(context, myGame, view);
                break;
            case "ANDROID":
                iEmulatorLauncher = new AndroidGameDelegate(context, myGame);
                break;
            // Any other type throws at once; a null type fails earlier, in toUpperCase.
            default:
                throw new RuntimeException(myGame.getEmulatorType() + " not be support now !");
        }
        return iEmulatorLauncher;
    }
}
