/*
 * Hosts three tabbed pages for one summoner: matches at position 0, stats at 1 (shown first) and
 * realtime at 2. Summoner loads go through the SummonerRepository with summonerFetchListener,
 * which wraps each result in message 10 or 11 and sends it to ContentHandler. The handler is
 * resumed in onResume and paused in onPause, and it marks every message for queuing before it
 * calls back onSummonerFetched or onSummonerFetchError. Pages are found by the tag form built in
 * fragmentTag and fed through SummonerAwareFragment.setSummoner. The menu kept from
 * onCreateOptionsMenu lets page changes switch between the refresh and bookmark groups.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;

import java.util.List;
import java.util.Locale;

/**
 *         Shows a summoner's matches, stats and realtime data in tabs.
 *
 */
public class ContentActivity extends BaseActivity implements ActionBar.TabListener, SummonerAwareFragment.SummonerAware {
    private ContentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Empty until onCreate reads the extra. It is the key for every repository lookup and the
     * argument for each page.
     */
    private String summonerId = "";
    /**
     * Null until onCreateOptionsMenu runs; the page listener checks for null before it toggles
     * groups.
     */
    private Menu menu;
    /**
     * Lives as long as the activity. Its target is set in onResume and cleared in onDestroy.
     */
    private ContentHandler handler = new ContentHandler();

    /**
     * A static nested class holds no implicit reference to the activity; the only link is the
     * field set by setActivity.
     */
    private static class ContentHandler extends PausableMessageHandler {
        protected ContentActivity activity;

            final void setActivity(ContentActivity target) {
                activity = target;
            }

            @Override
            protected void handleQueued(Message msg) {
                // Message 10 carries a serialized SummonerCachedData, and 11 carries an int
                // status; any other code is ignored.
                switch (msg.what) {
                    case 10: {
                        final SummonerCachedData summoner = (SummonerCachedData) msg.getData().getSerializable("cached_summoner_argument");
                        activity.onSummonerFetched(summoner);
                        break;
                    }
                    case 11:
                        final int error = msg.getData().getInt("summoner_fetch_error_argument");
                        activity.onSummonerFetchError(error);
                        break;
                }
            }

            @Override
            protected boolean shouldQueue(Message msg) {
                // Every message is marked for queuing, whatever its code.
                return true;
            }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting) {
            return;
        }

        // Same layout as the champion screen, which supplies the pager with id R.id.pager.
        setContentView(R.layout.activity_content);

        // Show the Up button in the action bar, and remove default title
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        }

        // Retrieves summoner ID parameter from intent
        // Creates view pager and adapter with all its fragments
        summonerId = getIntent().getExtras().getString("summoner_id_argument");
        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the action-bar tab, the menu groups and the analytics in step with swipes between
        // pages.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (actionBar != null) actionBar.setSelectedNavigationItem(position);

                // Tracks screen changes
                int currentIndex = viewPager.getCurrentItem();
                // Null when the pager has not created this page yet, so both uses below check for
                // null first.
                final SummonerAwareFragment fragment = (SummonerAwareFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), currentIndex));

                // Changes action bar button if necessary
                if (position == 0) {
                    if (menu != null) {
                        menu.setGroupVisible(R.id.refresh_menu_group, true);
                        menu.setGroupVisible(R.id.bookmark_menu_group, false);
                    }
                }
                else if (position == 1){
                    if (menu != null) {
                        menu.setGroupVisible(R.id.refresh_menu_group, false);
                        menu.setGroupVisible(R.id.bookmark_menu_group, true);
                    }
                }
                else if (position == 2) {
                    if (menu != null) {
                        menu.setGroupVisible(R.id.refresh_menu_group, true);
                        menu.setGroupVisible(R.id.bookmark_menu_group, false);
                    }
                    if (fragment != null) {
                        // Passing null is the same call refreshSummoner makes for this page, so
                        // opening the tab reloads realtime data.
                        fragment.setSummoner(null);
                    }
                }

                // Sends tracking information
                if (fragment != null) {
                    // The screen name is the fragment's class name, for example the realtime
                    // page's class for position 2.
                    AnalyticsTracker.trackScreen(ContentActivity.this, fragment.getClass().getName());
                }
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; actionBar != null && i < pagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // listener for when a tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this),
                    i==1);  // Sets second page as the displayed page
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The target is set before resuming, because handleQueued calls methods on the activity
        // field.
        handler.setActivity(this);
        handler.resume();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, so messages arriving from here on are held back by the
        // handler.
        handler.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared so the static handler keeps no reference to a destroyed activity.
        handler.setActivity(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the menu to allow further modifications on it
        this.menu = menu;

        // The inflated menu holds both the refresh and the bookmark groups that the page listener
        // toggles.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_activity_content, menu);

        // Sets bookmark icon depending on whether summoner in favorites or not
        MenuItem bookmarkMenuItem = menu.findItem(R.id.action_favorite);
        SummonerRepository repository = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
        SummonerCachedData cachedData = repository.getSummoner(summonerId);
        String currentSummonerId = repository.getCurrentSummonerId();
        // Checked when the summoner is a favorite or is the current summoner. cachedData may be
        // null here, since the summoner may not be cached yet.
        bookmarkMenuItem.setChecked(repository.isFavorite(cachedData) || summonerId.equals(currentSummonerId));
        if (bookmarkMenuItem.isChecked()) {
            bookmarkMenuItem.setIcon(getResources().getDrawable(R.drawable.favorite_on_white));
        }
        else {
            bookmarkMenuItem.setIcon(getResources().getDrawable(R.drawable.favorite_off_white));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Whether page to handle action is visible or not is properly handled in tab selection
            // listener.
            case android.R.id.home:
                // Only finishes current activity if the fragment manager did not handle it
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    // Reached when the back stack was empty, so Up leaves the screen.
                    finish();
                }
                break;
            case R.id.action_refresh:
                // A hard refresh always loads from the repository and ignores any cached copy.
                refreshSummoner(true);
                break;
            case R.id.action_favorite:
                // The check state flips first; the repository and the icon change only after the
                // guard below.
                item.setChecked(!item.isChecked());

                final SummonerRepository repository = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
                SummonerCachedData cachedData = repository.getSummoner(summonerId);
                String currentSummonerId = repository.getCurrentSummonerId();
                // The current summoner is never added to or removed from the favorites, nor is a
                // summoner whose data has not arrived.
                if (cachedData == null || cachedData.getId().equals(currentSummonerId)) {
                    break;
                }

                // After the flip, checked means the user just turned the bookmark on.
                if (item.isChecked()) {
                    repository.addFavorite(cachedData);
                    item.setIcon(getResources().getDrawable(R.drawable.favorite_on_white));
                }
                else {
                    repository.removeFavorite(cachedData);
                    item.setIcon(getResources().getDrawable(R.drawable.favorite_off_white));
                }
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

    /**
     * Updates the visible page. The realtime page (2) is reset with null; any other page gets a
     * progress dialog and then either a repository load or cached data. Example: stats page,
     * hardRefresh false and a cached summoner, so setSummoner receives the cache right away; with
     * hardRefresh true it loads instead.
     */
    private void refreshSummoner(boolean hardRefresh) {
        int currentIndex = viewPager.getCurrentItem();
        final SummonerAwareFragment fragment = (SummonerAwareFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), currentIndex));
        if (fragment != null) {
            // Updates fragment
            switch (currentIndex) {
                // The realtime page fetches on its own, so no progress dialog is shown for it.
                case 2:
                    fragment.setSummoner(null);
                    break;
                default:
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(
                            this,
                            GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                    builder.setMessageRes(R.string.dialog_updating_summoner);
                    builder.setProgressBar(true, true);
                    // onSummonerFetched and onSummonerFetchError both dismiss the dialog by this
                    // same tag.
                    builder.build().show(getSupportFragmentManager(), "summoner_fetch_progress_dialog");
                    final SummonerRepository repository = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
                    SummonerCachedData cachedData = repository.getSummoner(summonerId);
                    if (hardRefresh || cachedData == null) {
                        // The result comes back through summonerFetchListener and then the
                        // handler, not through a return value.
                        repository.loadSummonerById(summonerId, summonerFetchListener);
                    }
                    else {
                        fragment.setSummoner(cachedData);
                    }
                    break;
            }
        }
    }

    /**
     * Returns whatever the repository holds for summonerId; nothing is fetched here.
     */
    @Override
    public SummonerCachedData getSummoner() {
        final SummonerRepository repository = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
        return repository.getSummoner(summonerId);
    }

    /**
     * Maps positions to pages: 0 gives matches, 2 gives realtime, and any other position gives
     * stats.
     */
    public class ContentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return MatchHistoryFragment.newInstance(summonerId);
                case 2:
                    return RealtimeFragment.newInstance(summonerId);
                default:
                    return SummonerStatsFragment.newInstance(summonerId);
            }
        }

        @Override
        public int getCount() {
            // Three pages; this count also sets how many tabs onCreate adds.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            final Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.matches_tab).toUpperCase(l);
                case 1:
                    return getString(R.string.stats_tab).toUpperCase(l);
                case 2:
                    return getString(R.string.realtime_tab).toUpperCase(l);
            }

            // Positions outside 0 to 2 have no title.
            return null;
        }
    }

    /*
    Builds fragment tag to manually retrieve a specific page.
     */
    private static String fragmentTag(int viewPagerId, int page)
    {
        // Example: pager id 123 and page 1 give "android:switcher:123:1", the tag
        // FragmentPagerAdapter assigns when its item ids are the positions.
        return "android:switcher:" + viewPagerId + ":" + page;
    }

    /**
     * Reached through message 10. The progress dialog is closed before the page is updated.
     */
    public void onSummonerFetched(SummonerCachedData data)
    {
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        int currentIndex = viewPager.getCurrentItem();
        // Only updates visible page
        final SummonerAwareFragment fragment = (SummonerAwareFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), currentIndex));
        // Only the visible page gets the data; with no page or null data, the cache is left
        // unchanged.
        if (fragment != null && data != null) {
            SummonerRepository repository = ((LolReadyUpApplication) getApplication()).getGameData().getSummonerRepository();
            // Cached first, so getSummoner and later soft refreshes see the new data.
            repository.cacheSummoner(data);
            fragment.setSummoner(data);
        }
    }

    /**
     * Reached through message 11. Every branch shows its dialog under the tag "error_dialog".
     */
    public void onSummonerFetchError(int error)
    {
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        GenericFragmentDialog dialog;

        // Example: status 503 or 500 shows the server-side message, 499 the aborted-connection
        // message, and any other status, such as 404, the not-found message.
        switch (error) {
            case 499:
                // Connection aborted
                dialog = GenericFragmentDialog.newErrorDialog(this, R.string.connection_error_abort);
                dialog.show(getSupportFragmentManager(), "error_dialog");
                break;
            case 503:
            case 500:
                // Server error on Riot side, show specific error message to user
                dialog = GenericFragmentDialog.newErrorDialogFromResId(this, R.string.riot_side_server_error);
                dialog.show(getSupportFragmentManager(), "error_dialog");
                break;
            default:
                // Other errors
                dialog = GenericFragmentDialog.newErrorDialog(this, R.string.dialog_summoner_not_found);
                dialog.show(getSupportFragmentManager(), "error_dialog");
                break;
        }
    }

    /**
     * Results are wrapped in messages rather than handled here, so they reach the activity only
     * through the pausable handler.
     */
    private SummonerListener summonerFetchListener = new SummonerListener() {
        @Override
        public void onSummonerFetched(SummonerCachedData data) {
            // The what codes 10 and 11 must match the cases in handleQueued.
            Message message = new Message();
            message.what = 10;
            Bundle args = new Bundle();
            args.putSerializable("cached_summoner_argument", data);
            message.setData(args);
            handler.sendMessage(message);
        }

        @Override
        public void onSummonerFetchError(int status) {
            Message message = new Message();
            message.what = 11;
            Bundle args = new Bundle();
            args.putInt("summoner_fetch_error_argument", status);
            message.setData(args);
            handler.sendMessage(message);
        }

        // Batch loads are never requested by this activity, so nothing is done here.
        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) {
            // Not used
        }
    };
}
