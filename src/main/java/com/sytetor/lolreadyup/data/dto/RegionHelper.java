/*
 * Maps platforms for API calls and to localized region names. getPlatformFromRegion returns the
 * same constant for each listed platform and NA for any other. getTranslatedStringForRegion picks
 * a string resource per region.
 */
package com.sytetor.lolreadyup.data.dto;

import android.content.Context;

import com.sytetor.lolreadyup.R;

import net.rithms.riot.constant.Platform;

public class RegionHelper {

    /**
     * A null platform makes the switch throw NullPointerException. Every task here resolves its
     * stored platform through this call before each request.
     */
    public static Platform getPlatformFromRegion(Platform platform) {
        switch (platform) {
            case BR:
                return Platform.BR;
            case EUNE:
                return Platform.EUNE;
            case EUW:
                return Platform.EUW;
            case KR:
                return Platform.KR;
            case LAS:
                return Platform.LAS;
            case LAN:
                return Platform.LAN;
            case NA:
                return Platform.NA;
            case OCE:
                return Platform.OCE;
            case TR:
                return Platform.TR;
            case RU:
                return Platform.RU;
            case JP:
                return Platform.JP;
            // For example, EUW returns EUW, while any constant without a case returns NA.
            default:
                return Platform.NA;
        }
    }

    public static String getTranslatedStringForRegion(Context context, Platform region) {
        String platformName = region.getName();
        switch (region) {
            case BR:
                return context.getString(R.string.brazil);
            case EUNE:
                return context.getString(R.string.europe_nordic_and_east);
            case EUW:
                return context.getString(R.string.europe_west);
            case KR:
                return context.getString(R.string.korea);
            case LAS:
                return context.getString(R.string.latin_america_south);
            case LAN:
                return context.getString(R.string.latin_america_north);
            case OCE:
                return context.getString(R.string.oceania);
            case TR:
                return context.getString(R.string.turkey);
            case RU:
                return context.getString(R.string.russia);
            case JP:
                return context.getString(R.string.japan);
            default:
                // NA has no case of its own and reaches this default, as does any other unlisted
                // region, so both show the north_america text.
                return context.getString(R.string.north_america);
        }
    }
}
