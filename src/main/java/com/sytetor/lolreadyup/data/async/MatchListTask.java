/*
 * Fetches a summoner's match list by account ID on a background thread and hands it, with that
 * account ID, to a MatchListCallback on the main thread. A positive champion ID narrows the query
 * to that champion, with 0 and 10 as the index bounds. Otherwise the unfiltered list is requested.
 * Any failure yields a null list, which is still delivered.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.Set;
import java.util.TreeSet;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.match.dto.MatchList;
import net.rithms.riot.constant.Platform;

/**
 * Fetches match list data from the API
 */
public class MatchListTask extends AsyncTask<String, Void, MatchList> {
    private MatchListCallback callback;
    private Context context;
    private Platform platform;
    private long championId;
    private String accountId;

    public MatchListTask(Context context, Platform platform, MatchListCallback callback, long championId, String accountId) {
        super();
        this.context = context;
        this.platform = platform;
        this.callback = callback;
        this.championId = championId;
        this.accountId = accountId;
    }

    /**
     * The varargs params are never read; the account ID comes from the constructor.
     */
    @Override
    protected MatchList doInBackground(String... params) {
        try {
            RiotApi api = ((LolReadyUpApplication)context.getApplicationContext()).getRiotApi();
            if (api == null) {
                return null;
            }

            MatchList target;
            if (championId > 0) {
                // The champion filter is a set holding just this one ID, cast to int for the API
                // call.
                Set<Integer> champion = new TreeSet<>();
                champion.add((int)championId);
                target = api.getMatchListByAccountId(RegionHelper.getPlatformFromRegion(platform), accountId,
                        champion, null, null, -1, -1, 0, 10);
            } else {
                target = api.getMatchListByAccountId(RegionHelper.getPlatformFromRegion(platform), accountId);
            }
            if (target != null) {
                return target;
            }

        } catch (RiotApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(MatchList list) {
        deliverMatchList(list);
    }

    //
    // UTILITY
    //

    protected void deliverMatchList(MatchList list) {
        // Passing the account ID back lets a callback that serves several tasks match each list to
        // its account; list is null after any failure.
        callback.onMatchList(accountId, list);
    }
}
