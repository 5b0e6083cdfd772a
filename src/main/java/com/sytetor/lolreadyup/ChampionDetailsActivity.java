package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

/**
 *         Shows a champion's overview, abilities and lore in tabs.
 *
 */
public class ChampionDetailsActivity extends BaseActivity implements ActionBar.TabListener {

    private ChampionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Stays 0 until read from the intent.
     */
    private int championId = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_content);

        // Show the Up button in the action bar, and remove default title
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        }

        // Retrieves champion ID parameter from intent
        // Creates view pager and adapter with all its fragments
        championId = getIntent().getExtras().getInt("champion_id_argument");
        pagerAdapter = new ChampionPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the selected tab in step with swipes; onTabSelected does the reverse, so tab and
        // page indexes must match.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (actionBar != null) actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; actionBar != null && i < pagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // listener for when this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this),
                    i==0);  // Sets first page as the displayed page
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    public class ChampionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ChampionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // 0 overview, 1 abilities, 2 lore; any other index falls back to the overview. Keep
            // this order equal to getPageTitle.
            switch (position) {
                case 1:
                    return ChampionAbilitiesFragment.newInstance(championId);
                case 2:
                    return ChampionLoreFragment.newInstance(championId);
                default:
                    return ChampionOverviewFragment.newInstance(championId);
            }
        }

        @Override
        public int getCount() {
            // Tabs are created from this count, so it must equal the pages handled in getItem and
            // getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Titles are uppercased with the device locale.
            final Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.overview_tab).toUpperCase(l);
                case 1:
                    return getString(R.string.abilities_tab).toUpperCase(l);
                case 2:
                    return getString(R.string.lore_tab).toUpperCase(l);
            }

            // Positions outside 0 to 2 have no title.
            return null;
        }
    }

}
