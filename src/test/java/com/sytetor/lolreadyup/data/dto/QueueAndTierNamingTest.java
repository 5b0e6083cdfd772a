/*
 * Checks queue names resolved through QueueType and QueueTypeHelper with the application's
 * resources. It also checks that the tier and ranked-queue strings the server sends parse into
 * LeagueTier and LeagueQueue.
 */
package com.sytetor.lolreadyup.data.dto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The names the summoner screens give to queue ids and to the queue and tier names of league entries. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndTierNamingTest {
    private static String queueName(int queueId) {
        // A config id first maps to a QueueType, which then maps to localized text, so both steps
        // are covered.
        return QueueTypeHelper.getLocalizedQueueTypeName(QueueType.getQueueTypeByConfigId(queueId), RuntimeEnvironment.getApplication());
    }

    @Test
    public void oldAndNewQueueIdsGiveOneNameAndAnUnknownIdNone() {
        assertEquals("Ranked Solo/Duo", queueName(4));
        // Ids 4 and 420, and likewise 65 and 450, must give the same text.
        assertEquals("Ranked Solo/Duo", queueName(420));
        assertEquals("Ranked Flex", queueName(440));
        assertEquals("ARAM", queueName(65));
        assertEquals("ARAM", queueName(450));
        assertEquals("Normal Draft Pick", queueName(400));
        assertEquals("", queueName(1300)); // the screens show the game mode instead
    }

    @Test
    public void everyTierAndRankedQueueTheServerNamesIsKnown() {
        for (String tier : new String[] {"IRON", "BRONZE", "SILVER", "GOLD", "PLATINUM", "DIAMOND", "MASTER", "GRANDMASTER", "CHALLENGER"}) {
            // valueOf throws IllegalArgumentException for a name with no matching constant, so an
            // unknown string fails the test here.
            assertEquals(tier, LeagueTier.valueOf(tier).name());
        }
        for (String queue : new String[] {"RANKED_SOLO_5x5", "RANKED_FLEX_SR", "RANKED_FLEX_TT"}) {
            assertEquals(queue, LeagueQueue.valueOf(queue).getName());
        }
    }
}
