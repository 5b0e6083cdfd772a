/*
 * Checks how BuildFactory.createBuild turns one participant and the match's timeline into a Build.
 * The first test reads match 3251000104 and its timeline through RiotApi and checks copied stats,
 * spells, item slots, lane, runes, skill order and purchase order. The second test swaps in a
 * hand-written timeline to pin the rules for grouping item events. timestamps and items flatten
 * the order into plain lists that assertEquals can compare whole.
 */
package com.sytetor.lolreadyup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.data.dto.Ability;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.BuildEvent;
import com.sytetor.lolreadyup.data.dto.BuildItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rithms.riot.api.ApiConfig;
import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.MatchTimeline;
import net.rithms.riot.constant.Platform;

import org.junit.Test;

public class BuildFactoryTest {
    @Test
    public void aPlayersBuildComesFromTheMatchAndItsTimeline() throws Exception {
        RiotApi api = new RiotApi(new ApiConfig().setKey("key"));
        Match match = api.getMatch(Platform.NA, 3251000104L);
        match.setTimeline(api.getTimelineByMatchId(Platform.NA, 3251000104L));
        // Index 3 of the participant list is the player whose timeline events carry participantId
        // 4, as the second test's events show.
        Build build = BuildFactory.createBuild(match.getParticipants().get(3), match);

        assertEquals("na-s01", build.getSummonerId());
        assertEquals("ReadyPlayer", build.getSummonerName());
        assertEquals(222, build.getChampionId());
        assertEquals(3251000104L, build.getMatchId());
        assertEquals(match.getGameCreation(), build.getTime().getTime());
        assertEquals(189, build.getCs()); // 179 minions + 10 monsters
        assertEquals(14301, build.getGold());
        assertEquals(Arrays.asList(4, 7), Arrays.asList(build.getSpell1Id(), build.getSpell2Id()));
        // Item slots keep their slot order, and an empty slot reads as 0 instead of being skipped.
        assertEquals(Arrays.asList(3006L, 3031L, 1036L, 2003L, 0L, 0L, 3340L), Arrays.asList(build.getItem1Id(),
                build.getItem2Id(), build.getItem3Id(), build.getItem4Id(), build.getItem5Id(), build.getItem6Id(), build.getItem7Id()));
        assertEquals("BOTTOM", build.getLane());
        assertEquals("DUO_CARRY", build.getRole());
        assertEquals(8000, build.getPerkPrimaryStyle());
        assertEquals(8100, build.getPerkSecondaryStyle());
        assertEquals(8005, build.getPerk0().getPerkId());
        assertEquals(8135, build.getPerk5().getPerkId());
        assertEquals(Arrays.asList(Ability.Q_ABILITY, Ability.W_ABILITY, Ability.E_ABILITY, Ability.Q_ABILITY, Ability.Q_ABILITY,
                Ability.R_ABILITY, Ability.Q_ABILITY, Ability.W_ABILITY, Ability.Q_ABILITY), build.getAbilityOrder());
        // three shopping trips; the undo takes back the Dagger of the second, the third sells a potion
        assertEquals(Arrays.asList(4186L, 485655L, 874925L), timestamps(build));
        assertEquals(Arrays.asList("+1036", "+2003", "+3340"), items(build.getOrder().get(0)));
        assertEquals(Arrays.asList("+1001", "+1038"), items(build.getOrder().get(1)));
        assertEquals(Arrays.asList("+1042", "+3006", "-2003"), items(build.getOrder().get(2)));
    }

    @Test
    public void eventsGroupWithinAMinuteInOneFrameAndOnlyNormalLevelUpsCount() throws Exception {
        RiotApi api = new RiotApi(new ApiConfig().setKey("key"));
        Match match = api.getMatch(Platform.NA, 3251000104L);
        // Jackson reads the JSON only after every single quote becomes a double quote.
        match.setTimeline(new ObjectMapper().readValue(("{'frames':[{'events':["
                + "{'type':'ITEM_UNDO','participantId':4,'timestamp':500,'itemId':2003},"
                + "{'type':'ITEM_PURCHASED','participantId':4,'timestamp':1000,'itemId':2003},"
                + "{'type':'ITEM_PURCHASED','participantId':5,'timestamp':1100,'itemId':1001},"
                + "{'type':'ITEM_PURCHASED','participantId':4,'timestamp':2000,'itemId':2003},"
                + "{'type':'ITEM_PURCHASED','participantId':4,'timestamp':61000,'itemId':1036},"
                + "{'type':'SKILL_LEVEL_UP','participantId':4,'timestamp':62000,'skillSlot':2,'levelUpType':'EVOLVE'},"
                + "{'type':'SKILL_LEVEL_UP','participantId':4,'timestamp':63000,'skillSlot':0,'levelUpType':'NORMAL'}]},"
                + "{'events':[{'type':'ITEM_SOLD','participantId':4,'timestamp':64000,'itemId':1036},"
                + "{'type':'ITEM_PURCHASED','participantId':4,'timestamp':65000,'itemId':1001},"
                + "{'type':'ITEM_UNDO','participantId':4,'timestamp':66000,'itemId':1001}]}]}").replace('\'', '"'),
                MatchTimeline.class));
        // Tracing participant 4: the undo at 500 precedes any purchase and changes nothing. The
        // purchases at 1000 and 2000 are under a minute apart and merge into one +2003 line with
        // quantity 2, stamped 1000. 61000 is over a minute later and opens a second event. 64000
        // opens a third because it is in the next frame, even though it is only 3000 ms after
        // 61000. There the 1001 purchase is taken back by its undo at 66000, leaving only -1036.
        // Participant 5's purchase is ignored.
        Build build = BuildFactory.createBuild(match.getParticipants().get(3), match);

        assertEquals(Arrays.asList(1000L, 61000L, 64000L), timestamps(build));
        assertEquals(Arrays.asList("+2003"), items(build.getOrder().get(0)));
        assertEquals(2, build.getOrder().get(0).getItemIdList().get(0).getQuantity());
        assertEquals(Arrays.asList("+1036"), items(build.getOrder().get(1)));
        assertEquals(Arrays.asList("-1036"), items(build.getOrder().get(2)));
        // Only the NORMAL level-up counts, leaving one entry; its skillSlot of 0 gives a null
        // entry rather than an Ability.
        assertEquals(1, build.getAbilityOrder().size());
        assertTrue(build.getAbilityOrder().get(0) == null);
    }

    private static List<Long> timestamps(Build build) {
        List<Long> out = new ArrayList<>();
        // Keeping only the timestamps lets a whole order be compared in one assertion.
        for (BuildEvent event : build.getOrder()) out.add(event.getTimestamp());
        return out;
    }

    private static List<String> items(BuildEvent event) {
        List<String> out = new ArrayList<>();
        // Each line becomes a sign plus the item id, so a sale of 2003 reads "-2003" and a
        // purchase reads "+2003".
        for (BuildItem item : event.getItemIdList()) out.add((item.getIsPurchase() ? "+" : "-") + item.getItemId());
        return out;
    }
}
