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
 * Spinner adapter that shows a summoner spell icon and name for each entry.
 */
public class ChampionSpinnerAdapter2 extends ArrayAdapter<String> {

    private List<String> spellNames;
    /**
     * Each name is turned into a spell id, and the icon is loaded by that id.
     */
    private SummonerSpellCache spellData;

    /**
     * Create a new spell spinner. It displays the spell icon + name.
     *
     * @param context The context.
     * @param resourceId Ignored (handled internally).
     * @param spellNames Spell names, ordered.
     */
    public ChampionSpinnerAdapter2(Context context, int resourceId, List<String> spellNames) {
        // resourceId is passed to the base adapter, but both view methods are overridden.
        // champion_builds_spinner_icons is the layout actually used.
        super(context, resourceId, spellNames);

        this.spellNames = spellNames;

        // Get the spell data.

        LolReadyUpApplication application =
                (LolReadyUpApplication) context.getApplicationContext();

        this.spellData = application.getGameData().getSummonerSpellData();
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

        // Set the spell name and icon.

        String spellName = "";
        // With no name list, the entry gets an empty name and no icon lookup. Otherwise position
        // must be a valid index into spellNames.
        if (this.spellNames != null) {
            spellName = this.spellNames.get(position);
        }

        TextView myBuildsChampionName = cachedView.findViewById(R.id.my_builds_champion_name);
        myBuildsChampionName.setText(spellName);

        ImageView icon = cachedView.findViewById(R.id.my_builds_champion_icon);
        if (!spellName.equals("")) {
            int spellId = spellData.getSpellIdByName(spellName);
            icon.setImageBitmap(spellData.loadSpellIcon(spellId, this.getContext()));
        }

        return cachedView;
    }
}
