/*
 * Fetches the league entries for one summoner ID on a background thread and stores them on the
 * shared SummonerLookup on the main thread. It is one of three tasks that start together for a
 * single-summoner load. Each task decrements the lookup's pending count, and the one that reaches
 * zero marks the entry complete and calls onSummonerFetched.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.SummonerLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.Set;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.constant.Platform;

/**
 * Fetches league entry data from the Riot API
 */
public class LeagueEntryTask extends AsyncTask<String, Void, Set<LeagueEntry>> {
    private SummonerLookup lookup;
    private Context context;
    private Platform platform;

    public LeagueEntryTask(Context context, Platform platform, SummonerLookup lookup) {
        super();
        this.context = context;
        this.platform = platform;
        this.lookup = lookup;
    }

    @Override
    protected Set<LeagueEntry> doInBackground(String... summonerIds) {
        try {
            // Only the first ID passed to execute is used.
            String summoner = summonerIds[0];
            RiotApi api = ((LolReadyUpApplication)context.getApplicationContext()).getRiotApi();
            if (api == null) {
                return null;
            }

            Set<LeagueEntry> entries = api.getLeagueEntriesBySummonerId(RegionHelper.getPlatformFromRegion(platform), summoner);
            if (entries != null) {
                return entries;
            }

        } catch (RiotApiException e) {
            e.printStackTrace();
        }
        // Null stands for a missing API client, an API error or a null response alike, and the
        // task still counts as done.
        return null;
    }

    @Override
    protected void onPostExecute(Set<LeagueEntry> leagueEntries) {
        applyLeagueEntries(leagueEntries);
    }

    //
    // UTILITY
    //

    protected void applyLeagueEntries(Set<LeagueEntry> leagueEntries) {
        // The decrement runs even when leagueEntries is null, so a failed fetch does not hold back
        // delivery; the summoner then carries null leagues.
        lookup.decrementPending();
        lookup.getSummoner().setLeagues(leagueEntries);
        if (!lookup.hasPending()) {
            lookup.getSummoner().setPartialEntry(false);
            lookup.getCallback().onSummonerFetched(lookup.getSummoner());
        }
    }
}
