/*
 * Shows one item's details and lets the user drill into further items. Each selection replaces the
 * fragment and pushes a back-stack entry, and the up button pops those entries before it finishes
 * the activity.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

public class ItemDetailsActivity extends BaseActivity implements ItemDetailsFragment.ItemSelectionListener {
    /**
     * Holds the id from the launching intent; onItemSelected's parameter shadows it, so later
     * selections do not change this field.
     */
    private long itemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting)
            return;

        setContentView(R.layout.activity_single_content);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // getExtras() must be non-null; a missing key gives 0.
        itemId = getIntent().getExtras().getLong("item_id_argument");

        if (savedInstanceState == null) {
            ItemDetailsFragment detailsFragment = ItemDetailsFragment.newInstance(itemId);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.content_layout, detailsFragment);
            trans.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
                // When popBackStackImmediate() returns true, home stays in this activity; it finishes only
                // otherwise.
                if (getSupportFragmentManager().popBackStackImmediate())
                    return true;

                finish();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(long itemId) {

        ItemDetailsFragment detailsFragment = ItemDetailsFragment.newInstance(itemId);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_layout, detailsFragment);
        // The back-stack entry is what lets up return to the previous item: after opening A, then
        // B, then C, home pops to B, then to A, and a third press finishes.
        trans.addToBackStack(null);
        trans.commit();
    }
}
