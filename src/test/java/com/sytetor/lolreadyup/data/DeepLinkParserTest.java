/*
 * Checks DeepLinkParser on both link forms, a custom scheme and a web address. Both must give the
 * same DeepLinkAction and numeric id for each path, and parseId returns 0 when there is no
 * all-digit id.
 */
package com.sytetor.lolreadyup.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeepLinkParserTest {
    @Test
    public void bothLinkFormsGiveTheSameActionAndId() {
        for (String prefix : new String[] {"lolreadyup://", "http://www.game-guide.example/"}) {
            assertEquals(DeepLinkAction.SHOW_CHAMPIONS, DeepLinkParser.parseAction(prefix + "champions"));
            assertEquals(DeepLinkAction.SHOW_CHAMPION, DeepLinkParser.parseAction(prefix + "champion/103"));
            assertEquals(DeepLinkAction.SHOW_ITEM, DeepLinkParser.parseAction(prefix + "item/3031"));
            assertEquals(DeepLinkAction.SHOW_PRO_BUILD, DeepLinkParser.parseAction(prefix + "build/22"));
            assertEquals(DeepLinkAction.SHOW_COUNTER_PICK, DeepLinkParser.parseAction(prefix + "counter-pick/1"));
            // A path the parser does not know maps to UNKNOWN instead of failing.
            assertEquals(DeepLinkAction.UNKNOWN, DeepLinkParser.parseAction(prefix + "shop"));
            assertEquals(103, DeepLinkParser.parseId(prefix + "champion/103"));
            assertEquals(3031, DeepLinkParser.parseId(prefix + "item/3031"));
            assertEquals(1, DeepLinkParser.parseId(prefix + "counter-pick/1"));
        }
    }

    @Test
    public void anIdThatIsNotAllDigitsIsZero() {
        // "17?x" is not all digits, so the id is 0 rather than 17.
        assertEquals(0, DeepLinkParser.parseId("lolreadyup://champion/17?x"));
        assertEquals(0, DeepLinkParser.parseId("lolreadyup://champions"));
    }
}
