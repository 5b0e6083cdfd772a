/*
 * Tracks one single-summoner load. The repository fills one SummonerCachedData with the summoner
 * record, and three tasks add leagues, recent games and masteries. Each task decrements a shared
 * pending count, and the task that brings it to zero calls the listener's onSummonerFetched.
 */
package com.sytetor.lolreadyup.data;

import com.sytetor.lolreadyup.SummonerListener;

/**
 * Groups all-loading-information for a single summoner
 */
public class SummonerLookup {
    private static int nextId;

    // Tracking
    private int requestId;
    private SummonerListener callback;
    private int pendingCount;

    // Loaded data
    private SummonerCachedData summoner;

    public SummonerLookup(SummonerListener callback) {
        this.requestId = nextId++;
        this.callback = callback;
        this.pendingCount = 0;
        this.summoner = new SummonerCachedData();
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

    public boolean hasPending() {
        return pendingCount > 0;
    }

    //
    // PROXY
    //

    public SummonerCachedData getSummoner() {
        return summoner;
    }

}
