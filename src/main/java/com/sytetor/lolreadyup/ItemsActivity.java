/*
 * Lists items with two ways to narrow them: a right-side sliding menu of tag checkboxes whose
 * checked tags go to the items fragment, and a search view whose suggestions come from a substring
 * match over the application's item list. A hint popup pointing at the filter appears until it has
 * once been shown. onCreate fills slidingMenu and filterLabels, which the checkbox listener reads;
 * onCreateOptionsMenu sets searchView and suggestionsAdapter, which the search callbacks use.
 * Choosing a suggestion opens ItemDetailsActivity with that row's item id.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytetor.lolreadyup.data.SettingsPrefs;
import com.sytetor.lolreadyup.ui.ChampionSearchAdapter2;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.api.endpoints.static_data.dto.Item;

public class ItemsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener {

    private SlidingMenu slidingMenu;
    private SearchView searchView;
    private ChampionSearchAdapter2 suggestionsAdapter;

    /**
     * Suggestion cursor layout: _ID is a running row number, ITEM_ID is the item id, read back by
     * column index 1 in the suggestion callbacks, and ITEM_NAME is the display name.
     */
    private static String[] itemColumns = {
            BaseColumns._ID,
            "ITEM_ID",
            "ITEM_NAME"};

    /**
     * Maps checkbox view ids in the sliding menu to the tag names sent to the items fragment;
     * filled in onCreate.
     */
    private SparseArray<String> filterLabels = new SparseArray<>();

    private CompoundButton.OnCheckedChangeListener filterCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The whole list of checked tags is rebuilt on every change rather than just adding or
            // removing the toggled one, so it always matches the checkbox states, in ascending
            // view-id order. With Armor and Mana checked, unchecking Mana sends just Armor.
            List<String> activeFilters = new ArrayList<>();
            String filter;
            for (int i = 0; i < filterLabels.size(); i++) {
                int key = filterLabels.keyAt(i);
                CheckBox checkbox = (CheckBox)slidingMenu.findViewById(key);
                if (checkbox.isChecked()) {
                    filter = filterLabels.get(key);
                    activeFilters.add(filter);
                }
            }

            // Relies on the "items_fragment" tag given in onCreate; the instance created there is
            // not kept in a field, and after recreation the attached fragment is a restored one.
            ItemsFragment itemsFragment = (ItemsFragment)getSupportFragmentManager().findFragmentByTag("items_fragment");
            itemsFragment.filterByTags(activeFilters);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting)
            return;

        setContentView(R.layout.activity_single_content_no_ad);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Set up items fragment
        ItemsFragment itemsFragment = ItemsFragment.newInstance();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, itemsFragment, "items_fragment").commit();
        }

        //Set up sliding menu for filters
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidthRes(R.dimen.items_menu_width);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The menu layout must be set before the findViewById lookups below, since the checkboxes
        // live in it.
        slidingMenu.setMenu(R.layout.menu_item_filter);

        //Add the filters
        filterLabels.put(R.id.laning_cb, "Lane");
        filterLabels.put(R.id.jungling_cb, "Jungle");
        filterLabels.put(R.id.health_cb, "Health");
        filterLabels.put(R.id.armor_cb, "Armor");
        filterLabels.put(R.id.magic_resist_cb, "SpellBlock");
        filterLabels.put(R.id.health_regen_cb, "HealthRegen");
        filterLabels.put(R.id.attack_damage_cb, "Damage");
        filterLabels.put(R.id.critical_strike_cb, "CriticalStrike");
        filterLabels.put(R.id.attack_speed_cb, "AttackSpeed");
        filterLabels.put(R.id.life_steal_cb, "LifeSteal");
        filterLabels.put(R.id.ability_power_cb, "SpellDamage");
        filterLabels.put(R.id.cooldown_reduction_cb, "CooldownReduction");
        filterLabels.put(R.id.mana_cb, "Mana");
        filterLabels.put(R.id.mana_regen_cb, "ManaRegen");
        filterLabels.put(R.id.boots_cb, "Boots");

        filterLabels.put(R.id.other_movement_items_cb, "NonbootsMovement");
        filterLabels.put(R.id.consumable_cb, "Consumable");
        filterLabels.put(R.id.gold_income_cb, "GoldPer");
        filterLabels.put(R.id.vision_cb, "Vision");
        filterLabels.put(R.id.trinket_cb, "Trinket");

        // Each id in filterLabels must exist in menu_item_filter; otherwise findViewById returns
        // null and setting the listener throws.
        for (int i = 0; i < filterLabels.size(); i++) {
            int key = filterLabels.keyAt(i);
            CheckBox checkbox = (CheckBox)slidingMenu.findViewById(key);
            checkbox.setOnCheckedChangeListener(filterCheckListener);
        }

        //Set up pop-up
        findViewById(R.id.content_layout).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This listener stays registered and runs on every layout pass, so only
                        // the preference check limits the hint to the time before showFilterPopup
                        // records it as shown.
                        if (SettingsPrefs.isFilterTrainingShown(ItemsActivity.this) == false)
                            showFilterPopup();
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_filter: {
                // Toggles the filter menu with animation; onBackPressed also closes it.
                slidingMenu.toggle(true);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_items, menu);

        SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));

        // The adapter starts with no cursor; updateSearchResults supplies one through changeCursor
        // on each query change or submit.
        suggestionsAdapter = new ChampionSearchAdapter2(this,
                R.layout.view_search_result_row, null,
                itemColumns, null, -1000);
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu and leaves the activity only when the menu is
        // already closed.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        // Column 1 is ITEM_ID, stored from item.getId() and read back as a string, so it is parsed
        // to a long before going into the extra that ItemDetailsActivity reads.
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
        Long itemId = Long.parseLong(cursor.getString(1));
        searchView.clearFocus();

        Intent detailsIntent = new Intent(this, ItemDetailsActivity.class);
        detailsIntent.putExtra("item_id_argument", itemId);
        startActivity(detailsIntent);

        return true;
    }

    @Override
    public boolean onSuggestionClick(int i) {
        // Same handling as onSuggestionSelect, so both a selected and a clicked suggestion open
        // the details screen.
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
        Long itemId = Long.parseLong(cursor.getString(1));
        searchView.clearFocus();

        Intent detailsIntent = new Intent(this, ItemDetailsActivity.class);
        detailsIntent.putExtra("item_id_argument", itemId);
        startActivity(detailsIntent);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        updateSearchResults(s);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        updateSearchResults(s);
        return true;
    }

    private void updateSearchResults(String searchTerm) {
        // The query and each name are lowercased with the same default locale, so matching ignores
        // case: "SHIELD" finds "Iron Shield". An empty query matches every item that has a name.
        searchTerm = searchTerm.toLowerCase(Locale.getDefault());

        List<Item> items;
        items = ((LolReadyUpApplication)getApplicationContext()).getGameData().getItemData().getAllItems();
        MatrixCursor searchItems = new MatrixCursor(itemColumns);

        int count = 0;
        for (Item item : items) {
            // Null entries and nameless items are skipped rather than shown as blank rows.
            if (item == null || item.getName() == null)
                continue;

            String localItemName = item.getName().toLowerCase(Locale.getDefault());
            if (localItemName.contains(searchTerm)) {
                MatrixCursor.RowBuilder row = searchItems.newRow();
                // count increments only for matching rows, so _ID values run 0, 1, 2 and on over
                // the results without gaps.
                row.add(count++);
                row.add(item.getId());
                row.add(item.getName());
            }
        }

        suggestionsAdapter.changeCursor(searchItems);
    }

    public void showFilterPopup() {
        // The popup size is given in dp and converted with the density: at density 2.0 it is 200
        // by 110 pixels.
        final float scale = getResources().getDisplayMetrics().density;
        View popupView;
        PopupWindow popupWindow;

        popupView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth((int) (100 * scale));
        popupWindow.setHeight((int) (55 * scale));
        popupWindow.setFocusable(true);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned once, so the click listener can capture it; a tap
                // anywhere on the hint closes it.
                popupWindow.dismiss();
            }
        });

        TextView textView = (TextView) popupView.findViewById(R.id.textview_popup);
        textView.setText(R.string.item_filter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = findViewById(R.id.content_layout);
        if (view != null) {
            int x, y;
            int [] location = new int[2];
            view.getLocationInWindow(location);

            // x is the content view's width and y its top edge in window coordinates;
            // showAtLocation takes them as offsets with no gravity.
            x = view.getWidth();
            y = location[1];

            // The shown flag is saved only when the content view was found and the popup shown;
            // otherwise the hint is tried again on the next layout pass.
            popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, x, y);

            //Do not show popup hints anymore
            SettingsPrefs.setFilterTrainingShown(this, true);
        }
    }
}
