/*
 * Fetches one match and its timeline by match ID. It retries up to five times while the API
 * answers 429, pausing half a second between tries, and stops at the first other failure. The last
 * status code is kept in a field, so delivery on the main thread sends either the match or that
 * code to the MatchCallback.
 */
package com.sytetor.lolreadyup.data.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.data.dto.RegionHelper;

import net.rithms.riot.api.RiotApi;
import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.constant.Platform;

/**
 * Fetches match data from the API
 */
public class MatchTask extends AsyncTask<Long, Void, Match> {
    private int lastStatusCode;
    private MatchCallback callback;
    private Context context;
    private Platform platform;

    public MatchTask(Context context, Platform platform, MatchCallback callback) {
        super();
        this.context = context;
        this.platform = platform;
        this.callback = callback;
        // Starting at 200 means a null API client, or a null match with no exception, ends as
        // onError(200), because delivery also needs a non-null match.
        this.lastStatusCode = 200;
    }

    @Override
    protected Match doInBackground(Long... matchId) {
        for (int i = 0; i < 5; i++) {
            try {
                long id = matchId[0];
                RiotApi api = ((LolReadyUpApplication) context.getApplicationContext()).getRiotApi();
                if (api == null) {
                    return null;
                }

                Match m = api.getMatch(RegionHelper.getPlatformFromRegion(platform), id);
                if (m != null) {
                    this.lastStatusCode = 200;

                    // Also request the match timeline
                    m.setTimeline(api.getTimelineByMatchId(RegionHelper.getPlatformFromRegion(platform), id));

                    return m;
                }

            } catch (RiotApiException e) {
                e.printStackTrace();
                this.lastStatusCode = e.getErrorCode();
            }

            // Retry
            if (this.lastStatusCode == 429) {
                try {
                    Log.w("LoLReadyUp", String.format("Rate limit error when fetching mask, attempt %d of %d", i + 1, 5));
                    // An interrupt only cuts the pause short, and the next attempt goes ahead.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            } else {
                // This was an actual error, not rate limiting, so stop trying
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Match match) {
        deliverMatch(match);
    }

    //
    // UTILITY
    //

    protected void deliverMatch(Match match) {
        if (this.lastStatusCode == 200 && match != null) {
            callback.onMatch(match);
        } else {
            callback.onError(this.lastStatusCode);
        }
    }

}
