/*
 * Shows one finished match. The fragment starts a match fetch for the id in its arguments while a
 * non-cancelable progress dialog is up, then lays out both teams with each participant's stats,
 * items and bans; taps open build, champion or item detail screens. Fetch and summoner results
 * come in through callbacks that only wrap them in Messages for MatchHandler, whose handleQueued
 * calls showMatch, saveSummoners or showSummonerNotFoundError. When the match hides identities and
 * a player list was passed in, missing summoners are fetched and cached first, and names are
 * matched to participants by team and champion.
 */
package com.sytetor.lolreadyup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.BuildFactory;
import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.QueueType;
import com.sytetor.lolreadyup.data.dto.QueueTypeHelper;
import com.sytetor.lolreadyup.data.async.MatchCallback;
import com.sytetor.lolreadyup.data.async.MatchTask;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.match.dto.ParticipantIdentity;
import net.rithms.riot.api.endpoints.match.dto.ParticipantStats;
import net.rithms.riot.api.endpoints.match.dto.Player;
import net.rithms.riot.api.endpoints.match.dto.TeamBans;

public class MatchDetailsFragment extends Fragment {
    /**
     * Receives every result from the callbacks below. It is resumed in onStart and paused in
     * onStop, and its owner is this fragment only between onStart and onDestroyView.
     */
    private MatchHandler handler = new MatchHandler();
    /**
     * Set by showMatch, and set to null when the fetch fails. renderMatch,
     * findSummonerForParticipant and the row click listeners read it later.
     */
    private Match match;
    /**
     * Optional list given to newInstance. When it is null, the match is never treated as having
     * hidden players and no summoner lookup runs. It is also forwarded to BuildDetailsActivity.
     */
    private ArrayList<Player> players;

    /**
     * Turns the fetch outcome into a Message: what 10 carries the Match and what 13 carries the
     * error status. handleQueued maps these to showMatch(match, 200) and showMatch(null, status).
     */
    private MatchCallback detailsCallback = new MatchCallback(){

        @Override
        public void onMatch(Match match) {

            Message message = new Message();
            message.what = 10;
            Bundle bundle = new Bundle();
            // The key must equal the one handleQueued reads back for what 10.
            bundle.putSerializable("match_detail_argument", match);
            message.setData(bundle);

            handler.sendMessage(message);
        }

        @Override
        public void onError(int status) {

            Message message = new Message();
            message.what = 13;
            Bundle bundle = new Bundle();
            bundle.putInt("match_fetch_error_argument", status);
            message.setData(bundle);

            handler.sendMessage(message);
        }
    };

    /**
     * Used by showMatch when it asks the repository to refresh unknown summoners.
     * onSummonerFetched is left empty, so only the batch result (what 11) and the error (what 12)
     * reach the handler.
     */
    private SummonerListener summonersCallback = new SummonerListener() {
        @Override
        public void onSummonerFetched(SummonerCachedData summoner) {

        }

        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) {

            Message message = new Message();
            message.what = 11;
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because Bundle.putSerializable needs a Serializable value
            // and the List interface does not promise one. handleQueued reads it back as a List.
            bundle.putSerializable("summoners_argument", new ArrayList<>(summoners));
            message.setData(bundle);

            handler.sendMessage(message);
        }

        @Override
        public void onSummonerFetchError(int status) {

            handler.sendEmptyMessage(12);
        }
    };

    /**
     * Builds the argument bundle that onCreate reads. The players key is written only when a list
     * is given, so otherwise getSerializable returns null and hasHiddenPlayers returns false.
     */
    public static MatchDetailsFragment newInstance(long matchId, ArrayList<Player> players) {

        MatchDetailsFragment fragment = new MatchDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("match_id_argument", matchId);

        if(players != null) {

            bundle.putSerializable("match_players_argument", players);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments bundle set by newInstance; both the match id and the optional
        // players list come from it.
        long matchId = getArguments().getLong("match_id_argument");
        players = (ArrayList<Player>)getArguments().getSerializable("match_players_argument");

        // renderMatch, showSummonerNotFoundError and showMatch's error case find this dialog again by the tag
        // match_details_progress_dialog, so the tags must stay equal. It is not cancelable, so it
        // stays until one of them dismisses it.
        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);

        builder.setMessageRes(R.string.fetching_match_details);
        builder.setProgressBar(true, true);
        builder.setCancelable(false);

        GenericFragmentDialog progress = builder.build();
        progress.show(getActivity().getSupportFragmentManager(), "match_details_progress_dialog");

        GameDataManager gameDataManager = ((LolReadyUpApplication)getActivity().getApplicationContext()).getGameData();

        // Without ready game data no fetch is started, so nothing else would close the dialog.
        if(!gameDataManager.isLoaded()) {

            progress.dismiss();
            return;
        }

        // The result comes back through detailsCallback. The fetch uses the region held by the
        // loaded game data.
        new MatchTask(getActivity(), gameDataManager.getRegion(), detailsCallback)
                .execute(matchId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; renderMatch fills it later and checks getView before touching
        // any view.
        return inflater.inflate(R.layout.fragment_match_details, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds the owner before resuming, since handleQueued calls owner methods directly.
        handler.setOwner(this);
        handler.resume();
    }


    @Override
    public void onStop() {
        // Paired with resume in onStart; shouldQueue below returns true for every message.
        handler.pause();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clears the only link from the static handler to this fragment once its view is gone;
        // onStart sets it again.
        handler.setOwner(null);
        super.onDestroyView();
    }

    /**
     * Called from handleQueued for both success (status 200) and failure. A null match or any
     * other status replaces the progress dialog with an error dialog. On success it either renders
     * right away or, when identities are hidden, first fetches the listed summoners the repository
     * lacks; renderMatch then runs from saveSummoners.
     */
    protected void showMatch(Match match, int status) {

        // Stored before the checks, so a failed fetch leaves the field null.
        this.match = match;

        if(match == null || status != 200) {

            GenericFragmentDialog progress = (GenericFragmentDialog)getActivity().getSupportFragmentManager().findFragmentByTag("match_details_progress_dialog");

            if(progress != null) {

                progress.dismiss();
            }

            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.ERROR_DIALOG_TYPE);

            builder.setTitleRes(R.string.error);
            builder.setMessageRes(R.string.dialog_match_not_found);
            builder.setPositiveButton(getActivity().getString(R.string.ok));

            builder.build().show(getActivity().getSupportFragmentManager(), "match_id_argument");

            return;
        }

        // hasHiddenPlayers is true only when players is non-null, which lets the loop below
        // iterate over it.
        if(hasHiddenPlayers(match)) {

            SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();

            List<String> unloaded = new ArrayList<>();

            // Null entries are skipped. For example, three players of whom one is already cached
            // give two ids to refresh.
            for(Player player : players) {

                if(player != null) {

                    if(repository.getSummoner(player.getSummonerId()) == null) {

                        unloaded.add(player.getSummonerId());
                    }
                }
            }

            // The refresh reports back through summonersCallback as what 11 or what 12. When
            // nothing is missing, the cached data is enough to render now.
            if(unloaded.size() > 0) {

                repository.refreshSummoners(unloaded, summonersCallback, true);
            } else {

                renderMatch();
            }
        } else {

            renderMatch();
        }
    }

    /**
     * Caches every fetched summoner before rendering, because findSummonerForParticipant reads
     * names back from the repository, not from this list.
     */
    private void saveSummoners(List<SummonerCachedData> summoners) {

        SummonerRepository repository = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerRepository();

        for(SummonerCachedData summoner : summoners) {

            repository.cacheSummoner(summoner);
        }

        renderMatch();
    }

    /**
     * Reached on what 12. The progress dialog is dismissed first because it is not cancelable and
     * would otherwise stay over the error dialog.
     */
    private void showSummonerNotFoundError() {

        GenericFragmentDialog dialog = (GenericFragmentDialog)getActivity().getSupportFragmentManager().findFragmentByTag("match_details_progress_dialog");

        if(dialog != null) {

            dialog.dismiss();
        }

        GenericFragmentDialog.newErrorDialog(getActivity(), R.string.dialog_summoner_not_found)
                .show(getActivity().getSupportFragmentManager(), "match_details_error_dialog");
    }

    /**
     * Fills the whole view from the stored match, then dismisses the progress dialog. Drawing is
     * skipped when there is no match or no view, but the dismissal at the end runs in every case.
     * The layouts named blue hold the winning team and those named red the losing team, matching
     * their winning_team and losing_team view ids.
     */
    protected void renderMatch() {

        if(match != null && getView() != null) {

            // Lookup data comes from the application's GameDataManager; onCreate starts a fetch
            // only when that data is loaded.
            ChampionData championData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getChampionData();
            ItemData itemCache = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getItemData();
            SummonerSpellCache spellCache = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerSpellData();

            RelativeLayout layout = (RelativeLayout)getView().findViewById(R.id.match_details_game_layout);
            // The game layout becomes visible only here, once a match is available.
            layout.setVisibility(View.VISIBLE);

            TextView modeTextView = (TextView)getView().findViewById(R.id.match_details_game_mode_tv);
            // An empty localized queue name falls back to the raw game mode from the match.
            String mode = QueueTypeHelper.getLocalizedQueueTypeName(QueueType.getQueueTypeByConfigId(match.getQueueId()), getContext());
            modeTextView.setText((mode.equals("")) ? match.getGameMode() : mode);

            TextView lengthTextView = (TextView)getView().findViewById(R.id.match_details_game_length_tv);
            // Splits the duration in seconds into minutes and zero-padded seconds, so 1865 gives
            // 31:05.
            lengthTextView.setText(String.format("%d:%02d", match.getGameDuration() / 60, match.getGameDuration() % 60));

            List<Participant> participants = match.getParticipants();
            List<ParticipantIdentity> participantIdentities = match.getParticipantIdentities();

            // Participant 0 sets the reference team and whether it won; every other participant is
            // compared against it.
            long blueSide = participants.get(0).getTeamId();
            boolean blueWon = participants.get(0).getStats().isWin();

            LinearLayout blueLayout = (LinearLayout) getView().findViewById(R.id.match_details_winning_team_summoner_layout);
            LinearLayout redLayout = (LinearLayout) getView().findViewById(R.id.match_details_losing_team_summoner_layout);

            // Both rosters are cleared first, so a second render does not append duplicate rows.
            blueLayout.removeAllViews();
            RelativeLayout winningLayout = (RelativeLayout)getView().findViewById(R.id.match_details_winning_team_layout);
            winningLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_team_blue));

            redLayout.removeAllViews();
            RelativeLayout losingLayout = (RelativeLayout)getView().findViewById(R.id.match_details_losing_team_layout);
            losingLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_team_red));

            for(int index = 0; index < participants.size(); index++) {

                final Participant participant = participants.get(index);
                // Participant and identity are paired by list index.
                ParticipantIdentity identity = participantIdentities.get(index);
                ParticipantStats stats = participant.getStats();

                // Winners go to blueLayout. A participant on participant 0's team goes there if
                // that team won; a participant on the other team goes there if participant 0's
                // team lost. For example, if participant 0 is on team 100 and lost, a team 200
                // player gets !false and lands in the winning row.
                LinearLayout team = ((participant.getTeamId() == blueSide)? blueWon : !blueWon) ? blueLayout : redLayout;

                ViewGroup content = (ViewGroup)View.inflate(getActivity(), R.layout.view_historic_match_details_summoner, null);
                // Tapping a row opens BuildDetailsActivity with a build made from this
                // participant. When identities are hidden, the summoner name and id are filled in
                // from the cache if a summoner is found by team and champion.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);

                        Build build = BuildFactory.createBuild(participant, match);

                        if(hasHiddenPlayers(match)) {

                            SummonerCachedData cached = findSummonerForParticipant(participant.getTeamId(), participant.getChampionId());

                            if(cached != null) {

                                build.setSummonerName(cached.getSummoner().getName());
                                build.setSummonerId(cached.getSummoner().getId());
                            }
                        }

                        // Moves the build time forward by the game length in milliseconds. The
                        // 1000L keeps the product in long arithmetic, so 1865 seconds adds
                        // 1,865,000 ms.
                        build.setTime(new Date(build.getTime().getTime() + (match.getGameDuration() * 1000L)));

                        intent.putExtra("build_argument", build);
                        intent.putExtra("match_details_argument", match);
                        intent.putExtra("match_players_argument", players);

                        getActivity().startActivity(intent);
                    }
                });

                RelativeLayout baseLayout = (RelativeLayout)content.findViewById(R.id.match_list_item_bg);

                // The row background follows the side chosen above.
                if(team == blueLayout) {

                    baseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_clickable_thin));
                } else if(team == redLayout) {

                    baseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_red_glow));
                }

                ImageView icon = (ImageView)content.findViewById(R.id.match_champion_icon_iv);
                icon.setImageBitmap(championData.loadChampionIcon(participant.getChampionId(), getActivity()));
                // The champion icon has its own listener, which opens that champion's details
                // instead of the build.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                        intent.putExtra("champion_id_argument", participant.getChampionId());

                        getActivity().startActivity(intent);
                    }
                });

                TextView username = (TextView)content.findViewById(R.id.match_summoner_name_tv);

                // A visible player name is used as is. Otherwise the name comes from the cached
                // summoner matched by team and champion, falling back to the unranked opponent
                // text when no list was given or no summoner matched.
                if(identity.getPlayer() != null) {

                    username.setText(identity.getPlayer().getSummonerName());
                } else {

                    if(hasHiddenPlayers(match)) {

                        SummonerCachedData cached = findSummonerForParticipant(participant.getTeamId(), participant.getChampionId());

                        if(cached != null) {

                            username.setText(cached.getSummoner().getName());
                        } else {

                            username.setText(getString(R.string.unranked_opponent));
                        }

                    } else {

                        username.setText(getString(R.string.unranked_opponent));
                    }
                }

                ImageView spell1 = (ImageView)content.findViewById(R.id.match_summoner_spell_1_iv);
                spell1.setImageBitmap(spellCache.loadSpellIcon(participant.getSpell1Id(), getActivity()));

                ImageView spell2 = (ImageView)content.findViewById(R.id.match_summoner_spell_2_iv);
                spell2.setImageBitmap(spellCache.loadSpellIcon(participant.getSpell2Id(), getActivity()));

                TextView kdaView = (TextView)content.findViewById(R.id.match_kda_tv);
                // Shown as kills/deaths/assists, such as 7/2/10.
                kdaView.setText(String.format("%s: %d/%d/%d", getString(R.string.kda), stats.getKills(), stats.getDeaths(), stats.getAssists()));

                TextView goldView = (TextView)content.findViewById(R.id.match_gold_tv);
                long gold = stats.getGoldEarned();
                String goldText;

                // Amounts above 1000 are shown in whole thousands, cut down by integer division:
                // 12345 shows 12k, while exactly 1000 shows 1000.
                if(gold > 1000) {

                    goldText = String.format("%s: %dk", getString(R.string.gold), gold / 1000);
                } else {

                    goldText = String.format("%s: %d", getString(R.string.gold), gold);
                }

                goldView.setText(goldText);

                TextView towerView = (TextView)content.findViewById(R.id.match_towers_tv);
                towerView.setText(String.format("%s: %d", getString(R.string.towers), stats.getTurretKills()));

                TextView creepsView = (TextView)content.findViewById(R.id.match_creeps_tv);
                // The creep score adds lane minions and neutral monsters, so 150 and 20 show 170.
                creepsView.setText(String.format("%s: %d", getString(R.string.creeps), (stats.getTotalMinionsKilled() + stats.getNeutralMinionsKilled())));

                // Non-empty slots are collected in order, so items shift left past empty slots:
                // with only slots 1 and 4 filled, they show in views 0 and 1. The list is final
                // because the listeners below capture it.
                final List<Integer> itemIds = new ArrayList<>();

                if(stats.getItem0() != 0) {
                    itemIds.add(stats.getItem0());
                }
                if(stats.getItem1() != 0) {
                    itemIds.add(stats.getItem1());
                }
                if(stats.getItem2() != 0) {
                    itemIds.add(stats.getItem2());
                }
                if(stats.getItem3() != 0) {
                    itemIds.add(stats.getItem3());
                }
                if(stats.getItem4() != 0) {
                    itemIds.add(stats.getItem4());
                }
                if(stats.getItem5() != 0) {
                    itemIds.add(stats.getItem5());
                }
                if(stats.getItem6() != 0) {
                    itemIds.add(stats.getItem6());
                }

                // Pad with empty slots so all seven item views are filled
                for(int listIndex = itemIds.size(); listIndex < 7; listIndex++) {
                    itemIds.add(0);
                }

                // Each of the seven views shows the icon at its own index. Its listener opens
                // ItemDetailsActivity only for a nonzero id, so padded empty slots do nothing when
                // tapped.
                ImageView item0ImageView = (ImageView)content.findViewById(R.id.match_item_0_iv);
                item0ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(0), getActivity()));
                item0ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(0);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item1ImageView = (ImageView)content.findViewById(R.id.match_item_1_iv);
                item1ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(1), getActivity()));
                item1ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(1);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item2ImageView = (ImageView)content.findViewById(R.id.match_item_2_iv);
                item2ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(2), getActivity()));
                item2ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(2);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item3ImageView = (ImageView)content.findViewById(R.id.match_item_3_iv);
                item3ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(3), getActivity()));
                item3ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(3);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item4ImageView = (ImageView)content.findViewById(R.id.match_item_4_iv);
                item4ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(4), getActivity()));
                item4ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(4);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item5ImageView = (ImageView)content.findViewById(R.id.match_item_5_iv);
                item5ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(5), getActivity()));
                item5ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(5);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                // This is the last slot; the padding above makes sure index 6 exists.
                ImageView item6ImageView = (ImageView)content.findViewById(R.id.match_item_6_iv);
                item6ImageView.setImageBitmap(itemCache.loadItemIcon(itemIds.get(6), getActivity()));
                item6ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        long itemIdToLaunch = itemIds.get(6);

                        if(itemIdToLaunch != 0) {

                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemIdToLaunch);

                            getActivity().startActivity(intent);
                        }
                    }
                });

                // The row is attached only after all its views and listeners are set.
                team.addView(content);
            }

            LinearLayout blueBanLayout = (LinearLayout) getView().findViewById(R.id.match_details_winning_team_banned_layout);
            LinearLayout redBanLayout = (LinearLayout) getView().findViewById(R.id.match_details_losing_team_banned_layout);
            List<TeamBans> blueTeamBans = null;
            List<TeamBans> redTeamBans = null;

            // Ban lists are chosen by the same outcome: when participant 0's team won, teams entry
            // 0 fills the winning row and entry 1 the losing row, otherwise the reverse.
            if(blueWon) {
                blueTeamBans = match.getTeams().get(0).getBans();
                redTeamBans = match.getTeams().get(1).getBans();
            } else {
                blueTeamBans = match.getTeams().get(1).getBans();
                redTeamBans = match.getTeams().get(0).getBans();
            }

            // Both ban rows are hidden when the winning side's list is null or empty; only that
            // list is checked.
            if(blueTeamBans == null || blueTeamBans.size() == 0){
                blueBanLayout.setVisibility(View.GONE);
                redBanLayout.setVisibility(View.GONE);
            } else {
                blueBanLayout.setVisibility(View.VISIBLE);
                redBanLayout.setVisibility(View.VISIBLE);
                int banNum = 0;
                for(TeamBans teamBans : blueTeamBans){
                    // View ids are looked up by name from the counter, so the first ban goes to
                    // match_details_winning_team_banned_0_imageview, the next to _1, and so on.
                    int banId = getResources().getIdentifier(String.format("match_details_winning_team_banned_%d_imageview", banNum++), "id", getActivity().getPackageName());
                    // Copied to a final local so the listener can capture it.
                    final TeamBans bans = teamBans;
                    ImageView teamBanIV = (ImageView)(getView().findViewById(banId));
                    teamBanIV.setImageBitmap(championData.loadChampionIcon(teamBans.getChampionId(), getActivity()));
                    teamBanIV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                            intent.putExtra("champion_id_argument", bans.getChampionId());
                            getActivity().startActivity(intent);
                        }
                    });
                }

                // The counter restarts so the losing row also begins at view 0.
                banNum = 0;
                for(TeamBans teamBans : redTeamBans){
                    int banId = getResources().getIdentifier(String.format("match_details_losing_team_banned_%d_imageview", banNum++), "id", getActivity().getPackageName());
                    final TeamBans bans = teamBans;
                    ImageView teamBanIV = (ImageView)(getView().findViewById(banId));
                    teamBanIV.setImageBitmap(championData.loadChampionIcon(teamBans.getChampionId(), getActivity()));
                    teamBanIV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                            intent.putExtra("champion_id_argument", bans.getChampionId());
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }

        // Runs whether or not anything was drawn, closing the dialog shown in onCreate.
        GenericFragmentDialog dialog = (GenericFragmentDialog)getActivity().getSupportFragmentManager().findFragmentByTag("match_details_progress_dialog");

        if(dialog != null) {

            dialog.dismiss();
        }
    }

    // True when the match hides player identities and the known player list can be used to resolve them
    private boolean hasHiddenPlayers(Match match) {

        // With no player list nothing can be resolved, so the result is false. Missing or empty
        // identities count as hidden. Otherwise only the first identity is checked, and it stands
        // for the whole match.
        if(players == null) {

            return false;
        } else if(match.getParticipantIdentities() == null || match.getParticipantIdentities().size() <= 0) {

            return true;
        } else {

            return match.getParticipantIdentities().get(0).getPlayer() == null;
        }
    }

    /**
     * Linear search over players. For each non-null player it looks up that player's participant
     * by account id, and for the first one whose team and champion both equal the arguments it
     * returns the cached summoner. Returns null when no player matches or when the matched
     * summoner is not cached.
     */
    private SummonerCachedData findSummonerForParticipant(int teamId, int championId) {

        SummonerRepository repository = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerRepository();

        for(Player player : players) {

            if(player != null) {

                if(match.getParticipantByAccountId(player.getAccountId()).getTeamId() == teamId) {

                    if(match.getParticipantByAccountId(player.getAccountId()).getChampionId() == championId) {

                        return repository.getSummoner(player.getSummonerId());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Static, so it keeps no implicit reference to the fragment; the owner field is the only link,
     * and the lifecycle methods set and clear it.
     */
    private static class MatchHandler extends PausableMessageHandler {

        protected MatchDetailsFragment owner;

        final void setOwner(MatchDetailsFragment owner) {

            this.owner = owner;
        }

        @Override
        protected void handleQueued(Message inputMessage) {

            // These what codes are the ones set in the callbacks: 10 and 13 from the match fetch,
            // 11 and 12 from the summoner refresh. Any other code is ignored.
            switch(inputMessage.what) {

                case 10:
                    Match match = (Match)inputMessage.getData().getSerializable("match_detail_argument");

                    // 200 is the success status that showMatch checks for.
                    owner.showMatch(match, 200);
                    break;

                case 13:
                    int status = inputMessage.getData().getInt("match_fetch_error_argument");

                    owner.showMatch(null, status);
                    break;

                case 11:
                    List<SummonerCachedData> summoners = (List<SummonerCachedData>)inputMessage.getData().getSerializable("summoners_argument");

                    owner.saveSummoners(summoners);
                    break;

                case 12:

                    owner.showSummonerNotFoundError();
                    break;
            }
        }

        @Override
        protected boolean shouldQueue(Message inputMessage) {

            // Every message asks to be queued; none is singled out for immediate handling.
            return true;
        }
    }
}
