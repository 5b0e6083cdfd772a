package com.sytetor.lolreadyup;

import com.sytetor.lolreadyup.data.SummonerCachedData;

import java.util.List;

/**
 * Receives results of summoner lookups. A not-found result arrives through onSummonerFetched with
 * null, not through onSummonerFetchError.
 */
public interface SummonerListener {
    /**
     * Called with a list of loaded summoners.
     * @param summoners  The loaded summoners.
     */
    void onSummonersLoaded(List<SummonerCachedData> summoners);

    /**
     * Called when a summoner lookup finishes.
     * @param summoner  The summoner that was found, or null if none was found.
     */
    void onSummonerFetched(SummonerCachedData summoner);

    /**
     * Called when summoner fetching fails.
     * @param error  Integer with API or device error code.
     */
    void onSummonerFetchError(int error);
}
