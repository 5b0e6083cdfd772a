/*
 * Carries one player's build from one match as a plain bean: Jackson fills it through the
 * no-argument constructor and setters and writes it back through the getters, and Java
 * serialization moves the same object between screens. Every field is a simple value or a list of
 * other DTOs. The only logic is getLanePosition, which turns the raw lane and role strings into a
 * Lane. Getters hand out the stored objects themselves, so the lists and the Date stay shared with
 * whoever reads them.
 */
package com.sytetor.lolreadyup.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A player's build in one match: champion, spells, items, runes and how the match went. Stored
 * as JSON (Jackson bean) and handed between screens as a Serializable.
 */
public class Build implements Serializable {

    /**
     * A fixed serialVersionUID lets a serialized Build read back while the fields stay compatible;
     * changing it makes such reads fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String summonerName;
    /** Riot summoner id of the player. */
    private String summonerId;
    private int championId;
    private int spell1Id;
    private int spell2Id;
    /**
     * The seven item slots are separate fields rather than a list, so each maps to its own JSON
     * property, item1Id through item7Id.
     */
    private long item1Id;
    private long item2Id;
    private long item3Id;
    private long item4Id;
    private long item5Id;
    private long item6Id;
    private long item7Id;
    private long matchId;
    /** Start of the match. */
    private Date time;
    private int kills;
    private int deaths;
    private int assists;
    /** Lane minions plus neutral monsters killed. */
    private int cs;
    private int gold;
    private int towerKills;
    /** Riot lane: TOP, MID/MIDDLE, JUNGLE, BOT/BOTTOM or NONE. */
    private String lane;
    /** Riot role: SOLO, DUO, DUO_CARRY, DUO_SUPPORT or NONE. */
    private String role;
    private int buildScore;
    /** True once the user has changed the build. */
    private boolean edited;
    /** Ability levelled at each level; entries may be null. */
    private List<Ability> abilityOrder;
    /** Item purchases and sales, grouped in time. */
    private List<BuildEvent> order;
    private List<CommonMastery> masteries;
    private List<CommonRune> runes;
    /** Rune path id of the primary path. */
    private long perkPrimaryStyle;
    /** Rune path id of the secondary path. */
    private long perkSecondaryStyle;
    /**
     * The six chosen perks, one JSON property each, perk0 through perk5; a perk stays null when
     * the JSON does not carry it.
     */
    private BuildPerk perk0;
    private BuildPerk perk1;
    private BuildPerk perk2;
    private BuildPerk perk3;
    private BuildPerk perk4;
    private BuildPerk perk5;

    /**
     * Jackson needs this no-argument constructor to create the bean before calling the setters.
     */
    public Build() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummonerName() {
        return summonerName;
    }

    public void setSummonerName(String summonerName) {
        this.summonerName = summonerName;
    }

    public String getSummonerId() {
        return summonerId;
    }

    public void setSummonerId(String summonerId) {
        this.summonerId = summonerId;
    }

    public int getChampionId() {
        return championId;
    }

    public void setChampionId(int championId) {
        this.championId = championId;
    }

    public int getSpell1Id() {
        return spell1Id;
    }

    public void setSpell1Id(int spell1Id) {
        this.spell1Id = spell1Id;
    }

    public int getSpell2Id() {
        return spell2Id;
    }

    public void setSpell2Id(int spell2Id) {
        this.spell2Id = spell2Id;
    }

    public long getItem1Id() {
        return item1Id;
    }

    public void setItem1Id(long item1Id) {
        this.item1Id = item1Id;
    }

    public long getItem2Id() {
        return item2Id;
    }

    public void setItem2Id(long item2Id) {
        this.item2Id = item2Id;
    }

    public long getItem3Id() {
        return item3Id;
    }

    public void setItem3Id(long item3Id) {
        this.item3Id = item3Id;
    }

    public long getItem4Id() {
        return item4Id;
    }

    public void setItem4Id(long item4Id) {
        this.item4Id = item4Id;
    }

    public long getItem5Id() {
        return item5Id;
    }

    public void setItem5Id(long item5Id) {
        this.item5Id = item5Id;
    }

    public long getItem6Id() {
        return item6Id;
    }

    public void setItem6Id(long item6Id) {
        this.item6Id = item6Id;
    }

    public long getItem7Id() {
        return item7Id;
    }

    public void setItem7Id(long item7Id) {
        this.item7Id = item7Id;
    }

    public long getMatchId() {
        return matchId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    /**
     * Returns the stored Date itself, and Date is mutable, so changing the returned object changes
     * this build's time.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getKills() {
        return kills;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public int getAssists() {
        return assists;
    }

    public void setAssists(int assists) {
        this.assists = assists;
    }

    public int getCs() {
        return cs;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getTowerKills() {
        return towerKills;
    }

    public void setTowerKills(int towerKills) {
        this.towerKills = towerKills;
    }

    public String getLane() {
        return lane;
    }

    public void setLane(String lane) {
        this.lane = lane;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getBuildScore() {
        return buildScore;
    }

    public void setBuildScore(int buildScore) {
        this.buildScore = buildScore;
    }

    /**
     * Named isEdited, so Jackson maps it to the JSON property edited.
     */
    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Returns the list itself, not a copy: adding, removing or replacing entries through it
     * changes this build. The same holds for getOrder, getMasteries and getRunes.
     */
    public List<Ability> getAbilityOrder() {
        return abilityOrder;
    }

    public void setAbilityOrder(List<Ability> abilityOrder) {
        this.abilityOrder = abilityOrder;
    }

    public List<BuildEvent> getOrder() {
        return order;
    }

    public void setOrder(List<BuildEvent> order) {
        this.order = order;
    }

    public List<CommonMastery> getMasteries() {
        return masteries;
    }

    public void setMasteries(List<CommonMastery> masteries) {
        this.masteries = masteries;
    }

    public List<CommonRune> getRunes() {
        return runes;
    }

    public void setRunes(List<CommonRune> runes) {
        this.runes = runes;
    }

    public long getPerkPrimaryStyle() {
        return perkPrimaryStyle;
    }

    public void setPerkPrimaryStyle(long perkPrimaryStyle) {
        this.perkPrimaryStyle = perkPrimaryStyle;
    }

    public long getPerkSecondaryStyle() {
        return perkSecondaryStyle;
    }

    public void setPerkSecondaryStyle(long perkSecondaryStyle) {
        this.perkSecondaryStyle = perkSecondaryStyle;
    }

    public BuildPerk getPerk0() {
        return perk0;
    }

    public void setPerk0(BuildPerk perk0) {
        this.perk0 = perk0;
    }

    public BuildPerk getPerk1() {
        return perk1;
    }

    public void setPerk1(BuildPerk perk1) {
        this.perk1 = perk1;
    }

    public BuildPerk getPerk2() {
        return perk2;
    }

    public void setPerk2(BuildPerk perk2) {
        this.perk2 = perk2;
    }

    public BuildPerk getPerk3() {
        return perk3;
    }

    public void setPerk3(BuildPerk perk3) {
        this.perk3 = perk3;
    }

    public BuildPerk getPerk4() {
        return perk4;
    }

    public void setPerk4(BuildPerk perk4) {
        this.perk4 = perk4;
    }

    public BuildPerk getPerk5() {
        return perk5;
    }

    public void setPerk5(BuildPerk perk5) {
        this.perk5 = perk5;
    }

    /**
     * The lane the build was played in, from lane and role: MID/MIDDLE gives MID, TOP gives TOP,
     * BOT/BOTTOM gives BOT_SUPPORT for the DUO_SUPPORT role and BOT_CARRY otherwise, and anything
     * else, null included, gives JUNGLE.
     */
    @JsonIgnore
    public Lane getLanePosition() {
        // @JsonIgnore keeps this value, which is derived from lane and role, out of the JSON that
        // Jackson writes. A null lane is caught first because lane.equals would throw.
        if (lane == null) {
            return Lane.JUNGLE;
        }
        // The comparisons are exact and case-sensitive, so "Mid" or "mid" falls through to JUNGLE,
        // as do NONE and JUNGLE itself.
        if (lane.equals("MID") || lane.equals("MIDDLE")) {
            return Lane.MID;
        } else if (lane.equals("TOP")) {
            return Lane.TOP;
        } else if (lane.equals("BOT") || lane.equals("BOTTOM")) {
            // The literal comes first, so a null role gives BOT_CARRY rather than throwing.
            // Example: lane "BOTTOM" with role "DUO_SUPPORT" gives BOT_SUPPORT; with "DUO_CARRY"
            // or "SOLO" it gives BOT_CARRY.
            return "DUO_SUPPORT".equals(role) ? Lane.BOT_SUPPORT : Lane.BOT_CARRY;
        }
        // Reached for JUNGLE, NONE and any other lane string, so the method never returns null.
        return Lane.JUNGLE;
    }
}
