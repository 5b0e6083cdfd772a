/*
 * Spinner adapter that shows each champion name with its icon, using one row layout for both the
 * closed spinner and its drop-down. When includeAll is set, an "All" entry with its own icon and
 * localized label comes first.
 */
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
import com.sytetor.lolreadyup.data.ChampionData;

import java.util.List;

public class ChampionFilterAdapter extends ArrayAdapter<String> {
	private List<String> championNames;
	private ChampionData championData;
	private boolean includeAll;
	
	public ChampionFilterAdapter(Context context, int textViewResourceId, List<String> championNames, boolean includeAll) { 
		super(context, textViewResourceId, championNames);
		this.championNames = championNames;
		championData = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getChampionData();
		this.includeAll = includeAll;
		// "All" is inserted into the caller's own list, which ArrayAdapter also holds, so it
		// becomes position 0. The list must therefore be mutable, and the row code later matches
		// this exact text.
		if (includeAll && championNames != null)
			championNames.add(0, "All");
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getChampionView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getChampionView(position, convertView, parent);
    }
	
	public View getChampionView(int position, View convertView, ViewGroup parent) { 
		View v = convertView;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = inflater.inflate(R.layout.champion_builds_spinner_icons, parent, false);
        }
        
        // With a null list, every row shows empty text and skips the icon lookup.
        String championName = championNames != null ? championNames.get(position) : "";

        TextView nameTv = (TextView) v.findViewById(R.id.my_builds_champion_name);
        nameTv.setText(championName);
        
        ImageView iconIv = (ImageView) v.findViewById(R.id.my_builds_champion_icon);
        if (championName.equals("All")) {
        	iconIv.setImageResource(R.drawable.champion_all);
        	// The localized string replaces the raw "All" only on screen; the list entry itself
        	// stays "All".
        	nameTv.setText(R.string.all);
        }
        else if (!championName.equals("")) {
        	// Icons are looked up by name, so each entry must be a name that ChampionData can
        	// resolve.
        	int championId = championData.getChampionIdByName(championName);
        	iconIv.setImageBitmap(championData.loadChampionIcon(championId, getContext()));
        }
        return v;
	}
}
