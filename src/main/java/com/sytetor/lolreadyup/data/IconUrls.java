/*
 * Builds a champion icon's download URL by placing the numeric champion id into a fixed template.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;

public class IconUrls {

    public static String getChampionIconUrl(Context context, int champId) {
        return String.format("http://data.game-guide.example/data/current/icons/icon_%d.png", champId);
    }

}
