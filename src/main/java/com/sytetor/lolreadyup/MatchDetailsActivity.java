package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

import java.util.ArrayList;

/**
 * Shows a single MatchDetailsFragment for the match id passed in the intent.
 */
public class MatchDetailsActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports a redirect, stop before inflating the layout.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hide the action bar title
            actionBar.setDisplayShowTitleEnabled(false);

            // Enable the action bar back button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Pull in the argument for the match details
        ArrayList players = null;
        // Extras must be present. A missing match id reads as 0, and players stays null when not
        // passed.
        long matchId = getIntent().getExtras().getLong("match_id_argument");
        if (getIntent().hasExtra("match_players_argument")) {
            players = (ArrayList) getIntent().getExtras().getSerializable("match_players_argument");
        }

        MatchDetailsFragment matchDetailsFragment = MatchDetailsFragment.newInstance(matchId, players);

        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, matchDetailsFragment, "match_details_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Exit the window on the up button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onButtonClick(String fragmentTag, GenericFragmentDialog.GenericFragmentDialogButton button) {
        // Try to get the fragment from the fragment manager
        GenericFragmentDialog dialog = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (dialog != null) {
            // Handle close of this item
            dialog.dismiss();
        }

        // Only a dialog with this tag closes the activity; other tags are only closed.
        if (fragmentTag.equals("match_id_argument")) {
            // Close the activity
            MatchDetailsActivity.this.finish();
        }
    }

}
