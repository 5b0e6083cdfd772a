package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.ui.ChampionSearchAdapter;

import java.util.List;
import java.util.Locale;

/**
 *         Lists champions and lets users search them by name.
 *
 */
public class ChampionsActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    private SearchView searchView;
    private ChampionSearchAdapter suggestionAdapter;
    /**
     * "_id" must come first for the cursor adapter, and both suggestion handlers read the champion
     * ID from column 1.
     */
    private static String[] searchColumns = {"_id", "CHAMPION_ID", "CHAMPION_NAME"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content_no_ad);

        // Show the Up button in the action bar, and remove default title
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ChampionsFragment fragment = ChampionsFragment.newInstance();
        FragmentManager fragmentManager  = getSupportFragmentManager();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_layout, fragment, "champions_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                // Do nothing, search widget handles action
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_champions, menu);

        // Get the search manager and attaches listener and adapter to search view
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Starts with no cursor; filterChampions supplies one on each query change.
        suggestionAdapter = new ChampionSearchAdapter(this, R.layout.view_search_result_row, null, searchColumns, null, -1000);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning true marks the event handled, so the search view does not act on it itself.
     */
    @Override
    public boolean onSuggestionSelect(int position) {
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        // Column 1 holds the ID added in filterChampions; a non-numeric value would make parseInt
        // throw.
        Integer championId = Integer.parseInt(cursor.getString(1));
        searchView.clearFocus();

        // Opens champion details activity
        Intent intent = new Intent(this, ChampionDetailsActivity.class);
        // Includes champion ID as parameter
        intent.putExtra("champion_id_argument", championId);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Opens champion details when result clicked
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        Integer championId = Integer.parseInt(cursor.getString(1));
        searchView.clearFocus();

        // Opens champion details activity
        Intent intent = new Intent(this, ChampionDetailsActivity.class);
        // Includes champion ID as parameter
        intent.putExtra("champion_id_argument", championId);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // On submit, filters suggestions with the submitted text
        filterChampions(s);

        // Tells search view it has been handled
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Updates table to present best matching champions
        filterChampions(s);

        // Tells search view it has been handled
        return true;
    }

    /*
    Updates filtered champion table with best matching champions given search term
     */
    private void filterChampions(String term) {
        // Matching is a case-insensitive substring test; an empty term matches every champion that
        // has a name.
        term = term.toLowerCase(Locale.getDefault());
        ChampionData championData = ((LolReadyUpApplication)getApplicationContext()).getGameData().getChampionData();
        List<Integer> championsList = championData.getChampionIds();
        MatrixCursor matrixCursor = new MatrixCursor(searchColumns);
        // "_id" counts matching rows only, so three matches get 0, 1 and 2 in list order.
        int index = 0;
        for (Integer championId : championsList) {
            String championName = championData.getChampionName(championId);
            // Champions without a name never appear in the suggestions.
            if (championName != null && championName.toLowerCase(Locale.getDefault()).contains(term)) {
                MatrixCursor.RowBuilder row = matrixCursor.newRow();
                row.add(index);
                index++;
                row.add(championId);
                row.add(championName);
            }
        }

        // Update adapter for autocomplete suggestions
        suggestionAdapter.changeCursor(matrixCursor);
    }
}
