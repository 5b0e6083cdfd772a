/*
 * Turns a deep link in either the custom scheme or the web form into a screen action and a numeric
 * id. Both methods strip the same prefix first, so a string with neither prefix is read as a bare
 * path.
 */
package com.sytetor.lolreadyup.data;

public class DeepLinkParser {
    private static final String CUSTOM_DEEP_LINK_PREFIX = "lolreadyup://";
    private static final String APP_DEEP_LINK_PREFIX = "http://www.game-guide.example/";

    public static DeepLinkAction parseAction(String deepLinkUrl) {
        DeepLinkAction action = DeepLinkAction.UNKNOWN;

        if(deepLinkUrl.startsWith(CUSTOM_DEEP_LINK_PREFIX)) {
            deepLinkUrl = deepLinkUrl.substring(CUSTOM_DEEP_LINK_PREFIX.length());
        } else if(deepLinkUrl.startsWith(APP_DEEP_LINK_PREFIX)) {
            deepLinkUrl = deepLinkUrl.substring(APP_DEEP_LINK_PREFIX.length());
        }

        if(deepLinkUrl.startsWith("champions")) {
            action = DeepLinkAction.SHOW_CHAMPIONS;
        } else if(deepLinkUrl.startsWith("champion")) {
            action = DeepLinkAction.SHOW_CHAMPION;
        } else if(deepLinkUrl.startsWith("item")) {
            action = DeepLinkAction.SHOW_ITEM;
        } else if(deepLinkUrl.startsWith("build")) {
            action = DeepLinkAction.SHOW_PRO_BUILD;
        } else if(deepLinkUrl.startsWith("counter-pick")) {
            action = DeepLinkAction.SHOW_COUNTER_PICK;
        }

        return action;
    }

    public static int parseId(String deepLinkUrl) {
        // 0 is the result whenever no id can be read.
        int id = 0;

        if(deepLinkUrl.startsWith(CUSTOM_DEEP_LINK_PREFIX)) {
            deepLinkUrl = deepLinkUrl.substring(CUSTOM_DEEP_LINK_PREFIX.length());
        } else if(deepLinkUrl.startsWith(APP_DEEP_LINK_PREFIX)) {
            deepLinkUrl = deepLinkUrl.substring(APP_DEEP_LINK_PREFIX.length());
        }

        // Only a section followed by a slash is removed, so "item/3031" leaves "3031" and gives
        // 3031, while "champions" stays whole and gives 0.
        if(deepLinkUrl.startsWith("champion/")) {
            deepLinkUrl = deepLinkUrl.substring("champion/".length());
        } else if(deepLinkUrl.startsWith("item/")) {
            deepLinkUrl = deepLinkUrl.substring("item/".length());
        } else if(deepLinkUrl.startsWith("build/")) {
            deepLinkUrl = deepLinkUrl.substring("build/".length());
        } else if(deepLinkUrl.startsWith("counter-pick/")) {
            deepLinkUrl = deepLinkUrl.substring("counter-pick/".length());
        }

        // The whole remainder must be one to nine digits, so "champion/17?x" gives 0 and so does
        // a digit run that could be beyond int range.
        if(deepLinkUrl.matches("^\\d{1,9}$")) {
            id = Integer.parseInt(deepLinkUrl);
        }

        return id;
    }
}
