/*
 * Resolves the stored platform through RegionHelper, asks the shared RiotApi for the summoner with
 * the given id, and reports back through SummonerCallback together with the SummonerLookup it was
 * created with.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.SummonerLookup;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;
import net.rithms.riot.constant.Platform;

/**
 * Looks up one summoner by id off the main thread, then hands the result, the lookup and an
 * error code to the callback on the main thread.
 */
public class SummonerByIdTask extends AsyncTask<String, Void, Summoner> {

    private Context context;
    private Platform platform;
    private SummonerCallback callback;
    private SummonerLookup lookup;
    /**
     * Stays 200 unless a RiotApiException sets it to that exception's code, so callers can tell an
     * API error from success.
     */
    private int errorCode = 200;

    public SummonerByIdTask(Context context, Platform platform, SummonerCallback callback, SummonerLookup lookup) {
        this.context = context;
        this.platform = platform;
        this.callback = callback;
        this.lookup = lookup;
    }

    @Override
    protected Summoner doInBackground(String... params) {
        return fetchSummonerById(params);
    }

    protected Summoner fetchSummonerById(String... params) {
        Summoner summoner;
        try {
            // Only the first parameter is read as the summoner id.
            String summonerId = params[0];
            LolReadyUpApplication app = (LolReadyUpApplication) context.getApplicationContext();
            RiotApi api = app.getRiotApi();
            // With no RiotApi client the result is null while errorCode stays 200.
            if (api == null) {
                return null;
            }
            Platform platform = RegionHelper.getPlatformFromRegion(this.platform);

            summoner = api.getSummoner(platform, summonerId);
        } catch (RiotApiException e) {
            e.printStackTrace();
            // The failure becomes a null summoner plus the API's error code, so the callback
            // reports it rather than an exception.
            errorCode = e.getErrorCode();
            summoner = null;
        }
        return summoner;
    }

    @Override
    protected void onPostExecute(Summoner summoner) {
        deliverResult(summoner);
    }

    protected void deliverResult(Summoner summoner) {
        callback.onSummonerLoaded(summoner, lookup, errorCode);
    }
}
