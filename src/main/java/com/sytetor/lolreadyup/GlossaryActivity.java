/*
 * Hosts the glossary screen: on a fresh start it adds a GlossaryFragment to the single-content
 * layout, and the Up button simply finishes the activity.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts GlossaryFragment, the glossary search.
 */
public class GlossaryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has set redirecting, stop here so no layout or fragment is created.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Created on every onCreate, but added only when savedInstanceState is null.
        GlossaryFragment fragment = GlossaryFragment.newInstance();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, "glossary_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up just closes this activity and returns to the one below it; no parent activity
                // is started.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
