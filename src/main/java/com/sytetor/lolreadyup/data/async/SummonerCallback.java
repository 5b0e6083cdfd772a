/*
 * Receives summoner task results: a batch list with its BatchLookup, or one summoner with its
 * SummonerLookup, plus an error code.
 */
package com.sytetor.lolreadyup.data.async;

import com.sytetor.lolreadyup.data.BatchLookup;
import com.sytetor.lolreadyup.data.SummonerLookup;

import java.util.List;

import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

public interface SummonerCallback {
    void onSummonersLoaded(List<Summoner> summoners, BatchLookup lookup, int errorCode);
    void onSummonerLoaded(Summoner summoner, SummonerLookup lookup, int errorCode);
}
