/*
 * Shows a rune setup as two swipeable pages, one per rune path, kept in step with two action bar
 * tabs. onCreate reads the perk ids and the primary and secondary path ids from the intent, and
 * partitionRunes splits the perks into the two lists that the pager fragments receive. If either
 * path id has no known path, a non-cancelable dialog is shown, and its button finishes the
 * activity through onButtonClick. Tab selection moves the pager, and a page change selects the
 * matching tab.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

import java.util.ArrayList;
import java.util.Locale;

import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRunePath;

public class RunesReforgedActivity extends BaseActivity implements ActionBar.TabListener,
        GenericFragmentDialog.GenericFragmentDialogListener {
    private RunePagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Path ids from the intent extras. getLong yields 0 when a key is absent.
     */
    private long primaryPerkId;
    private long secondaryPerkId;

    /**
     * Read by the inner adapter when it creates the two PerkTreeFragment pages.
     */
    private ArrayList<Long> primaryPerks;
    private ArrayList<Long> secondaryPerks;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_content);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        final ArrayList<Long> perkIds =
                (ArrayList<Long>)getIntent().getExtras().getSerializable("perk_ids_argument");

        // Both lists are filled by partitionRunes below, then handed to the two page fragments.
        primaryPerks = new ArrayList<>();
        secondaryPerks = new ArrayList<>();

        primaryPerkId = getIntent().getExtras().getLong("primary_perk_id_argument");
        secondaryPerkId = getIntent().getExtras().getLong("secondary_perk_id_argument");

        // Both paths must resolve. If either lookup returns null, the dialog is shown, but setup
        // still continues, so the pages are built behind it and titled with empty strings.
        if (((LolReadyUpApplication)getApplication()).getGameData().getRuneData().getRunePath(primaryPerkId) == null
                || ((LolReadyUpApplication)getApplication()).getGameData().getRuneData().getRunePath(secondaryPerkId) == null) {
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(
                    this, GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);

            builder.setTitleRes(R.string.old_rune_title);
            builder.setMessageRes(R.string.old_rune_msg);
            builder.setNeutralButton(getString(R.string.ok));
            // Non-cancelable, so the only way out is the button, which routes to onButtonClick and
            // finishes the activity.
            builder.setCancelable(false);

            builder.build().show(getSupportFragmentManager(), "unsupported_perks_dialog");
        }

        ((LolReadyUpApplication)getApplication()).getGameData().getRuneData().partitionRunes(
                perkIds, primaryPerkId, primaryPerks, secondaryPerks);

        // Create the adapter that will return a fragment for each of the two rune paths.
        pagerAdapter = new RunePagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps the tabs in step with swipes, while onTabSelected does the reverse.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Adds one tab per page, two in total.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this),
                    i == 0); // Only the first tab starts selected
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab positions match pager positions because the tabs were added in adapter order.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onButtonClick(String tag, GenericFragmentDialog.GenericFragmentDialogButton buttonClicked) {
        switch (tag) {
            case "unsupported_perks_dialog":
                finish();
                break;
        }
    }

    /**
     * An inner, non-static class so it can read the activity's path ids and perk lists.
     */
    public class RunePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public RunePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the primary path. Every other position is the secondary path.
            if (position == 0) {
                return PerkTreeFragment.newInstance(true, primaryPerkId, primaryPerks);
            } else {
                return PerkTreeFragment.newInstance(false, secondaryPerkId, secondaryPerks);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();

            switch (position) {
                case 0: {
                    ReforgedRunePath path = ((LolReadyUpApplication)getApplication()).getGameData().getRuneData().getRunePath(primaryPerkId);

                    // Falls back to an empty title when the path is unknown, which is the case the
                    // old-rune dialog reports.
                    return (path != null ? path.getName().toUpperCase(l) : "");
                }
                case 1: {
                    ReforgedRunePath path = ((LolReadyUpApplication)getApplication()).getGameData().getRuneData().getRunePath(secondaryPerkId);

                    return (path != null ? path.getName().toUpperCase(l) : "");
                }

                default:
                    break;
            }

            // Reached only for positions other than 0 and 1.
            return null;
        }
    }
}
