/*
 * Shows one build in a BuildDetailsFragment built from intent extras, and routes action-bar items
 * and dialog button clicks either to that fragment or to the app's user data. The
 * allow_delete_argument extra picks the mode: when set, the menu offers removal and an OK result
 * for request code 1000 replaces the build shown; otherwise the menu offers adding. The fragment
 * is looked up again by the tag "build_details_fragment", so that tag must match wherever the
 * fragment is added or found. Confirming removal deletes the build and shows a success dialog, and
 * that dialog's button finishes the activity.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.util.ShareUtils;

import java.util.ArrayList;

import net.rithms.riot.api.endpoints.match.dto.Match;

/**
 *         This activity shows a build's details and lets users add, remove or share it.
 *
 */
public class BuildDetailsActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    private Build build;
    /**
     * Read once from the extras in onCreate. It picks the menu resource and decides whether edit
     * results are applied.
     */
    private boolean allowDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the base activity is redirecting, setup stops here, so no layout, fields or
        // fragment exist for this instance.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        // Show the Up button in the action bar, and remove default title
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Retrieves argument
        build = (Build) getIntent().getExtras().getSerializable("build_argument");
        // Both stay null when their extras are absent, and the fragment then receives nulls.
        Match details = null;
        ArrayList participants = null;
        if (getIntent().hasExtra("match_details_argument")) {
            details = (Match) getIntent().getExtras().getSerializable("match_details_argument");
        }
        if (getIntent().hasExtra("match_players_argument")) {
            participants = (ArrayList) getIntent().getExtras().getSerializable("match_players_argument");
        }
        // Missing extra means false, so the add menu is shown and edit results are ignored.
        allowDelete = getIntent().getExtras().getBoolean("allow_delete_argument", false);

        // Built on every creation, but it is used only when it is added below on a fresh start.
        BuildDetailsFragment fragment = BuildDetailsFragment.newInstance(build, details, participants);
        FragmentManager fragmentManager  = getSupportFragmentManager();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_layout, fragment, "build_details_fragment").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returned when build changes
        if (requestCode == 1000) {
            // A cancelled result, or a build that cannot be deleted, leaves the shown build
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (allowDelete) {
                    BuildDetailsFragment details = (BuildDetailsFragment) getSupportFragmentManager().findFragmentByTag("build_details_fragment");
                    if (details != null) {
                        if (data.hasExtra("build_argument")) {
                            // Replacing the field also means a later removal deletes the edited
                            // build, not the one from the intent.
                            build = (Build) data.getExtras().getSerializable("build_argument");
                            details.updateBuild(build);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        if (allowDelete) {
            menuInflater.inflate(R.menu.menu_build_details_del, menu);
        }
        else {
            menuInflater.inflate(R.menu.menu_build_details_add, menu);
        }

        // The menu is inflated once in onCreateOptionsMenu, so allowDelete must already be read by
        // then.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BuildDetailsFragment fragment = (BuildDetailsFragment) getSupportFragmentManager().findFragmentByTag("build_details_fragment");
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                if (fragment != null) {
                    fragment.showAddBuildDialog();
                }
                break;
            case R.id.action_del:
                if (fragment != null) {
                    fragment.showRemoveBuildDialog();
                }
                break;
            case R.id.action_share:
                View shareView = findViewById(R.id.match_summoner_details_layout);
                // A missing view or one with height 0 is not laid out yet, so nothing is shared or
                // tracked.
                if (shareView != null && shareView.getHeight() > 0) {
                    ShareUtils.shareWithWatermark(shareView, getString(R.string.share_watermark));
                    AnalyticsTracker.trackEvent(this, "user_action", "share", "build");
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the item as handled for every case above except the default.
        return true;
    }

    @Override
    public void onButtonClick(String callId, GenericFragmentDialog.GenericFragmentDialogButton which) {
        // callId is the tag the dialog was shown with, so these strings must match the tags used
        // in show().
        if (callId.equals("remove_build_confirmation_dialog")) {
            if (which == GenericFragmentDialog.GenericFragmentDialogButton.POSITIVE_BUTTON) {
                // Remove build
                LolReadyUpApplication app = (LolReadyUpApplication)getApplication();
                // Removes this.build, which onActivityResult may have replaced with an edited
                // copy.
                app.getGameData().getUserData().removeBuild(this.build);

                // Show resulting success dialog
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(
                        this,
                        GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleRes(R.string.build_removed);
                builder.setMessageRes(R.string.build_removed_successfully);
                builder.setNeutralButton(getString(R.string.ok));
                GenericFragmentDialog dialog = builder.build();
                // This tag comes back as callId when the user presses OK, which then finishes the
                // activity.
                dialog.show(getSupportFragmentManager(), "remove_build_success_dialog");
            }

            // Close confirmation dialog
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)getSupportFragmentManager().findFragmentByTag(callId);
            // The confirmation dialog is dismissed for both buttons, not only after a removal.
            dialog.dismiss();
        }
        else if (callId.equals("remove_build_success_dialog")) {
            finish();
        }
        else if (callId.equals("summoner_fetch_error_argument")) {
            finish();
        }
        else if (callId.equals("error_dialog")) {
            BuildDetailsFragment fragment = (BuildDetailsFragment) getSupportFragmentManager().findFragmentByTag("build_details_fragment");
            // Pressing the error dialog's button retries fetching the match details.
            fragment.fetchMatchDetails();
        }
    }
}
