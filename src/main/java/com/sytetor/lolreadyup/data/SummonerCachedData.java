/*
 * Holds one summoner's cached entry: string ids, the time the entry was cached, a partial flag and
 * the Summoner, along with leagues, recent games and champion masteries. The members are plain
 * getters and setters, and nothing here checks or updates the timestamp or the flag. An entry
 * counts as partial until setPartialEntry(false) is called.
 */
package com.sytetor.lolreadyup.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

/**
 * A class for representing the cached data for a summoner used by the app
 */
public class SummonerCachedData implements Serializable {
    /**
     * Java serialization rejects a stored object whose version differs from this value, so
     * changing it makes entries saved earlier unreadable.
     */
    private static final long serialVersionUID = 2L;

    //String ID values
    private String id;
    private String accountId;

    //Timestamp of the cached entry
    private long cachedTimestamp;

    //Is this entry a partial entry
    private boolean partialEntry = true;

    //Summoner data
    private Summoner summoner;
    /**
     * Jackson skips these three collections when it writes or reads JSON, so a JSON copy never
     * holds them. Java serialization still includes them because they are not transient.
     */
    @JsonIgnore
    private Set<LeagueEntry> leagues;
    @JsonIgnore
    private List<Match> recentGames;
    @JsonIgnore
    private List<ChampionMastery> championMasteries;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }

    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    public void setPartialEntry(boolean partialEntry) {
        this.partialEntry = partialEntry;
    }

    public boolean isPartialEntry() {
        return partialEntry;
    }

    public Summoner getSummoner() {
        return summoner;
    }

    public void setSummoner(Summoner summoner) {
        this.summoner = summoner;
    }

    public Set<LeagueEntry> getLeagues() {
        return leagues;
    }

    public void setLeagues(Set<LeagueEntry> leagues) {
        this.leagues = leagues;
    }

    public List<Match> getRecentGames() {
        return recentGames;
    }

    public void setRecentGames(List<Match> recentGames) {
        this.recentGames = recentGames;
    }

    public List<ChampionMastery> getChampionMasteries() {
        return championMasteries;
    }

    public void setChampionMasteries(List<ChampionMastery> championMasteries) {
        this.championMasteries = championMasteries;
    }
}
