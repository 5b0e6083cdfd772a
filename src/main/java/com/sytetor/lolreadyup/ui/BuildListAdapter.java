/*
 * Fills a list with one summary row per Build: champion icon, two summoner spell icons, a lane
 * icon, the name, the date, KDA, creep score and seven item slots. The constructor takes
 * ChampionData, ItemData and SummonerSpellCache from the application's game data, and these supply
 * the icons. setBuilds replaces the list and triggers a redraw. getView binds each row and
 * attaches click listeners that open the build, champion or item details screens. allowDelete is
 * only forwarded to the build details screen.
 */
package com.sytetor.lolreadyup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.lolreadyup.BuildDetailsActivity;
import com.sytetor.lolreadyup.ChampionDetailsActivity;
import com.sytetor.lolreadyup.ItemDetailsActivity;
import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.dto.Build;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuildListAdapter extends BaseAdapter {
	private Activity activity;
	private ChampionData championData;
	private ItemData itemData;
	private SummonerSpellCache spellData;
	private List<Build> builds = new ArrayList<Build>();
	/**
	 * Passed unchanged to BuildDetailsActivity as "allow_delete_argument". The constructor takes a
	 * Boolean that is unboxed into this field, so passing null throws.
	 */
	private boolean allowDelete;
	
	public BuildListAdapter(Activity activity, Boolean allowDelete) { 
		this.activity = activity;
		this.allowDelete = allowDelete;
		// Assumes the application object is a LolReadyUpApplication; otherwise the cast throws
		// ClassCastException.
		this.championData = ((LolReadyUpApplication) this.activity.getApplicationContext()).getGameData().getChampionData();
		this.itemData = ((LolReadyUpApplication) this.activity.getApplicationContext()).getGameData().getItemData();
		this.spellData = ((LolReadyUpApplication) this.activity.getApplicationContext()).getGameData().getSummonerSpellData();
	}
	
	@Override
	public int getCount() {
		// A null list given to setBuilds shows as an empty list instead of failing.
		return builds == null ? 0 : builds.size();
	}
	
	@Override
	public Object getItem(int position) {
		return builds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setBuilds supplies a different list.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            // attachToRoot is false because the list view adds the row itself.
            v = inflater.inflate(R.layout.view_build_summary, parent, false);
        }
        
        final Build build = builds.get(position);
        
        // Listeners are set on every bind, not only when the row is inflated, because a recycled
        // row must open the build now at this position. Each listener captures this final build.
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BuildDetailsActivity.class);
				intent.putExtra("build_argument", build);
				intent.putExtra("allow_delete_argument", allowDelete);
				activity.startActivity(intent);
			}
		});
        
        ImageView championIv = (ImageView) v.findViewById(R.id.champion_iv);
        championIv.setImageBitmap(championData.loadChampionIcon(build.getChampionId(), activity));
        // Tapping the champion icon opens ChampionDetailsActivity for the build's champion,
        // separate from the row's own click.
        championIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ChampionDetailsActivity.class);
				intent.putExtra("champion_id_argument", build.getChampionId());
				activity.startActivity(intent);
			}
		});
        
        ImageView spell1Iv = (ImageView) v.findViewById(R.id.build_summoner_spell_1_iv);
        // The spell icons only show images and have no click listeners.
        spell1Iv.setImageBitmap(spellData.loadSpellIcon(build.getSpell1Id(), activity));
        ImageView spell2Iv = (ImageView) v.findViewById(R.id.build_summoner_spell_2_iv);
        spell2Iv.setImageBitmap(spellData.loadSpellIcon(build.getSpell2Id(), activity));
        
        ImageView laneIv = (ImageView) v.findViewById(R.id.lane_iv);
        // getLane() must be non-null. MID or MIDDLE shows the mid icon and TOP the top icon. BOT
        // or BOTTOM shows the support icon when getRole() is DUO_SUPPORT and the carry icon
        // otherwise. Any other value, such as JUNGLE, shows the jungle icon.
        if (build.getLane().equals("MID") || build.getLane().equals("MIDDLE"))
        	laneIv.setImageResource(R.drawable.lane_mid);
        else if (build.getLane().equals("TOP"))
        	laneIv.setImageResource(R.drawable.lane_top);
        else if (build.getLane().equals("BOT") || build.getLane().equals("BOTTOM")) {
        	if (build.getRole().equals("DUO_SUPPORT"))
        		laneIv.setImageResource(R.drawable.lane_bot_support);
        	else
        		laneIv.setImageResource(R.drawable.lane_bot_carry);
        }
        else
        	laneIv.setImageResource(R.drawable.lane_jungle);	

        TextView nameTv = (TextView) v.findViewById(R.id.build_name_tv);
		String name = build.getName();
		// When there is no name and a summoner name exists, a default is built from three string
		// resources and stored back into the build. The details screen opened from this row
		// therefore receives it. Without a summoner name, the plain build label is shown and
		// nothing is stored.
		if (build.getName() == null || build.getName().equals("")) {
			if (build.getSummonerName() != null) {
				name = String.format(activity.getString(R.string.build_name_by_summoner_constructor),
						build.getSummonerName(),
						activity.getString(R.string.build_name_by_summoner_2_possessive_mark),
						activity.getString(R.string.build));
				build.setName(name);
			} else {
				name = activity.getString(R.string.build);
			}
		}
		nameTv.setText(name);

        TextView dateTv = (TextView) v.findViewById(R.id.build_date_tv);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());		
        // Short date and time in the device locale, with every slash turned into a hyphen, so a
        // pattern like d/M/yy shows as d-M-yy.
        dateTv.setText(dateFormat.format(build.getTime()).replace('/', '-'));

        TextView kdaTv = (TextView) v.findViewById(R.id.build_kda_tv);
        // The %d placeholders need integral values. Kills 5, deaths 2 and assists 7 show as the
        // kda label followed by ": 5/2/7".
        String kdaText = String.format("%s: %d/%d/%d",
        		activity.getString(R.string.kda),
        		build.getKills(),
        		build.getDeaths(),
        		build.getAssists());
        kdaTv.setText(kdaText);
        
        TextView creepsTv = (TextView) v.findViewById(R.id.build_creeps_tv);
        String creepsText = String.format("%s: %d",
        		activity.getString(R.string.creeps),
        		build.getCs());
        creepsTv.setText(creepsText);
        
        // Non-zero item ids are packed to the front in slot order, then padded with 0 up to
        // exactly seven entries. For example, slots 1, 4 and 6 holding A, B and C display as A, B,
        // C followed by four empty slots.
        final List<Long> itemIds = new ArrayList<Long>();
        if (build.getItem1Id() != 0L)
        	itemIds.add(build.getItem1Id());
        if (build.getItem2Id() != 0L)
        	itemIds.add(build.getItem2Id());
        if (build.getItem3Id() != 0L)
        	itemIds.add(build.getItem3Id());
        if (build.getItem4Id() != 0L)
        	itemIds.add(build.getItem4Id());
        if (build.getItem5Id() != 0L)
        	itemIds.add(build.getItem5Id());
        if (build.getItem6Id() != 0L)
        	itemIds.add(build.getItem6Id());
        if (build.getItem7Id() != 0L)
        	itemIds.add(build.getItem7Id());
        
        for (int i=itemIds.size(); i<7; i++)
        	itemIds.add(0L);
                                   
        ImageView item1Iv = (ImageView) v.findViewById(R.id.build_item_1_iv);
        // The long id is narrowed to int for loadItemIcon, and padded slots pass 0.
        item1Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(0).intValue(), activity));
        item1Iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long itemId = itemIds.get(0);
				// Padded empty slots ignore clicks; a real id opens ItemDetailsActivity.
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        ImageView item2Iv = (ImageView) v.findViewById(R.id.build_item_2_iv);
        item2Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(1).intValue(), activity));
        item2Iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long itemId = itemIds.get(1);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        ImageView item3Iv = (ImageView) v.findViewById(R.id.build_item_3_iv);
        item3Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(2).intValue(), activity));
        item3Iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long itemId = itemIds.get(2);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        ImageView item4Iv = (ImageView) v.findViewById(R.id.build_item_4_iv);
        item4Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(3).intValue(), activity));
        item4Iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long itemId = itemIds.get(3);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        ImageView item5Iv = (ImageView) v.findViewById(R.id.build_item_5_iv);
        item5Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(4).intValue(), activity));
        item5Iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long itemId = itemIds.get(4);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        ImageView item6Iv = (ImageView) v.findViewById(R.id.build_item_6_iv);
        item6Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(5).intValue(), activity));
        item6Iv.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		long itemId = itemIds.get(5);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
        // itemIds always holds seven entries, so index 6 for the seventh slot is always in range.
        ImageView item7Iv = (ImageView) v.findViewById(R.id.build_item_7_iv);
        item7Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(6).intValue(), activity));
        item7Iv.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		long itemId = itemIds.get(6);
				if (itemId != 0L) {
					Intent intent = new Intent(activity, ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", itemId);
					activity.startActivity(intent);
				}
			}
		});
        
		return v;
	}
	
	public void setBuilds(List<Build> builds) {
		// Keeps the given list itself, not a copy. notifyDataSetChanged makes the list view ask
		// for the count and the rows again.
		this.builds = builds;
		notifyDataSetChanged();
	}
}
