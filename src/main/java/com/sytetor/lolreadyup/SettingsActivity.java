/*
 * Hosts the SettingsFragment and relays the answers from its region and language confirmation
 * dialogs back to it. onCreate adds the fragment under a fixed tag on a fresh start. onButtonClick
 * looks up both the dialog and the fragment by tag, passes whether the positive button was
 * pressed, and then dismisses the dialog.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

public class SettingsActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When BaseActivity has flagged a redirect, no layout or fragment is set up.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content_no_ad);

        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SettingsFragment fragment = SettingsFragment.newInstance();
        // onButtonClick finds the fragment again by the tag "settings_fragment", so the two must
        // match.
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, "settings_fragment").commit();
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

    @Override
    public void onButtonClick(String tag,
            GenericFragmentDialog.GenericFragmentDialogButton buttonClicked) {
        // Only the two known dialog tags are handled, and clicks from any other dialog are
        // ignored.
        if ("change_region_dialog_tag".equals(tag)) {
            // The dialog is looked up by the same tag used to route the click, so the tag it was
            // shown under must match this string.
            GenericFragmentDialog frag = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag("change_region_dialog_tag");

            switch (tag) {
                case "change_region_dialog_tag": {
                    // Pressing the positive button passes true. Any other button passes false to
                    // the fragment.
                    SettingsFragment settingsFrag = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings_fragment");
                    settingsFrag.onRegionChangeResult(
                            buttonClicked == GenericFragmentDialog.GenericFragmentDialogButton.POSITIVE_BUTTON);

                    break;
                }
            }

            // Dismiss the dialog
            frag.dismiss();
        } else if ("change_language_dialog_tag".equals(tag)) {
            // Uses the same flow as the region dialog, but relays to onLanguageChangeResult.
            GenericFragmentDialog frag =
                    (GenericFragmentDialog)getSupportFragmentManager().findFragmentByTag("change_language_dialog_tag");

            switch(tag) {
                case "change_language_dialog_tag": {
                    // Found by the tag given in onCreate, so both the fragment and the dialog must
                    // be present in the fragment manager when the click arrives.
                    SettingsFragment settingsFrag = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("settings_fragment");
                    settingsFrag.onLanguageChangeResult(
                            buttonClicked == GenericFragmentDialog.GenericFragmentDialogButton.POSITIVE_BUTTON);

                    break;
                }
            }

            // Dismiss the dialog
            frag.dismiss();
        }
    }
}
