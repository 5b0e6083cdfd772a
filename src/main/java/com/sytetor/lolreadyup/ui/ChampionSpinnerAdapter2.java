package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.SummonerSpellCache;

import java.util.List;

/**
 * Spinner adapter that shows a champion icon and name for each entry.
 */
public class ChampionSpinnerAdapter2 extends ArrayAdapter<String> {

    private List<String> championNames;
    /**
     * Despite the field name, icons come from the SummonerSpellCache. Each name is turned into a
     * spell id, and the icon is loaded by that id.
     */
    private SummonerSpellCache championIndex;

    /**
     * Create a new champion spinner. It displays the champion icon + name.
     *
     * @param context The context.
     * @param resourceId Ignored (handled internally).
     * @param championNames Champion names, ordered.
     */
    public ChampionSpinnerAdapter2(Context context, int resourceId, List<String> championNames) {
        // resourceId is passed to the base adapter, but both view methods are overridden.
        // champion_builds_spinner_icons is the layout actually used.
        super(context, resourceId, championNames);

        this.championNames = championNames;

        // Get the champion index.

        LolReadyUpApplication application =
                (LolReadyUpApplication) context.getApplicationContext();

        this.championIndex = application.getGameData().getSummonerSpellData();
    }

    @Override
    public View getDropDownView(int itemIndex, View convertView, ViewGroup parent) {
        return bindView(itemIndex, convertView, parent);
    }

    @Override
    public View getView(int itemIndex, View convertView, ViewGroup parent) {
        return bindView(itemIndex, convertView, parent);
    }

    /**
     * Construct/bind view for the spinner.
     *
     * @param position The position.
     * @param cachedView The cached view.
     * @param parent The parent.
     * @return The bound view.
     */
    public View bindView(int position, View cachedView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (cachedView == null) {
            // attachToRoot must be false because the spinner adds the returned view itself, and
            // AdapterView rejects addView.
            cachedView = inflater.inflate(R.layout.champion_builds_spinner_icons, parent, false);
        }

        // Set the champion name and icon.

        String champName = "";
        // With no name list, the entry gets an empty name and no icon lookup. Otherwise position
        // must be a valid index into championNames.
        if (this.championNames != null) {
            champName = this.championNames.get(position);
        }

        TextView myBuildsChampionName = cachedView.findViewById(R.id.my_builds_champion_name);
        myBuildsChampionName.setText(champName);

        ImageView icon = cachedView.findViewById(R.id.my_builds_champion_icon);
        if (!champName.equals("")) {
            int spellId = championIndex.getSpellIdByName(champName);
            icon.setImageBitmap(championIndex.loadSpellIcon(spellId, this.getContext()));
        }

        return cachedView;
    }
}
