/*
 * Turns one participant of a Riot match into a Build. createBuild first runs buildOrder, which
 * walks the match timeline to group that participant's item purchases, sales and undos into timed
 * BuildEvents and to collect the skill slots they leveled. buildOrder passes those slots to
 * buildAbilityOrder, which maps them to abilities. createBuild then copies stats, spells, final
 * items, masteries, runes, perks and the summoner identity onto the same Build. Every method is
 * static, keeps no state between calls and writes straight into the Build passed to it.
 */
package com.sytetor.lolreadyup.data;

import com.sytetor.lolreadyup.data.dto.Ability;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.BuildEvent;
import com.sytetor.lolreadyup.data.dto.BuildItem;
import com.sytetor.lolreadyup.data.dto.BuildPerk;
import com.sytetor.lolreadyup.data.dto.CommonMastery;
import com.sytetor.lolreadyup.data.dto.CommonRune;

import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.MatchEvent;
import net.rithms.riot.api.endpoints.match.dto.MatchFrame;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.match.dto.ParticipantIdentity;
import net.rithms.riot.api.endpoints.match.dto.ParticipantStats;

//A class for creating builds based on participants
public class BuildFactory {

    //This builds a simplified Build object from a Riot
    //Participant object, as well as the Match information
    //for that participant
    public static Build createBuild(Participant participant, Match match) {

        //Extract data from participant
        ParticipantStats stats = participant.getStats();

        //Create a simplified Build from the data
        Build build = new Build();
        // buildOrder only sets the ability order and the item order, so none of the copies below
        // overwrite its work. A match without a timeline still gets an empty item order and an
        // empty ability order.
        build = buildOrder(build, participant, stats, match);

        build.setChampionId(participant.getChampionId());
        build.setMatchId(match.getGameId());
        // The Date constructor reads the creation value as milliseconds since the epoch.
        // BuildCache.updateBuild later finds a saved build by this time together with its gold and
        // summoner id.
        build.setTime(new java.util.Date(match.getGameCreation()));
        build.setKills(stats.getKills());
        build.setDeaths(stats.getDeaths());
        build.setAssists(stats.getAssists());
        // Creep score adds lane minions and neutral minions: 150 minions and 30 neutral kills give
        // a CS of 180.
        build.setCs(stats.getTotalMinionsKilled() + stats.getNeutralMinionsKilled());
        build.setGold(stats.getGoldEarned());
        build.setTowerKills(stats.getTurretKills());
        build.setLane(participant.getTimeline().getLane());
        build.setRole(participant.getTimeline().getRole());
        build.setSpell1Id(participant.getSpell1Id());
        build.setSpell2Id(participant.getSpell2Id());
        // The stats item slots count from 0 and the Build slots count from 1, so item0 goes into
        // item1, and so on up to item6 into item7.
        build.setItem1Id(stats.getItem0());
        build.setItem2Id(stats.getItem1());
        build.setItem3Id(stats.getItem2());
        build.setItem4Id(stats.getItem3());
        build.setItem5Id(stats.getItem4());
        build.setItem6Id(stats.getItem5());
        build.setItem7Id(stats.getItem6());
        // Both helpers store their lists on the build themselves and always return null, so their
        // return values are ignored here.
        buildMasteries(build, participant);
        buildRunes(build, participant);
        build.setBuildScore(stats.getTotalPlayerScore());
        build.setEdited(false);
        build.setPerkPrimaryStyle(stats.getPerkPrimaryStyle());
        build.setPerkSecondaryStyle(stats.getPerkSubStyle());
        build.setPerk0(new BuildPerk(stats.getPerk0(), stats.getPerk0Var1(), stats.getPerk0Var2(), stats.getPerk0Var3()));
        build.setPerk1(new BuildPerk(stats.getPerk1(), stats.getPerk1Var1(), stats.getPerk1Var2(), stats.getPerk1Var3()));
        build.setPerk2(new BuildPerk(stats.getPerk2(), stats.getPerk2Var1(), stats.getPerk2Var2(), stats.getPerk2Var3()));
        build.setPerk3(new BuildPerk(stats.getPerk3(), stats.getPerk3Var1(), stats.getPerk3Var2(), stats.getPerk3Var3()));
        build.setPerk4(new BuildPerk(stats.getPerk4(), stats.getPerk4Var1(), stats.getPerk4Var2(), stats.getPerk4Var3()));
        build.setPerk5(new BuildPerk(stats.getPerk5(), stats.getPerk5Var1(), stats.getPerk5Var2(), stats.getPerk5Var3()));

        // The summoner id and name come from the identity whose participant id matches. If no
        // identity matches, or the match has no player, neither value is set.
        if(match.getParticipantIdentities() != null) {
            for(ParticipantIdentity identity : match.getParticipantIdentities()) {
                if(identity.getParticipantId() == participant.getParticipantId() && identity.getPlayer() != null) {
                    build.setSummonerId(identity.getPlayer().getSummonerId());
                    build.setSummonerName(identity.getPlayer().getSummonerName());
                    break;
                }
            }
        }

        return build;
    }

    //Builds a list of a players runes from the participant object
    private static List<CommonRune> buildRunes(Build build, Participant participant) {
        // Runes keep the participant's order. With a null participant or no runes, an empty list
        // is still stored.
        List<CommonRune> runes = new ArrayList<>();

        if(participant != null && participant.getRunes() != null) {
            for(int i = 0; i < participant.getRunes().size(); i++) {
                runes.add(new CommonRune(participant.getRunes().get(i).getRuneId(), participant.getRunes().get(i).getRank()));
            }
        }

        build.setRunes(runes);
        return null;
    }

    //Creates a list of common masteries from the participant object
    private static List<CommonMastery> buildMasteries(Build build, Participant participant) {
        List<CommonMastery> masteries = new ArrayList<>();
        // Unlike runes, a missing masteries list leaves the build's masteries untouched instead of
        // storing an empty list.
        if(participant.getMasteries() != null) {
            for (int i = 0; i < participant.getMasteries().size(); i++) {
                masteries.add(new CommonMastery(participant.getMasteries().get(i).getMasteryId(), participant.getMasteries().get(i).getRank()));
            }

            build.setMasteries(masteries);
        }

        return null;
    }

    //Converts skill slot numbers (1-4) into the matching abilities and stores them as the ability order
    private static List<Integer> buildAbilityOrder(Build build, List<Integer> order) {
        // Slot numbers map 1 to Q, 2 to W, 3 to E and 4 to R, so the order 1, 2, 3, 1, 1, 4
        // becomes Q, W, E, Q, Q, R.
        List<Ability> abilities = new ArrayList<>();
        for(int i = 0 ; i < order.size(); i++){
            Ability ability = null;
            if(order.get(i) == 1){
                ability = Ability.Q_ABILITY;
            } else if(order.get(i) == 2){
                ability = Ability.W_ABILITY;
            } else if(order.get(i) == 3){
                ability = Ability.E_ABILITY;
            } else if(order.get(i) == 4){
                ability = Ability.R_ABILITY;
            }

            // A slot outside 1 to 4 still adds a null, so the list keeps one entry per level-up,
            // in the same positions.
            abilities.add(ability);
        }

        build.setAbilityOrder(abilities);
        return null;
    }

    //Determines the item order and the order in which abilities get leveled in the match
    private static Build buildOrder(Build build, Participant participant, ParticipantStats stats, Match match) {
        //Variables for determining skill order
        List<Integer> order = new ArrayList<>();
        List<BuildEvent> eventList = new ArrayList<>();

        //We need to create an item order for this build
        //This is done by taking the match timeline and parsing
        //BUY, SELL and UNDO events to create an item order.
        if(match != null && match.getTimeline() != null) {
            // Frames and their events are read in list order, and the groups and skill slots keep
            // that order.
            for(MatchFrame frame : match.getTimeline().getFrames()) {
                List<MatchEvent> events = frame.getEvents();

                //If events isn't null then build the meta data
                if(events != null) {
                    // The current group resets with each frame. A purchase in the next frame
                    // therefore always opens a new group, even when it comes within 60 seconds of
                    // the last one.
                    BuildEvent event = null;

                    for(MatchEvent e : events) {
                        //If the event pertains to this particular participant then we can use it to add meta data
                        if(e.getParticipantId() == participant.getParticipantId()) {
                            // Events of other participants never reach this point. A type that
                            // matches none of the EventTypes names falls through every branch and
                            // is ignored.
                            String srcEvent = e.getType();

                            //Handle purchase of item
                            if(srcEvent.equals(EventTypes.ITEM_PURCHASED.toString())) {
                                // The first purchase in a frame opens a group holding one unit and
                                // adds it to the list. Later changes to the group still show in
                                // the list because the list holds the same object.
                                if(event == null) {
                                    event = new BuildEvent(e.getTimestamp());
                                    event.addItemId(new BuildItem(true, e.getItemId(), 1));
                                    eventList.add(event);
                                    continue;
                                }

                                //The next item in an order must occur within 60 seconds of the first
                                if(e.getTimestamp() - event.getTimestamp() < 60000) {
                                    // Inside the window the purchase joins the current group. For
                                    // a group at 120000 ms, a purchase at 150000 ms is 30000 ms
                                    // later and joins it, while one at 185000 ms is 65000 ms later
                                    // and opens a new group.
                                    BuildItem i = event.getItem(e.getItemId());
                                    // A repeat buy only raises the quantity when the entry found
                                    // for that id is a purchase. If the id was sold in this group,
                                    // a separate purchase entry is added.
                                    if(i == null || !i.getIsPurchase()) {
                                        event.addItemId(new BuildItem(true, e.getItemId(), 1));
                                        continue;
                                    } else {
                                        i.setQuantity(i.getQuantity() + 1);
                                        continue;
                                    }
                                } else {
                                    // A new group starts at this event's timestamp, and later
                                    // events are measured against it.
                                    event = new BuildEvent(e.getTimestamp());
                                    event.addItemId(new BuildItem(true, e.getItemId(), 1));
                                    eventList.add(event);
                                    continue;
                                }
                            }

                            //Handle the case where an item is sold
                            else if(srcEvent.equals(EventTypes.ITEM_SOLD.toString())) {
                                if(event == null) {
                                    event = new BuildEvent(e.getTimestamp());
                                    event.addItemId(new BuildItem(false, e.getItemId(), 1));
                                    eventList.add(event);
                                    continue;
                                }

                                //The next item in an order must occur within 60 seconds of the first
                                if(e.getTimestamp() - event.getTimestamp() < 60000) {
                                    BuildItem i = event.getItem(e.getItemId());
                                    // Sales group the same way as purchases. A repeat sale only
                                    // raises the quantity of an existing sale entry; an id that
                                    // was bought in this group gets a separate sale entry.
                                    if(i == null || i.getIsPurchase()) {
                                        event.addItemId(new BuildItem(false, e.getItemId(), 1));
                                        continue;
                                    } else {
                                        i.setQuantity(i.getQuantity() + 1);
                                        continue;
                                    }
                                } else {
                                    event = new BuildEvent(e.getTimestamp());
                                    event.addItemId(new BuildItem(false, e.getItemId(), 1));
                                    eventList.add(event);
                                    continue;
                                }
                            }

                            //Handle the case of an UNDO event
                            else if(srcEvent.equals(EventTypes.ITEM_UNDO.toString())) {
                                // An undo is dropped when the current frame has no group yet.
                                if(event != null) {
                                    List<BuildItem> itemList = event.getItemIdList();
                                    if(itemList.size() > 0) {
                                        // The undo takes back one unit of the group's last entry,
                                        // whatever item id the undo event carries. A quantity of 3
                                        // drops to 2, and a quantity of 1 removes the entry; a
                                        // group emptied this way stays in the list.
                                        BuildItem item = itemList.get(itemList.size() - 1);
                                        if(item.getQuantity() == 1) {
                                            itemList.remove(itemList.size() - 1);
                                        } else {
                                            item.setQuantity(item.getQuantity() - 1);
                                        }
                                    }

                                    event.setItemIdList(itemList);
                                }

                                continue;
                            }

                            //Handle the case of skill level up
                            else if(srcEvent.equals(EventTypes.SKILL_LEVEL_UP.toString())) {
                                // Only NORMAL level-ups are recorded, as raw slot numbers that
                                // buildAbilityOrder maps later.
                                if(e.getLevelUpType().equals("NORMAL")) {
                                    order.add(e.getSkillSlot());
                                }
                            }
                        }
                    }
                }
            }
        }

        //Create abilityOrder and itemOrder
        buildAbilityOrder(build, order);
        build.setOrder(eventList);

        return build;
    }

    /**
     * buildOrder compares each event type with toString, which for an enum is its name. Renaming a
     * constant would stop those events from matching.
     */
    private enum EventTypes {
        ITEM_PURCHASED,
        ITEM_SOLD,
        ITEM_UNDO,
        SKILL_LEVEL_UP;
    }
}
