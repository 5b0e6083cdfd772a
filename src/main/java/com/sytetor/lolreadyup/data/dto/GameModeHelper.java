/*
 * Hands the game mode string back exactly as it was passed in.
 */
package com.sytetor.lolreadyup.data.dto;

import android.content.Context;

public class GameModeHelper {
    public static String getNameSafe(String gameMode, Context context) {
        return gameMode;
    }
}
