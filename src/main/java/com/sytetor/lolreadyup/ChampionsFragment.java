/*
 * Shows every champion as a grid of icons and names, with the champions in the free set placed
 * first. onCreateView reads the champion data and free ids from the application's game data,
 * builds two name-sorted entry lists and joins them, then hands the joined list to
 * ChampionAdapter. When binding each cell, the adapter reads the freeChampionIds field to show a
 * marker on free entries. Tapping a cell takes the entry at that position and opens
 * ChampionDetailsActivity with its id. If no champion data is available, the empty layout is
 * returned.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChampionsFragment extends Fragment {

    /**
     * Pairs an id with its display name, so entries can be sorted by name while the id stays
     * available for icons and clicks.
     */
    private class ChampionEntry {

        public int id;
        public String name;

        public ChampionEntry(int id, String name) {

            this.id = id;
            this.name = name;

        }

    }

    /**
     * Binds entries to grid cells by position. getItem and getItemId return placeholders, so the
     * click listener resolves a position through championEntries instead of through the adapter.
     */
    private class ChampionAdapter extends BaseAdapter {

        private Context context;
        private ChampionData data;
        private List<ChampionEntry> champions;

        public ChampionAdapter(Context context, List<ChampionEntry> champions) {

            this.context = context;
            this.champions = champions;
            // Also read through getActivity, so the adapter must be built while the fragment is
            // attached.
            this.data = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();

        }

        @Override
        public int getCount() {
            return champions.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Reuses a recycled cell when one is given. The icon, name and free marker are all set
            // again below, so values from the cell's previous entry don't carry over.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.view_champions_list_item, viewGroup, false);
            }

            ChampionEntry entry = this.champions.get(i);
            if (entry != null) {

                ((ImageView) convertView.findViewById(R.id.champion_iv)).setImageBitmap(data.loadChampionIcon(entry.id, context));
                ((TextView) convertView.findViewById(R.id.champion_tv)).setText(entry.name);

                ImageView isFreeIV = ((ImageView) convertView.findViewById(R.id.champion_is_free_iv));
                // contains boxes entry.id to an Integer and compares by value, scanning the free
                // list once per bound cell.
                if (freeChampionIds.contains(entry.id)) {
                    isFreeIV.setVisibility(View.VISIBLE);
                } else {
                    isFreeIV.setVisibility(View.GONE);
                }

            }

            return convertView;

        }

    }

    private List<ChampionEntry> championEntries;
    private List<ChampionEntry> freeChampionEntries;
    private List<Integer> freeChampionIds;

    public static ChampionsFragment newInstance() {

        return new ChampionsFragment();

    }

    /**
     * The lists start empty, so the fields are never null, even when onCreateView returns early.
     */
    public ChampionsFragment() {

        championEntries = new ArrayList();
        freeChampionEntries = new ArrayList();
        freeChampionIds = new ArrayList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_champions, container, false);

        // Get a reference to the champion data
        ChampionData data = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
        if (data == null) {
            return view;
        }

        // Replaces the list made in the constructor. The adapter reads this field each time a cell
        // is bound.
        freeChampionIds = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getFreeChampionIds();

        // Get the list of champions
        List<Integer> championIds = data.getChampionIds();

        // Create free champion entries
        freeChampionEntries.clear();
        // Ids for which getChampionName returns null are skipped.
        for (int id : freeChampionIds) {

            String name = data.getChampionName(id);
            if (name != null) {
                freeChampionEntries.add(new ChampionEntry(id, name));
            }

        }

        // Sort the free champion entries
        Collections.sort(freeChampionEntries, new Comparator() {

            @Override
            public int compare(Object entry1, Object entry2) {

                return compareEntries((ChampionEntry)entry1, (ChampionEntry)entry2);

            }

            public int compareEntries (ChampionEntry champion1, ChampionEntry champion2) {

                return champion1.name.compareTo(champion2.name);

            }

        });

        // Create the list of champion entries
        championEntries.clear();
        for (int id : championIds) {

            String name = data.getChampionName(id);
            if (name != null) {
                championEntries.add(new ChampionEntry(id, name));
            }

        }

        // Sort the champion entries
        Collections.sort(championEntries, new Comparator() {

            @Override
            public int compare(Object entry1, Object entry2) {

                return compareEntries((ChampionEntry)entry1, (ChampionEntry)entry2);

            }

            public int compareEntries (ChampionEntry champion1, ChampionEntry champion2) {

                return champion1.name.compareTo(champion2.name);

            }

        });

        // Add free champion entries to the head of the regular champion entries
        championEntries.addAll(0, freeChampionEntries);

        // Create the adapter for the list view
        GridView gv = ((GridView)view.findViewById(R.id.champions_gv));
        gv.setAdapter(new ChampionAdapter(getActivity(), championEntries));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Get the champion
                int championId = championEntries.get(i).id;

                // Create the intent
                Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);

                // Set the extras
                intent.putExtra("champion_id_argument", championId);

                // Start the activity
                getActivity().startActivity(intent);

            }

        });

        return view;

    }

}
