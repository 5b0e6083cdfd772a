/*
 * Hosts a RealtimeDetailsFragment for one summoner in a live game. onCreate reads the summoner
 * data, context id, current game info, champion and spell ids, and the current summoner id from
 * the intent extras, builds the fragment from them, and adds it on a fresh start. Up finishes the
 * activity.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.sytetor.lolreadyup.data.SummonerCachedData;

import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameInfo;

public class RealTimeDetailsActivity extends BaseActivity {
    private CurrentGameInfo currentGameInfo;
    private SummonerCachedData summonerData;
    private String contextId;
    private int championId;
    private int spell1Id;
    private int spell2Id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When BaseActivity has flagged a redirect, no layout or fragment is set up.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // getExtras is dereferenced directly, so the launching intent must carry extras. getInt
        // returns 0 for any id key that is absent.
        summonerData =
                (SummonerCachedData)getIntent().getExtras().getSerializable("summoner_id_argument");
        contextId = getIntent().getExtras().getString("summoner_context_id_argument");
        currentGameInfo =
                (CurrentGameInfo)getIntent().getExtras().getSerializable("current_game_info_argument");
        championId = getIntent().getExtras().getInt("champion_id_argument");
        spell1Id = getIntent().getExtras().getInt("summoner_spell_1_id_argument");
        spell2Id = getIntent().getExtras().getInt("summoner_spell_2_id_argument");

        final String currentSummonerId = getIntent().getExtras().getString("current_summoner_id_argument");

        // The fragment is built on every creation. After recreation it is simply not added,
        // because the restored instance is used instead.
        RealtimeDetailsFragment fragment = RealtimeDetailsFragment.newInstance(summonerData, contextId,
                currentSummonerId, currentGameInfo, championId, spell1Id, spell2Id);
        // Tagged "match_details_fragment" so it can be found again by that tag.
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, "match_details_fragment").commit();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes this activity rather than navigating to a declared parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
