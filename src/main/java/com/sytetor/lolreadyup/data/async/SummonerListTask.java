/*
 * Fetches summoners for a list of ids on a background thread, one RiotApi request per id. On the
 * main thread it passes the list, the BatchLookup it was given and an error code to
 * SummonerCallback.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.BatchLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;
import net.rithms.riot.constant.Platform;

public class SummonerListTask extends AsyncTask<List<String>, Void, List<Summoner>> {

    private Context context;
    private Platform platform;
    private SummonerCallback callback;
    private BatchLookup lookup;
    /**
     * Remains 200 unless a RiotApiException sets the API's code.
     */
    private int errorCode = 200;

    public SummonerListTask(Context context, Platform platform, SummonerCallback callback, BatchLookup lookup) {
        this.context = context;
        this.platform = platform;
        this.callback = callback;
        this.lookup = lookup;
    }

    @Override
    protected List<Summoner> doInBackground(List<String>... summonerListIds) {
        return fetchSummoners(summonerListIds);
    }

    protected List<Summoner> fetchSummoners(List<String>... summonerListIds) {
        try {
            // Only the first list argument is used.
            List<String> summonerIds = summonerListIds[0];
            LolReadyUpApplication app = (LolReadyUpApplication) context.getApplicationContext();
            RiotApi api = app.getRiotApi();
            if (api == null) {
                return null;
            }
            List<Summoner> summoners = new ArrayList<>();
            // Results keep the order of the ids, and an empty id list yields an empty summoner
            // list, not null.
            for (int i = 0; i < summonerIds.size(); i++) {
                Platform platform = RegionHelper.getPlatformFromRegion(this.platform);

                Summoner summoner = api.getSummoner(platform, summonerIds.get(i));
                summoners.add(summoner);
            }
            return summoners;
        } catch (RiotApiException e) {
            e.printStackTrace();
            errorCode = e.getErrorCode();
            // One failed request discards the summoners already fetched, so the callback gets null
            // rather than a partial list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Summoner> summoners) {
        deliverResults(summoners);
    }

    protected void deliverResults(List<Summoner> summoners) {
        // Always invoked, with null both for a missing client and for an API error, and only
        // errorCode tells them apart.
        callback.onSummonersLoaded(summoners, lookup, errorCode);
    }
}
