/*
 * Fetches champion masteries for every summoner in a batch, one API call per summoner, and writes
 * them into the matching BatchLookup entries. It runs alongside the league task started for the
 * same batch. Both tasks decrement the shared pending count, which starts at 2, and the one that
 * reaches zero passes the full entry list to the listener's onSummonersLoaded.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.BatchLookup;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;
import net.rithms.riot.constant.Platform;

/**
 * Fetches mastery data for a group of summoners
 */
public class MasteryFetchTask extends AsyncTask<List<Summoner>, Void, Map<String, List<ChampionMastery>>> {
    private BatchLookup lookup;
    private Context context;
    private Platform platform;

    public MasteryFetchTask(Context context, Platform platform, BatchLookup lookup) {
        super();
        this.context = context;
        this.platform = platform;
        this.lookup = lookup;
    }

    @Override
    protected Map<String, List<ChampionMastery>> doInBackground(List<Summoner>... summoners) {
        // A summoner whose call throws is left out of this map, so its entry gets no mastery list
        // while the rest of the batch still loads.
        Map<String, List<ChampionMastery>> result = new HashMap<>();

        GameDataManager manager = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // Only the first list passed to execute is processed.
        for (Summoner summoner : summoners[0]) {
            RiotApi api = ((LolReadyUpApplication) context.getApplicationContext()).getRiotApi();
            if (api == null) {
                // A missing API client discards any results already gathered; applyMasteries then
                // skips the assignment but still decrements.
                return null;
            }
            try {
                List<ChampionMastery> masteries = api.getChampionMasteriesBySummoner(RegionHelper.getPlatformFromRegion(manager.getRegion()), summoner.getId());
                result.put(summoner.getId(), masteries);
            } catch (RiotApiException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, List<ChampionMastery>> masteries) {
        applyMasteries(masteries);
    }

    //
    // UTILITY
    //

    protected void applyMasteries(Map<String, List<ChampionMastery>> masteries) {
        if (masteries != null) {
            for (String id : masteries.keySet()) {
                List<ChampionMastery> masteryLevels = masteries.get(id);
                // Every key is the ID of a summoner from the same list that addSummoner stored, so
                // getSummoner finds an entry for it.
                lookup.getSummoner(id).setChampionMasteries(masteryLevels);
            }
        }
        // Runs whether or not masteries arrived, so a failed fetch does not hold back delivery
        // once both batch tasks have finished.
        lookup.decrementPending();
        if (!lookup.hasPending()) {
            lookup.getCallback().onSummonersLoaded(lookup.getSummoners());
        }
    }
}
