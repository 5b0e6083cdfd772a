/*
 * Fetches champion masteries for one summoner ID in the background and stores them on the shared
 * SummonerLookup entry. It starts alongside the league and recent-match tasks for the same
 * summoner. Each of the three lowers the pending count, which starts at 3, and the one that brings
 * it to zero marks the entry as no longer partial and calls onSummonerFetched.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.SummonerLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.List;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.constant.Platform;

/**
 * Fetches mastery data for a single summoner
 */
public class SingleMasteryTask extends AsyncTask<String, Void, List<ChampionMastery>> {
    private SummonerLookup lookup;
    private Context context;
    private Platform platform;

    public SingleMasteryTask(Context context, Platform platform, SummonerLookup lookup) {
        super();
        this.context = context;
        this.platform = platform;
        this.lookup = lookup;
    }

    @Override
    protected List<ChampionMastery> doInBackground(String... summonerId) {
        try {
            String summoner = summonerId[0];
            RiotApi api = ((LolReadyUpApplication)context.getApplicationContext()).getRiotApi();
            // The region for the call is read from the application's game data when the task runs.
            GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
            if (api == null) {
                return null;
            }

            List<ChampionMastery> masteries = api.getChampionMasteriesBySummoner(RegionHelper.getPlatformFromRegion(gameData.getRegion()), summoner);
            if (masteries != null) {
                return masteries;
            }

        } catch (RiotApiException e) {
            e.printStackTrace();
        }
        // Null covers a missing API client, an API error and a null response alike.
        return null;
    }

    @Override
    protected void onPostExecute(List<ChampionMastery> masteries) {
        applyMasteries(masteries);
    }

    //
    // UTILITY
    //

    protected void applyMasteries(List<ChampionMastery> masteries) {
        // Example: if this task finishes second, the count goes from 2 to 1 and nothing is
        // delivered; whichever of the three tasks takes it to 0 delivers the entry, in any
        // finishing order.
        lookup.decrementPending();
        lookup.getSummoner().setChampionMasteries(masteries);
        if (!lookup.hasPending()) {
            lookup.getSummoner().setPartialEntry(false);
            lookup.getCallback().onSummonerFetched(lookup.getSummoner());
        }
    }
}
