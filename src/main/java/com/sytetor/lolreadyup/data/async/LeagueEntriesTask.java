/*
 * Runs one league-entries request per summoner on a background thread, collects the replies into a
 * map keyed by summoner id, and on the main thread stores each set on the matching summoner in the
 * shared BatchLookup. The lookup counts pending tasks. This task lowers that count once it
 * delivers, and whichever task brings the count to zero hands the lookup's summoner list to the
 * lookup's callback.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.BatchLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;
import net.rithms.riot.constant.Platform;

/**
 * Fetches league entries for each summoner and attaches them to the matching summoner in the
 * lookup. It finishes the batch when it is the last pending task.
 */
public class LeagueEntriesTask extends AsyncTask<List<Summoner>, Void, Map<String, Set<LeagueEntry>>> {

    /**
     * The application context is taken from it to reach the shared RiotApi client.
     */
    private Context context;
    private Platform platform;
    private BatchLookup lookup;

    public LeagueEntriesTask(Context context, Platform platform, BatchLookup lookup) {
        this.context = context;
        this.platform = platform;
        this.lookup = lookup;
    }

    @Override
    protected Map<String, Set<LeagueEntry>> doInBackground(List<Summoner>... summonerLists) {
        return fetchLeagueEntries(summonerLists);
    }

    protected Map<String, Set<LeagueEntry>> fetchLeagueEntries(List<Summoner>... summonerLists) {
        Map<String, Set<LeagueEntry>> leagueEntries = new HashMap<>();
        try {
            // Only the first list passed to execute is read, and any further lists are ignored.
            List<Summoner> summoners = summonerLists[0];
            String[] summonerIds = new String[summoners.size()];
            for (int i = 0; i < summoners.size(); i++) {
                summonerIds[i] = summoners.get(i).getId();
            }
            LolReadyUpApplication app = (LolReadyUpApplication) context.getApplicationContext();
            RiotApi api = app.getRiotApi();
            // Requests run one at a time, and a RiotApiException from any of them ends the loop,
            // but the entries gathered before it are still returned.
            for (int i = 0; i < summonerIds.length; i++) {
                String summonerId = summonerIds[i];
                Set<LeagueEntry> leagues = api.getLeagueEntriesBySummonerId(RegionHelper.getPlatformFromRegion(platform),
                        summonerId);
                // Keys are summoner ids. The lookup must hold a summoner for every key, or
                // attaching the entries fails.
                leagueEntries.put(summonerId, leagues);
            }

        } catch (RiotApiException e) {
            e.printStackTrace();
        }
        return leagueEntries;
    }

    @Override
    protected void onPostExecute(Map<String, Set<LeagueEntry>> leagueEntries) {
        deliverLeagueEntries(leagueEntries);
    }

    protected void deliverLeagueEntries(Map<String, Set<LeagueEntry>> leagueEntries) {
        // A null map skips attaching but not the pending-count step below.
        if (leagueEntries != null) {
            Set<String> keys = leagueEntries.keySet();
            for (String summonerKey : keys) {
                Set<LeagueEntry> leagues = leagueEntries.get(summonerKey);
                lookup.getSummoner(summonerKey).setLeagues(leagues);
            }
        }
        // Runs even when nothing was attached, so a failed or empty fetch still counts this task
        // as finished and the batch can complete.
        lookup.decrementPending();
        if (!lookup.hasPending()) {
            lookup.getCallback().onSummonersLoaded(lookup.getSummoners());
        }
    }
}
