/*
 * Shows a list of champions, each row holding an icon, a name, a count of builds and a collapsible
 * block that lists those builds. setBuilds groups a flat list of builds by champion id, orders
 * each group's builds by score, highest first, and orders the groups by their share of all builds,
 * largest first, before asking the list to redraw. getView binds one group per row. The expanded
 * flag lives in the group, so it survives view recycling. createBuildView inflates a fresh summary
 * for each build, showing lane, spells, stats and seven item icons, and taps on it open detail
 * activities.
 */
package com.sytetor.lolreadyup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.api.endpoints.static_data.dto.Champion;

public class CounterPickAdapter extends BaseAdapter {

    /**
     * Rows in display order. groupBuilds rebuilds this same list object in place, so the adapter
     * keeps one list for its whole lifetime.
     */
    private List<ChampionBuildGroup> championGroups = new ArrayList<ChampionBuildGroup>();
    private ChampionData championData;
    private ItemData itemData;
    private SummonerSpellCache summonerSpellData;
    private final int maxBuildsShown = 5;

    private Activity activity;

    /**
     * All three data sources come from the application object, so the activity's application must
     * be a LolReadyUpApplication or these casts throw.
     */
    public CounterPickAdapter(Activity activity) {
        this.activity = activity;
        championData = ((LolReadyUpApplication) activity.getApplicationContext()).getGameData().getChampionData();
        itemData = ((LolReadyUpApplication) activity.getApplicationContext()).getGameData().getItemData();
        summonerSpellData = ((LolReadyUpApplication) activity.getApplicationContext()).getGameData().getSummonerSpellData();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself enabled, including rows whose champion id has no data.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = inflater.inflate(R.layout.view_counter_pick_summary, parent,
                    false);
        }

        // The group, not the view, holds the expanded state, so a recycled view is set back to the
        // state of whichever group it now shows.
        final ChampionBuildGroup championGroup = championGroups.get(position);
        final LinearLayout buildsLayout = (LinearLayout) v.findViewById(R.id.counter_pick_builds_layout);

        if (championGroup.isExpanded())
            buildsLayout.setVisibility(View.VISIBLE);
        else
            buildsLayout.setVisibility(View.GONE);

        // Each bind installs a new listener that replaces the one from the view's earlier binding.
        // It captures this row's group and builds layout, and it flips the flag and the visibility
        // together so that they stay in step.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                championGroup.setExpanded(!championGroup.isExpanded());

                if (championGroup.isExpanded())
                    buildsLayout.setVisibility(View.VISIBLE);
                else
                    buildsLayout.setVisibility(View.GONE);
            }
        });

        /*
         * Now we have a smart view. All we need to do is assign the relevant
         * data to the appropriate views. We can retrieve them by calling
         * findViewById() on the view that was passed into this method.
         */

        ImageView championIv = (ImageView) v.findViewById(R.id.champion_iv);
        championIv.setImageBitmap(championData.loadChampionIcon(championGroup.getChampionId(), activity));

        // This listener is also replaced on each bind, so a tap always opens the champion
        // currently bound to the row.
        championIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChampionDetailsActivity.class);
                i.putExtra("champion_id_argument", championGroup.getChampionId());
                activity.startActivity(i);
            }
        });

        // Start setting up champion details
        Champion champion = championData.getChampion(championGroup.getChampionId());

        // When the champion id has no data, this returns with only the icon and the listeners set,
        // and the name, count and build rows of a recycled view emptied.
        if (champion == null) {
            ((TextView) v.findViewById(R.id.champion_name_tv)).setText("");
            ((TextView) v.findViewById(R.id.builds_available_tv)).setText("");
            buildsLayout.removeAllViews();
            return v;
        }

        TextView championTv = (TextView) v.findViewById(R.id.champion_name_tv);
        championTv.setText(champion.getName());

        // Every build in the group is listed, and the shown count and the number of rows added
        // come from the same size.
        int numBuilds = championGroup.getBuilds().size();

        TextView buildsAvailableTv = (TextView) v.findViewById(R.id.builds_available_tv);
        // The resource is used as a format string with one integer argument; a group of 3 builds
        // fills it with 3.
        buildsAvailableTv.setText(String.format(activity.getString(R.string.builds_available), numBuilds));

        // Rows from the view's previous group are cleared first, otherwise they would remain next
        // to the new ones.
        buildsLayout.removeAllViews();

        for (int i = 0; i < numBuilds; i++) {
            Build thisBuild = championGroup.getBuilds().get(i);
            // Build rows are inflated anew on every bind, and none are reused.
            buildsLayout.addView(createBuildView(thisBuild));
        }

        return v;
    }

    @Override
    public Object getItem(int position) {
        // Returns the private group type, so callers outside this class can only treat it as an
        // Object.
        return championGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a given id points to a different group after setBuilds reorders
        // the list.
        return position;
    }

    // This is the total number of items in the list
    @Override
    public int getCount() {
        return championGroups == null ? 0 : championGroups.size();
    }

    /**
     * All groups are new objects, so every row starts collapsed again after this call.
     */
    public void setBuilds(List<Build> builds) {
        groupBuilds(builds);
        notifyDataSetChanged();
    }

    private void groupBuilds(List<Build> builds) {
        // Create grouped list of champions based on builds
        SparseArray<ChampionBuildGroup> grouped = new SparseArray<ChampionBuildGroup>();

        for (Build build : builds) {
            ChampionBuildGroup championBuildGroup = grouped.get(build.getChampionId());

            if (championBuildGroup == null) {
                // Each group stores the size of the whole input list, so its pick rate is its
                // share of all builds; for example 2 of 8 builds gives 25.
                championBuildGroup = new ChampionBuildGroup(build.getChampionId(), builds.size());
                grouped.put(build.getChampionId(), championBuildGroup);
            }

            // Now add the build
            championBuildGroup.getBuilds().add(build);
        }

        // Finally, reorder the builds within each champion into order of scores, and
        // reorder champions based on pick rate
        championGroups.clear();

        // SparseArray iterates in ascending key order, so groups enter the list by ascending
        // champion id. The group sort below is stable and returns 0 for equal rates, so groups
        // with tied rates keep that id order.
        for (int i = 0; i < grouped.size(); i++) {
            championGroups.add(grouped.valueAt(i));

            // Reorder builds: sort builds within each group by score
            Collections.sort(grouped.valueAt(i).getBuilds(), new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    Build build0 = (Build) arg0;
                    Build build1 = (Build) arg1;

                    int build0Score = build0.getBuildScore();
                    int build1Score = build1.getBuildScore();

                    // Subtracting gives descending order: scores 40 and 70 give 70 - 40 = 30, a
                    // positive value, so the build with 70 sorts first.
                    return build1Score - build0Score;
                }
            });
        }

        // Reorder champions: sort champion groups by pick rate, or number of builds in that group divided by all builds
        Collections.sort(championGroups, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                ChampionBuildGroup group0 = (ChampionBuildGroup) arg0;
                ChampionBuildGroup group1 = (ChampionBuildGroup) arg1;

                // Every group shares one denominator, so ordering by rate is the same as ordering
                // by build count, largest first.
                if (group0.getPickRate() == group1.getPickRate())
                    return 0;

                if (group0.getPickRate() > group1.getPickRate())
                    return -1;

                else // group0 pick rate < group1 pick rate
                    return 1;
            }
        });
    }

    /**
     * Inflated with no parent, so each call creates a standalone view with its own listeners for a
     * single build. The caller adds that view to the builds layout.
     */
    private View createBuildView(final Build build) {
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_build_summary, null, false);

        /*
         * Now we have a smart view. All we need to do is assign the relevant
         * data to the appropriate views. We can retrieve them by calling
         * findViewById() on the view that was passed into this method.
         */

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, BuildDetailsActivity.class);
                // The Build object itself goes into the intent as an extra, and deleting is turned
                // off for builds opened from this list.
                i.putExtra("build_argument", build);
                i.putExtra("allow_delete_argument", false);
                activity.startActivity(i);
            }
        });

        ImageView championIv = (ImageView) v.findViewById(R.id.champion_iv);
        championIv.setImageBitmap(championData.loadChampionIcon(build.getChampionId(), activity));

        championIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChampionDetailsActivity.class);
                i.putExtra("champion_id_argument", build.getChampionId());
                activity.startActivity(i);
            }
        });

        ImageView spell1 = (ImageView) v.findViewById(R.id.build_summoner_spell_1_iv);
        spell1.setImageBitmap(summonerSpellData.loadSpellIcon(build.getSpell1Id(), activity));

        ImageView spell2 = (ImageView) v.findViewById(R.id.build_summoner_spell_2_iv);
        spell2.setImageBitmap(summonerSpellData.loadSpellIcon(build.getSpell2Id(), activity));

        ImageView laneIv = (ImageView) v.findViewById(R.id.lane_iv);

        // Both short and long lane spellings are accepted. Any other value, jungle or unknown,
        // falls through to the jungle icon, and a null lane throws NullPointerException here.
        if (build.getLane().equals("MID") || build.getLane().equals("MIDDLE")) {
            laneIv.setImageResource(R.drawable.lane_mid);
        } else if (build.getLane().equals("TOP")) {
            laneIv.setImageResource(R.drawable.lane_top);
        } else if (build.getLane().equals("BOT") || build.getLane().equals("BOTTOM")) {
            // In the bottom lane, only the role DUO_SUPPORT gets the support icon, and any other
            // role gets the carry icon.
            if (build.getRole().equals("DUO_SUPPORT"))
                laneIv.setImageResource(R.drawable.lane_bot_support);
            else
                laneIv.setImageResource(R.drawable.lane_bot_carry);
        } else {
            laneIv.setImageResource(R.drawable.lane_jungle);
        }

        TextView nameTv = (TextView) v.findViewById(R.id.build_name_tv);

        String name = build.getName();

        // A build with no name gets one built from its summoner name and three string resources.
        // That name is written back into the build, so later binds and the build passed on tap
        // both see it. Without a summoner name, the generic label is shown but not stored.
        if (build.getName() == null || build.getName().equals("")) {
            if (build.getSummonerName() != null) {
                name = String.format(activity.getString(R.string.build_name_by_summoner_constructor),
                                     build.getSummonerName(), // Summoner's name
                                     activity.getString(R.string.build_name_by_summoner_2_possessive_mark),
                                     activity.getString(R.string.build)); // Build
                build.setName(name);
            }
            else {
                name = activity.getString(R.string.build);
            }
        }

        nameTv.setText(name);

        TextView date = (TextView) v.findViewById(R.id.build_date_tv);

        // Uses the short date-and-time style of the device locale, with every slash replaced by a
        // dash.
        date.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(build.getTime()).replace('/', '-'));

        TextView kdaTv = (TextView) v.findViewById(R.id.build_kda_tv);
        // Shows the label followed by kills/deaths/assists, for example 5/2/9.
        kdaTv.setText(String.format("%s: %d/%d/%d", activity.getString(R.string.kda), build.getKills(), build.getDeaths(), build.getAssists()));

        TextView creepsTv = (TextView) v.findViewById(R.id.build_creeps_tv);
        creepsTv.setText(String.format("%s: %d", activity.getString(R.string.creeps), build.getCs()));

        // Items
        final List<Long> itemIds = new ArrayList<Long>();

        // Non-zero ids are packed to the front in slot order, so gaps leave no gaps in the icons.
        // A build with items only in slots 1, 3 and 5 fills the first three icons.
        if (build.getItem1Id() != 0)
            itemIds.add(build.getItem1Id());

        if (build.getItem2Id() != 0)
            itemIds.add(build.getItem2Id());

        if (build.getItem3Id() != 0)
            itemIds.add(build.getItem3Id());

        if (build.getItem4Id() != 0)
            itemIds.add(build.getItem4Id());

        if (build.getItem5Id() != 0)
            itemIds.add(build.getItem5Id());

        if (build.getItem6Id() != 0)
            itemIds.add(build.getItem6Id());

        if (build.getItem7Id() != 0)
            itemIds.add(build.getItem7Id());

        // Create empty slots for remaining items
        for (int i = itemIds.size(); i < 7; i++)
            itemIds.add(0L);

        ImageView item1Iv = (ImageView) v.findViewById(R.id.build_item_1_iv);
        // Empty slots also go through the icon loader, with id 0.
        item1Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(0).intValue(), activity));
        item1Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(0);
                // A tap on an empty slot (id 0) does nothing.
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        // The remaining six slots repeat the first slot's binding with the next index, and each
        // listener reads its id from the shared list.
        ImageView item2Iv = (ImageView) v.findViewById(R.id.build_item_2_iv);
        item2Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(1).intValue(), activity));
        item2Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(1);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        ImageView item3Iv = (ImageView) v.findViewById(R.id.build_item_3_iv);
        item3Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(2).intValue(), activity));
        item3Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(2);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        ImageView item4Iv = (ImageView) v.findViewById(R.id.build_item_4_iv);
        item4Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(3).intValue(), activity));
        item4Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(3);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        ImageView item5Iv = (ImageView) v.findViewById(R.id.build_item_5_iv);
        item5Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(4).intValue(), activity));
        item5Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(4);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        ImageView item6Iv = (ImageView) v.findViewById(R.id.build_item_6_iv);
        item6Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(5).intValue(), activity));
        item6Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(5);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        ImageView item7Iv = (ImageView) v.findViewById(R.id.build_item_7_iv);
        item7Iv.setImageBitmap(itemData.loadItemIcon(itemIds.get(6).intValue(), activity));
        item7Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long itemId = itemIds.get(6);
                if (itemId != 0) {
                    Intent i = new Intent(activity, ItemDetailsActivity.class);
                    i.putExtra("item_id_argument", itemId.longValue());
                    activity.startActivity(i);
                }
            }
        });

        return v;
    }

    /**
     * Holds one champion's builds, the size of the whole build list that its pick rate is computed
     * from, and the expanded state of the row.
     */
    private class ChampionBuildGroup {
        private int championId;
        private List<Build> builds = new ArrayList<Build>();
        private int totalBuilds;
        private boolean expanded = false;

        public ChampionBuildGroup(int championId, int totalBuilds) {
            this.championId = championId;
            this.totalBuilds = totalBuilds;
        }

        public List<Build> getBuilds() {
            return builds;
        }

        public int getChampionId() {
            return championId;
        }

        public float getPickRate() {
            // Returns a percentage: 3 builds out of 12 gives 3 / 12.0 * 100 = 25.0. totalBuilds is
            // at least 1 here, because a group is only created while looping over a build.
            return builds.size() / (float) totalBuilds * 100;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }
}
