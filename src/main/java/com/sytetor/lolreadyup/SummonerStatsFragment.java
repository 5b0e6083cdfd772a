/*
 * Shows one summoner's profile (icon, name, level), their ranked solo and flex standings, and
 * their five highest-mastery champions. onCreateView builds the layout and adds a header view to
 * the scroll view. onResume then pulls cached data from summonerAware and calls setSummoner.
 * setSummoner fills the header directly and hands the league and mastery data to the two private
 * update methods, which write only into headerView. Because of that, headerView and championData
 * from onCreateView must exist before setSummoner runs.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.IconUrls;
import com.sytetor.lolreadyup.data.MasteryBanner;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.dto.LeagueQueue;
import com.sytetor.lolreadyup.data.dto.LeagueTier;
import com.loopj.android.image.SmartImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.league.dto.MiniSeries;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

/**
 * Fragment to display stats from the RIOT Summoner stats API.
 */
public class SummonerStatsFragment extends SummonerAwareFragment {

    /**
     * Summoner id read from the fragment arguments that newInstance stores.
     */
    private String summonerId;
    /**
     * Inflated header that holds every league and top-champion widget; the update methods look
     * views up here rather than in getView().
     */
    private View headerView = null;
    /**
     * Application-wide champion lookup, used for icons and names in the top-champions row.
     */
    private ChampionData championData;

    /**
     * Creates new instance of SummonerStatsFragment.
     *
     * @param id The summoner id.
     * @return The new fragment.
     */
    public static SummonerStatsFragment newInstance(String id) {
        // The id is passed as an argument rather than through a constructor, so it is kept in the
        // saved arguments; the key must match the one read in onCreateView.
        SummonerStatsFragment fragment = new SummonerStatsFragment();
        Bundle args = new Bundle();
        args.putString("summoner_id_argument", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflator,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.fragment_summoner_stats, container, false);

        // ScrollView accepts only one direct child, so the header added below becomes its sole
        // content.
        ScrollView statsScroll = (ScrollView) v.findViewById(R.id.stats_scrollview);

        summonerId = getArguments().getString("summoner_id_argument");
        // Inflated with a null parent and then attached by hand to the scroll view.
        headerView = inflator.inflate(R.layout.view_player_stats_header, null);
        statsScroll.addView(headerView);

        // Cached here so each refresh reuses the same lookup instead of going back to the
        // application.
        championData = ((LolReadyUpApplication) getActivity().getApplication()).
                getGameData().getChampionData();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The summoner may not be loaded yet; in that case the header keeps its inflated defaults
        // until setSummoner is called later.
        SummonerCachedData data = summonerAware.getSummoner();
        if(null != data) {
            setSummoner(data);
        }
    }

    @Override
    public void setSummoner(SummonerCachedData data) {
        // Uses getView() throughout, so this must only run after onCreateView has returned a view.
        Summoner summoner = data.getSummoner();

        SmartImageView iconImageView = (SmartImageView) getView()
                .findViewById(R.id.profile_icon_iv);
        String profileIconUrl = IconUrls.getChampionIconUrl(getActivity(), summoner.getProfileIconId());
        // icon_not_set is the fallback resource shown if the image URL cannot be loaded.
        iconImageView.setImageUrl(profileIconUrl, R.drawable.icon_not_set);

        TextView nameTextView = (TextView) getView().findViewById(R.id.summoner_name_tv);
        nameTextView.setText(summoner.getName());

        TextView levelTextView = (TextView) getView().findViewById(R.id.summoner_level_tv);
        // Produces the level_caps string, a space, then the number, e.g. "<level_caps> 30".
        levelTextView.setText(getString(R.string.level_caps) + " " + summoner.getSummonerLevel());

        // Both helpers accept null and then leave their sections untouched.
        updateLeagueEntries(data.getLeagues());
        updateTopChampions(data.getChampionMasteries());
    }

    /**
     * Update the league entries shown for this player.
     * @param leagueEntries Data for the league entries to populate view.
     */
    private void updateLeagueEntries(Set<LeagueEntry> leagueEntries) {
        // A null set leaves the league widgets as they were. Entries are handled in the set's
        // iteration order.
        if (null != leagueEntries) {
            //Player can only have one ranked flex SR and one ranked flex TT,
            //so use these flags to determine if we already processed one on each side.
            boolean flexTtProcessed = false;
            boolean flexSrProcessed = false;

            for (LeagueEntry entry : leagueEntries) {
                ImageView leagueIcon = null;
                TextView divisionText = null;
                ViewGroup progressLayout = null;
                TextView lpText = null;
                ViewGroup miniSeriesLayout = null;

                LeagueQueue queue = null;
                try {
                    // An unknown or null queue type makes valueOf throw; the catch leaves queue
                    // null, so the entry falls through to the continue below.
                    queue = LeagueQueue.valueOf(entry.getQueueType());
                }
                catch (Exception e) {
                    Log.e("LoLReadyUp", "Knonwn ranked queue detected.");
                }

                // Only flex SR and solo 5x5 have widgets; each picks its own five views in the
                // header.
                if (queue == LeagueQueue.RANKED_FLEX_SR) {
                    leagueIcon = (ImageView) headerView.findViewById(R.id.ranked_team_5v5_iv);
                    divisionText = (TextView) headerView.findViewById(R.id.ranked_team_5v5_division_tv);
                    progressLayout = (ViewGroup) headerView.findViewById(R.id.ranked_team_5v5_progress_layout);
                    lpText = (TextView) headerView.findViewById(R.id.ranked_team_5v5_lp_tv);
                    miniSeriesLayout = (ViewGroup) headerView.findViewById(R.id.ranked_team_5v5_miniseries_layout);
                } else if (queue == LeagueQueue.RANKED_SOLO_5x5) {
                    leagueIcon = (ImageView) headerView.findViewById(R.id.ranked_solo_iv);
                    divisionText = (TextView) headerView.findViewById(R.id.ranked_solo_division_tv);
                    progressLayout = (ViewGroup) headerView.findViewById(R.id.ranked_solo_progress_layout);
                    lpText = (TextView) headerView.findViewById(R.id.ranked_solo_lp_tv);
                    miniSeriesLayout = (ViewGroup) headerView.findViewById(R.id.ranked_team_solo_miniseries_layout);
                } else {
                    continue;
                }

                // Only recognised queues reach this line. A tier string with no LeagueTier
                // constant throws here, and nothing in this method catches it.
                LeagueTier tier = LeagueTier.valueOf(entry.getTier());

                // Only the first flex SR entry in iteration order is drawn and any later one is
                // skipped. Solo entries have no such guard, so a later solo entry overwrites an
                // earlier one.
                if (LeagueQueue.valueOf(entry.getQueueType()) == LeagueQueue.RANKED_FLEX_TT) {
                    if (flexTtProcessed) {
                        continue;
                    } else {
                        flexTtProcessed = true;
                    }
                } else if (LeagueQueue.valueOf(entry.getQueueType()) == LeagueQueue.RANKED_FLEX_SR) {
                    if (flexSrProcessed) {
                        continue;
                    } else {
                        flexSrProcessed = true;
                    }
                }

                // Ranked entries show either series progress or league points in progressLayout;
                // unranked entries hide it entirely.
                if (tier != LeagueTier.UNRANKED) {
                    progressLayout.setVisibility(View.VISIBLE);
                    MiniSeries miniSeries = entry.getMiniSeries();
                    //Currently playing in a mini series
                    if (null != miniSeries) {
                        // Density converts dp to pixels; e.g. density 2.0 makes each 15dp
                        // indicator 30px square.
                        float scale = getResources().getDisplayMetrics().density;
                        miniSeriesLayout.setVisibility(View.VISIBLE);
                        lpText.setVisibility(View.GONE);
                        // Clears indicators from an earlier refresh, since setSummoner runs again
                        // on each onResume.
                        miniSeriesLayout.removeAllViews();

                        String progressStr = miniSeries.getProgress();
                        // Draws one indicator per progress character, e.g. "WLN" gives win, loss,
                        // unplayed. Any other character still adds an empty, image-less slot of
                        // the same size.
                        for (int i = 0; i < progressStr.length(); ++i) {
                            char progress = progressStr.charAt(i);
                            ImageView indicator = new ImageView(getActivity());
                            if (progress == 'W') {
                                indicator.setImageResource(R.drawable.ms_win);
                            } else if (progress == 'L') {
                                indicator.setImageResource(R.drawable.ms_loss);
                            } else if (progress == 'N') {
                                indicator.setImageResource(R.drawable.ms_unplayed);
                            }
                            int px = (int)(15 * scale);
                            miniSeriesLayout.addView(indicator, new LinearLayout.LayoutParams(px, px));
                        }

                    } else {
                        miniSeriesLayout.setVisibility(View.GONE);
                        lpText.setVisibility(View.VISIBLE);
                        // Shows the points followed by the league_points string, e.g. 75 becomes
                        // "75 <league_points>".
                        lpText.setText(String.format("%d %s",
                                entry.getLeaguePoints(), getString(R.string.league_points)));
                    }

                } else {
                    progressLayout.setVisibility(View.GONE);
                }

                // Sets the tier icon and the localized tier name followed by a space and the
                // entry's rank; UNRANKED shows only the unranked text with no rank.
                switch (tier) {
                    case UNRANKED:
                        leagueIcon.setImageResource(R.drawable.rank_unranked);
                        divisionText.setText(getString(R.string.unranked));
                        break;
                    case IRON:
                        leagueIcon.setImageResource(R.drawable.rank_iron);
                        divisionText.setText(getString(R.string.iron) + " " + entry.getRank());
                        break;
                    case BRONZE:
                        leagueIcon.setImageResource(R.drawable.rank_bronze);
                        divisionText.setText(getString(R.string.bronze) + " " + entry.getRank());
                        break;
                    case SILVER:
                        leagueIcon.setImageResource(R.drawable.rank_silver);
                        divisionText.setText(getString(R.string.silver) + " " + entry.getRank());
                        break;
                    case GOLD:
                        leagueIcon.setImageResource(R.drawable.rank_gold);
                        divisionText.setText(getString(R.string.gold) + " " + entry.getRank());
                        break;
                    case PLATINUM:
                        leagueIcon.setImageResource(R.drawable.rank_platinum);
                        divisionText.setText(getString(R.string.platinum) + " " + entry.getRank());
                        break;
                    case DIAMOND:
                        leagueIcon.setImageResource(R.drawable.rank_diamond);
                        divisionText.setText(getString(R.string.diamond) + " " + entry.getRank());
                        break;
                    case MASTER:
                        leagueIcon.setImageResource(R.drawable.rank_master);
                        divisionText.setText(getString(R.string.master) + " " + entry.getRank());
                        break;
                    case GRANDMASTER:
                        leagueIcon.setImageResource(R.drawable.rank_grandmaster);
                        divisionText.setText(getString(R.string.grandmaster) + " " + entry.getRank());
                        break;
                    case CHALLENGER:
                        leagueIcon.setImageResource(R.drawable.rank_challenger);
                        divisionText.setText(getString(R.string.challenger) + " " + entry.getRank());
                        break;
                }

            }
        }
    }

    /**
     * Null masteries leave the row unchanged. Otherwise it shows at most five champions, chosen
     * after sorting by mastery.
     */
    private void updateTopChampions(List<ChampionMastery> masteries) {
        if(null != masteries) {
            int numDisplayed = 5;

            LayoutInflater inflater = LayoutInflater.from(getContext());

            LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.top_champions_layout);
            // Removes champions added on a previous refresh so they don't pile up.
            layout.removeAllViews();

            // Sorts the caller's list in place, highest mastery level first, with ties broken by
            // more champion points. E.g. level 7 with 50000 points comes before level 7 with
            // 20000, which comes before level 6 with 900000.
            Collections.sort(masteries, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Long leftLevel = new Long(((ChampionMastery) lhs).getChampionLevel());
                    Long rightLevel = new Long(((ChampionMastery) rhs).getChampionLevel());

                    int i;
                    if((i = rightLevel.compareTo(leftLevel)) != 0) {
                        return i;
                    } else {
                        Long leftChampionPoints = ((ChampionMastery) lhs).getChampionPoints();
                        Long rightChampionPoints =  ((ChampionMastery) rhs).getChampionPoints();
                        return rightChampionPoints.compareTo(leftChampionPoints);
                    }
                }
            });

            for (ChampionMastery mastery : masteries) {
                // Stops after five champions; a list with fewer than five shows all of them.
                if (numDisplayed <= 0) {
                    break;
                }

                LinearLayout topChampLayout = (LinearLayout) inflater.inflate(R.layout.view_top_champion, null);

                ImageView iconView = (ImageView) topChampLayout.findViewById(R.id.top_champion_icon_iv);
                ImageView levelBanner = (ImageView) topChampLayout.findViewById(R.id.top_champion_level_iv);
                TextView nameText = (TextView) topChampLayout.findViewById(R.id.top_champion_name_tv);
                TextView levelText = (TextView) topChampLayout.findViewById(R.id.top_champion_level_tv);
                TextView pointsText = (TextView) topChampLayout.findViewById(R.id.top_champion_points_tv);

                // The icon bitmap comes from championData by champion id.
                iconView.setImageBitmap(championData.loadChampionIcon(mastery.getChampionId(), getActivity()));
                levelBanner.setImageDrawable(MasteryBanner.getMasteryBanner(mastery.getChampionLevel(), getContext()));

                // If the id is not known to championData, the name keeps whatever the inflated
                // layout shows.
                if(null != championData.getChampion(mastery.getChampionId())) {
                    nameText.setText(championData.getChampion(mastery.getChampionId()).getName());
                }
                levelText.setText(getString(R.string.level_caps) + " " + String.valueOf(mastery.getChampionLevel()));
                pointsText.setText(String.valueOf(mastery.getChampionPoints()));

                // Zero width with weight 1 makes each added champion share the row width equally.
                layout.addView(topChampLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                numDisplayed--;
            }
        }
    }
}
