/*
 * Hosts the feedback screen in the single-content layout and finishes itself when the user leaves
 * it. onCreate adds a FeedbackFragment on a fresh start. Dialogs report their buttons to
 * onButtonClick, which dismisses the dialog found by its tag, whichever dialog it is. Only the tag
 * "rating_dialog" leads further: the store is opened and then the activity finishes.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

/**
 * Hosts FeedbackFragment and answers its rating dialog: Yes opens the app's page in the store,
 * so the user can rate the app there.
 */
public class FeedbackActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has set redirecting, stop here so no layout or fragment is created.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        // getActionBar is the platform action bar and is null under a theme that has none, so both
        // settings are guarded.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is created even when the activity is restored, but in that case it is never
        // added.
        FeedbackFragment fragment = FeedbackFragment.newInstance();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, "feedback_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        // Other menu items go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonClick(String tag, GenericFragmentDialog.GenericFragmentDialogButton button) {
        // A dialog with any tag is dismissed here if it is still attached; the tag is the one the
        // dialog was shown with.
        GenericFragmentDialog dialog = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }

        // The rating dialog comes after the feedback was sent, so the screen is done.
        if ("rating_dialog".equals(tag)) {
            if (button == GenericFragmentDialog.GenericFragmentDialogButton.POSITIVE_BUTTON) {
                // The market scheme is handled by a store app. Adding this app's package name
                // makes the store open this app's page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device; there is nowhere to rate
                }
            }
            // finish runs for every button, and for Yes it runs after the store activity has been
            // started.
            finish();
        }
    }
}
