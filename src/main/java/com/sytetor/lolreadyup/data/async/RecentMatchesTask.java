/*
 * Loads a summoner's recent matches for a single-summoner lookup. It requests the match list for
 * an account ID, then fetches each referenced match and tags it with the champion played. Up to
 * three attempts are made when the list is null or an API call throws. The result goes onto the
 * shared SummonerLookup, where this task is one of the three whose completion drains the pending
 * count and triggers onSummonerFetched.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.SummonerLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.MatchList;
import net.rithms.riot.api.endpoints.match.dto.MatchReference;
import net.rithms.riot.constant.Platform;

/**
 * Fetches recent matches for a single summoner
 */
public class RecentMatchesTask extends AsyncTask<String, Void, List<Match>> {
    /**
     * Static and non-final, so one change applies to every instance that runs afterwards.
     */
    private static int maxAttempts = 3;
    private SummonerLookup lookup;
    private Context context;
    private Platform platform;

    public RecentMatchesTask(Context context, Platform platform, SummonerLookup lookup) {
        super();
        this.context = context;
        this.platform = platform;
        this.lookup = lookup;
    }

    @Override
    protected List<Match> doInBackground(String... summonerAccountId) {
        for (int i = 0; i < maxAttempts; i++) {
            try {
                String accountId = summonerAccountId[0];
                RiotApi api = ((LolReadyUpApplication) context.getApplicationContext()).getRiotApi();
                if (api == null) {
                    return null;
                }

                // No champion, queue or season filter is given, and 20 is passed as the end index.
                MatchList matchList = api.getMatchListByAccountId(RegionHelper.getPlatformFromRegion(platform), accountId, null, null, null, -1, -1, -1, 20);
                List<Match> matches = new ArrayList<>();
                if (matchList != null) {

                    // One API call per reference, so a list of 20 costs 21 requests; an exception
                    // on any match drops the partial list and restarts the whole attempt.
                    for (MatchReference matchRef : matchList.getMatches()) {
                        Match m = api.getMatch(RegionHelper.getPlatformFromRegion(platform), matchRef.getGameId());
                        if (m != null) {
                            // Copies the champion from the reference onto the match, for the
                            // summoner whose list this is.
                            m.setYourChampion(matchRef.getChampion());
                            matches.add(m);
                        }
                    }

                    // Returning only here means a null match list falls through to the next
                    // attempt, just like an exception.
                    return matches;
                }

            } catch (RiotApiException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Match> matches) {
        applyMatches(matches);
    }

    //
    // UTILITY
    //

    protected void applyMatches(List<Match> matches) {
        // Runs even when matches is null after every attempt fails, so the lookup still completes,
        // with null recent games.
        lookup.decrementPending();
        lookup.getSummoner().setRecentGames(matches);
        if (!lookup.hasPending()) {
            lookup.getSummoner().setPartialEntry(false);
            lookup.getCallback().onSummonerFetched(lookup.getSummoner());
        }
    }
}
