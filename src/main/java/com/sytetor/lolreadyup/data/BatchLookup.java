/*
 * Holds the state of one multi-summoner load. That state is the listener to notify, a count of
 * outstanding follow-up tasks, and a map of loaded entries keyed by summoner ID. The repository
 * fills entries through addSummoner when the summoner list arrives, then sets the pending count
 * when it starts follow-up tasks. Each task decrements the count, and the task that finds
 * hasPending false hands getSummoners to the listener. In basicOnly mode the count is never set
 * and the entries go straight to the listener.
 */
package com.sytetor.lolreadyup.data;

import com.sytetor.lolreadyup.SummonerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

/**
 * Groups all-loading-information for a single batch of summoners
 */
public class BatchLookup {
    /**
     * Static counter shared by every BatchLookup; each construction takes its current value and
     * then increments it.
     */
    private static int nextId;

    // Tracking
    private int requestId;
    private SummonerListener callback;
    /**
     * Starts at 0, so hasPending stays false until setPendingCount is called.
     */
    private int pendingCount;
    private boolean basicOnly = false;

    // Loaded data
    private Map<String, SummonerCachedData> summoners;

    /**
     * When basicOnly is true, only summoner records are loaded and the
     * listener is called without league or mastery data.
     */
    public BatchLookup(SummonerListener callback, boolean basicOnly) {
        this.summoners = new HashMap<>();

        this.requestId = nextId++;
        this.callback = callback;
        this.basicOnly = basicOnly;
        this.pendingCount = 0;
    }

    public SummonerListener getCallback() {
        return callback;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void decrementPending() {
        pendingCount--;
    }

    /**
     * True only for a positive count, so a count that drops below zero also reads as finished.
     */
    public boolean hasPending() {
        return pendingCount > 0;
    }

    //
    // PROXY FUNCTIONS
    //

    /**
     * Creates a new partial summoner entry
     */
    public void addSummoner(String id, Summoner summoner, long cachedTimestamp, boolean partial) {
        SummonerCachedData data = new SummonerCachedData();
        data.setId(id);
        data.setAccountId(summoner.getAccountId());
        data.setSummoner(summoner);
        data.setCachedTimestamp(cachedTimestamp);
        data.setPartialEntry(partial);

        // The put replaces any earlier entry with the same ID, so a duplicate ID in one response
        // keeps only the last summoner.
        this.summoners.put(id, data);
    }

    public SummonerCachedData getSummoner(String id) {
        return summoners.get(id);
    }

    public List<SummonerCachedData> getSummoners() {
        // Builds a new list on each call, so callers can change it without touching the map; the
        // order follows HashMap iteration, not the request order.
        List<SummonerCachedData> result = new ArrayList<>();
        for (String summonerId : this.summoners.keySet()) {
            result.add(this.summoners.get(summonerId));
        }
        return result;
    }

    public boolean isBasicOnly() {
        return this.basicOnly;
    }

}
