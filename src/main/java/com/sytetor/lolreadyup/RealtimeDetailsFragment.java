/*
 * Shows one summoner's details for a game in progress: their champion, summoner spells, likely
 * lane, solo-queue rank, role-specific averages for that champion, and up to three recent games on
 * it. onActivityCreated starts a chain of asynchronous requests: the summoner's full match list,
 * then the list filtered by championId, then one detail request per filtered match. The last
 * callback to finish calls postUiUpdate. Every path that changes the UI, including the profile
 * fetch started from the go-to-profile button, reaches the fragment as a Message to
 * RealtimeMessageHandler. That handler is paused and resumed with the fragment's lifecycle and
 * acts only while its fragment reference is set. populateViews then reads the fields filled by the
 * callbacks and hands the champion statistics to one of three update methods chosen by
 * determineRole.
 */
package com.sytetor.lolreadyup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.async.MatchCallback;
import com.sytetor.lolreadyup.data.async.MatchListCallback;
import com.sytetor.lolreadyup.data.async.MatchListTask;
import com.sytetor.lolreadyup.data.async.MatchTask;
import com.sytetor.lolreadyup.data.dto.LeagueQueue;
import com.sytetor.lolreadyup.data.dto.LeagueTier;
import com.sytetor.lolreadyup.data.dto.QueueType;
import com.sytetor.lolreadyup.data.dto.QueueTypeHelper;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.MatchList;
import net.rithms.riot.api.endpoints.match.dto.MatchReference;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameInfo;

public class RealtimeDetailsFragment extends Fragment {

    /**
     * Summoner id the screen was opened for; populateViews hides the go-to-profile button when it
     * equals the displayed summoner's id.
     */
    private String contextSummonerId;
    /**
     * Displayed summoner, looked up in the repository in onCreate. Its account id drives both
     * match list requests, and its leagues feed the rank views.
     */
    private SummonerCachedData summonerData;
    /**
     * Every match reference returned by the first request, used only to pick the lane icon. It is
     * set to an empty MatchList when that request returns nothing.
     */
    private MatchList allMatches;
    /**
     * Match references for championId only. They feed updateRoleStats and gate the recent games
     * section.
     */
    private MatchList championMatches;
    /**
     * Full match records filled by the detail callbacks. It stays null when either list request
     * comes back empty, so every reader sits behind a non-empty championMatches check.
     */
    private List<Match> matchDetails;
    private int championId;
    /**
     * Spell ids shown beside the champion icon, read from the arguments rather than from match
     * data.
     */
    private int summonerSpell1Id, summonerSpell2Id;
    /**
     * Created with the fragment and shared by all callbacks, so that UI work passes through the
     * pausable handler rather than touching views directly from a callback.
     */
    private RealtimeMessageHandler handler = new RealtimeMessageHandler();
    /**
     * Number of detail callbacks, success or error, received so far; compared against the request
     * total to know when the last one has arrived.
     */
    private int completedRequests;

    private ChampionData championData;
    private SummonerSpellCache summonerSpellData;
    private ItemData itemData;

    /**
     * Receives the result of the profile fetch started from the go-to-profile button and turns it
     * into message 11 or 12 for the handler.
     */
    private SummonerListener summonerFetchListener = new SummonerListener() {
        @Override
        public void onSummonersLoaded(List<SummonerCachedData> results) {
            // no-op
        }

        @Override
        public void onSummonerFetched(SummonerCachedData result) {
            // Dismiss progress dialog
            GenericFragmentDialog progress = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (progress != null) {
                progress.dismiss();
            }

            // The fetched summoner travels in the message's Bundle as a Serializable; handler case
            // 11 reads it back under the same key.
            Message message = new Message();
            message.what = 11;
            Bundle data = new Bundle();
            data.putSerializable("cached_summoner_argument", result);
            message.setData(data);

            handler.sendMessage(message);
        }

        @Override
        public void onSummonerFetchError(int resultCode) {
            // Only the result code is passed on, and this path does not dismiss the progress
            // dialog itself; handler case 12 does that before showing the error.
            Message message = new Message();
            message.what = 12;
            Bundle data = new Bundle();
            data.putInt("summoner_fetch_error_argument", resultCode);
            message.setData(data);

            handler.sendMessage(message);
        }
    };

    public RealtimeDetailsFragment() {
    }

    /**
     * Packs the values onCreate needs into the fragment's argument Bundle, which the framework
     * keeps when it recreates the fragment; onCreate reads them back under the same keys.
     */
    public static RealtimeDetailsFragment newInstance(SummonerCachedData summoner, String contextSummonerId, String currentSummonerId,
                                                      CurrentGameInfo gameInfo, int championId, int summonerSpell1Id,
                                                      int summonerSpell2Id) {
        RealtimeDetailsFragment fragment = new RealtimeDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("summoner_context_id_argument", contextSummonerId);
        args.putSerializable("current_game_info_argument", gameInfo);
        args.putInt("champion_id_argument", championId);
        args.putInt("summoner_spell_1_id_argument", summonerSpell1Id);
        args.putInt("summoner_spell_2_id_argument", summonerSpell2Id);
        args.putString("current_summoner_id_argument", currentSummonerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must have been set through newInstance; a fragment created with the bare
        // constructor has none and getArguments returns null here.
        contextSummonerId = getArguments().getString("summoner_context_id_argument");
        String currentSummonerId = getArguments().getString("current_summoner_id_argument");
        // The summoner comes from the repository by the current summoner id, not from the
        // arguments. Both match requests and populateViews rely on it being present.
        summonerData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerRepository().getSummoner(currentSummonerId);
        championId = getArguments().getInt("champion_id_argument");
        summonerSpell1Id = getArguments().getInt("summoner_spell_1_id_argument");
        summonerSpell2Id = getArguments().getInt("summoner_spell_2_id_argument");
        // Champion, spell and item data come from the application's shared GameDataManager and are
        // only used to load icons in populateViews.
        championData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getChampionData();
        summonerSpellData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerSpellData();
        itemData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getItemData();

        // Enable handling of the messages now that the fragment is active
        this.handler.setFragment(this);
        this.handler.resume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattached after onStop cleared it, so messages queued while paused are handled on return.
        this.handler.setFragment(this);
        this.handler.resume();
    }

    @Override
    public void onPause() {
        // The handler is paused before super.onPause and resumed in onResume, bracketing the span
        // in which the fragment is in the foreground.
        this.handler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Remove fragment from handler
        this.handler.setFragment(null);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_realtime_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the static game data has not loaded, no request starts and no progress dialog
        // appears, so nothing here leads to populateViews.
        GameDataManager gameData = ((LolReadyUpApplication)getActivity().getApplicationContext()).getGameData();
        if (!gameData.isLoaded()) {
            return;
        }
        // The requests are chained: first all matches, then the champion-specific ones, then their details
        GenericFragmentDialog.Builder progressDialogBuilder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
        progressDialogBuilder.setMessageRes(R.string.dialog_retrieving_summoner);
        progressDialogBuilder.setProgressBar(true, true);
        progressDialogBuilder.setCancelable(false);
        GenericFragmentDialog progress = progressDialogBuilder.build();
        progress.show(getActivity().getSupportFragmentManager(), "progress_dialog");

        // Each callback assigns its fields before posting the UI update, so populateViews always
        // sees allMatches and championMatches already set.
        final MatchListCallback matchListCallback = new MatchListCallback() {
            @Override
            public void onMatchList(String id, MatchList result) {
                // An empty first list skips both later requests. Both lists become empty MatchList
                // objects, the update is posted at once, and matchDetails stays null.
                if (result == null || result.getMatches() == null || result.getMatches().size() == 0) {
                    // Nothing to do. Just populate the views with nothing
                    allMatches = new MatchList();
                    championMatches = new MatchList();
                    postUiUpdate();
                    return;
                }

                allMatches = result;

                // Otherwise, initiate a new request for champion-specific matches
                loadChampionMatches();
            }
        };

        // The fourth argument is 0 here and championId in loadChampionMatches; that is the only
        // difference between the two list requests.
        new MatchListTask(getActivity(), gameData.getRegion(), matchListCallback, 0l, summonerData.getAccountId()).execute();
    }

    /**
     * Second link of the chain, called only from the first callback after allMatches has been set.
     */
    private void loadChampionMatches() {
        final MatchListCallback championMatchListCallback = new MatchListCallback() {
            @Override
            public void onMatchList(String id, MatchList result) {
                // With no champion matches the details step is skipped, while allMatches keeps the
                // first result, so the lane icon still reflects all games.
                if (result == null || result.getMatches() == null || result.getMatches().size() == 0) {
                    // Nothing to do. Just populate the views with nothing
                    championMatches = new MatchList();
                    postUiUpdate();
                    return;
                }

                championMatches = result;

                // Otherwise, initiate a new request for match details
                completedRequests = 0;
                loadMatchDetails(result);
            }
        };

        GameDataManager gameData = ((LolReadyUpApplication)getActivity().getApplicationContext()).getGameData();
        new MatchListTask(getActivity(), gameData.getRegion(), championMatchListCallback, championId, summonerData.getAccountId()).execute();
    }

    /**
     * Starts one MatchTask per reference and shares a single callback among them, so results
     * gather in matchDetails in arrival order; populateViews sorts them later.
     */
    private void loadMatchDetails(MatchList matches) {
        GameDataManager gameData = ((LolReadyUpApplication)getActivity().getApplicationContext()).getGameData();
        // Captured by the callback as the number of responses to wait for. It is at least 1,
        // because the caller only gets here with a non-empty list.
        final int completionTotal = matches.getMatches().size();
        matchDetails = new ArrayList<Match>();

        MatchCallback callback = new MatchCallback() {
            @Override
            public void onMatch(Match result) {
                // Success and error both count toward the total, so the update is posted once, on
                // whichever callback arrives last. For example, with 5 references, 4 matches
                // returned and 1 error, matchDetails holds 4 and the fifth callback posts. A null
                // result counts but adds nothing.
                completedRequests++;
                if (result != null) {
                    matchDetails.add(result);
                }

                if (completedRequests == completionTotal) {
                    // Done!
                    postUiUpdate();
                }
            }

            @Override
            public void onError(int errorCode) {
                completedRequests++;

                if (completedRequests == completionTotal) {
                    // Done after failure. Load whatever we have
                    postUiUpdate();
                }
            }
        };

        // Each request uses the game id of a reference from the champion list, with the same
        // region as the list requests.
        for (MatchReference ref : matches.getMatches()) {
            new MatchTask(getActivity(), gameData.getRegion(), callback).execute(ref.getGameId());
        }
    }

    /**
     * Sends code 10 rather than calling populateViews directly, so the view update runs through
     * the handler's pause handling and its null-fragment check.
     */
    private void postUiUpdate() {
        Message message = new Message();
        message.what = 10;
        handler.sendMessage(message);
    }

    /**
     * Builds the whole screen from the fields filled by the request chain. It reads its views
     * through getView and expects championMatches to be set, as it is on every path that posts
     * code 10.
     */
    protected void populateViews() {
        // Dismiss progress dialog, if it's still showing (might not be)
        GenericFragmentDialog progress = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (progress != null) {
            progress.dismiss();
        }

        // Show top-level layout
        ViewGroup topLevelLayout = (ViewGroup)getView().findViewById(R.id.realtime_details_layout);
        topLevelLayout.setVisibility(View.VISIBLE);

        ImageView championIcon = (ImageView)getView().findViewById(R.id.realtime_details_champion_icon_iv);
        // The champion icon opens ChampionDetailsActivity for championId when tapped.
        championIcon.setImageBitmap(championData.loadChampionIcon(championId, getActivity()));
        championIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                intent.putExtra("champion_id_argument", championId);
                getActivity().startActivity(intent);
            }
        });
        TextView summonerName = (TextView)getView().findViewById(R.id.realtime_details_summoner_name_tv);
        summonerName.setText(summonerData.getSummoner().getName());

        // Handle go to current user profile
        ImageView goToProfile = (ImageView)getView().findViewById(R.id.go_to_profile_iv);
        // Hidden when the displayed summoner is the one the screen belongs to; the click listener
        // below is attached either way.
        if (summonerData.getSummoner().getId().equals(contextSummonerId)) {
            goToProfile.setVisibility(View.GONE);
        } else {
            goToProfile.setVisibility(View.VISIBLE);
        }
        // A complete cached entry opens ContentActivity at once. A partial one first fetches the
        // summoner through summonerFetchListener, whose result arrives at the handler as message
        // 11 or 12.
        goToProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We may need to fetch additional data for the user, if we don't already have it
                if (!summonerData.isPartialEntry()) {
                    // Go to the profile now!
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("summoner_id_argument", summonerData.getId());
                    getActivity().startActivity(intent);
                } else {
                    // Show a progress dialog while we load the additional data needed to create the summoner object
                    GenericFragmentDialog.Builder progressDialogBuilder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                    progressDialogBuilder.setMessageRes(R.string.dialog_retrieving_summoner);
                    progressDialogBuilder.setProgressBar(true, true);
                    progressDialogBuilder.setCancelable(false);
                    GenericFragmentDialog progress = progressDialogBuilder.build();
                    // Reuses the progress_dialog tag, so onSummonerFetched or handler case 12 can
                    // find and dismiss this dialog.
                    progress.show(getActivity().getSupportFragmentManager(), "progress_dialog");

                    ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerRepository().loadSummonerById(summonerData.getId(), summonerFetchListener);
                }
            }
        });

        ImageView summonerSpell1Icon = (ImageView)getView().findViewById(R.id.realtime_details_summoner_spell_1_iv);
        summonerSpell1Icon.setImageBitmap(summonerSpellData.loadSpellIcon(summonerSpell1Id, getActivity()));

        ImageView summonerSpell2Icon = (ImageView)getView().findViewById(R.id.realtime_details_summoner_spell_2_iv);
        summonerSpell2Icon.setImageBitmap(summonerSpellData.loadSpellIcon(summonerSpell2Id, getActivity()));

        ImageView role = (ImageView)getView().findViewById(R.id.realtime_details_role_iv);
        // The lane icon comes from all matches, while updateRoleStats uses only champion matches,
        // so the two can disagree. The drawable name is lane_ plus the role string, for example
        // lane_bot_support; getIdentifier returns 0 when no drawable has that name.
        String roleStr = determineRole(allMatches);
        if (roleStr != null) {
            int roleResource = getResources().getIdentifier(String.format("lane_%s", roleStr), "drawable", getActivity().getPackageName());
            role.setImageResource(roleResource);
        }

        // We only handle ranked solo queues
        LeagueEntry soloQueue = null;
        // Takes the first league entry whose queue type equals the solo 5x5 name. With no such
        // entry, or a null set, the tier and record views are left as inflated.
        Set<LeagueEntry> queues = summonerData.getLeagues();
        if (queues != null) {
            Iterator<LeagueEntry> itr = queues.iterator();
            while (itr.hasNext()) {
                LeagueEntry next = itr.next();
                if (next.getQueueType().equals(LeagueQueue.RANKED_SOLO_5x5.getName())) {
                    soloQueue = next;
                    break;
                }
            }

            if (soloQueue != null) {
                ImageView rankIcon = (ImageView)getView().findViewById(R.id.realtime_details_tier_iv);
                TextView rankTier = (TextView)getView().findViewById(R.id.realtime_details_tier_name_tv);

                // valueOf needs the tier string to match a LeagueTier constant name exactly, or it
                // throws IllegalArgumentException. The default branch covers constants without a
                // case here and shows the unranked icon and label with no rank.
                switch (LeagueTier.valueOf(soloQueue.getTier())) {
                    case IRON:
                        rankIcon.setImageResource(R.drawable.rank_iron);
                        rankTier.setText(getString(R.string.iron) + " " + soloQueue.getRank());
                        break;
                    case BRONZE:
                        rankIcon.setImageResource(R.drawable.rank_bronze);
                        rankTier.setText(getString(R.string.bronze) + " " + soloQueue.getRank());
                        break;
                    case SILVER:
                        rankIcon.setImageResource(R.drawable.rank_silver);
                        rankTier.setText(getString(R.string.silver) + " " + soloQueue.getRank());
                        break;
                    case GOLD:
                        rankIcon.setImageResource(R.drawable.rank_gold);
                        rankTier.setText(getString(R.string.gold) + " " + soloQueue.getRank());
                        break;
                    case PLATINUM:
                        rankIcon.setImageResource(R.drawable.rank_platinum);
                        rankTier.setText(getString(R.string.platinum) + " " + soloQueue.getRank());
                        break;
                    case DIAMOND:
                        rankIcon.setImageResource(R.drawable.rank_diamond);
                        rankTier.setText(getString(R.string.diamond) + " " + soloQueue.getRank());
                        break;
                    case MASTER:
                        rankIcon.setImageResource(R.drawable.rank_master);
                        rankTier.setText(getString(R.string.master) + " " + soloQueue.getRank());
                        break;
                    case GRANDMASTER:
                        rankIcon.setImageResource(R.drawable.rank_grandmaster);
                        rankTier.setText(getString(R.string.grandmaster) + " " + soloQueue.getRank());
                        break;
                    case CHALLENGER:
                        rankIcon.setImageResource(R.drawable.rank_challenger);
                        rankTier.setText(getString(R.string.challenger) + " " + soloQueue.getRank());
                        break;
                    default:
                        rankIcon.setImageResource(R.drawable.rank_unranked);
                        rankTier.setText(getString(R.string.unranked));
                        break;
                }

                int winCount = soloQueue.getWins();
                int lossCount = soloQueue.getLosses();

                TextView rankRecord = (TextView)getView().findViewById(R.id.realtime_details_ranked_wins);
                // Wins and losses are turned into strings to fill the two arguments of the
                // localized format string.
                rankRecord.setText(String.format(getString(R.string.realtime_details_ranked_wins), winCount + "", lossCount + ""));
            }
        }

        // Handle champion-specific stats
        updateRoleStats();

        // Badges are hidden
        LinearLayout badgeLayout = (LinearLayout)getView().findViewById(R.id.realtime_details_badge_layout);
        badgeLayout.setVisibility(View.GONE);

        // Set last three matches (if any) on champion detail view
        TextView champLastThreeMatchesNone = (TextView)getView().findViewById(R.id.realtime_details_champ_last_games_no_game_tv);
        // The section is gated on championMatches, not matchDetails. If champion matches exist but
        // every detail request failed, the no-game text is hidden and no summaries are added.
        if (championMatches == null || championMatches.getMatches() == null || championMatches.getMatches().size() <= 0) {
            champLastThreeMatchesNone.setVisibility(View.VISIBLE);
        } else {
            champLastThreeMatchesNone.setVisibility(View.GONE);

            // Generate comparator for comparing match data by date (newest first)
            class MatchComparatorByDate implements Comparator<Match> {
                @Override
                public int compare(Match m1, Match m2) {
                    return compareByCreation(m1, m2);
                }

                public int compareByCreation(final Match m1, final Match m2) {
                    // Larger creation times sort first, so the newest match lands at index 0. For
                    // example, times 300, 100 and 200 sort to 300, 200, 100; equal times compare
                    // as 0.
                    if (m1.getGameCreation() == m2.getGameCreation()) {
                        return 0;
                    } else if (m1.getGameCreation() > m2.getGameCreation()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }

            // Sorts matchDetails in place; the loop below depends on this order to pick the most
            // recent games.
            Collections.sort(matchDetails, new MatchComparatorByDate());

            // Only show three most recent matches
            Resources res = getActivity().getResources();
            LinearLayout matchSummaryLayout = (LinearLayout)getView().findViewById(R.id.realtime_details_champ_last_games_layout);
            // At most three summaries: with 5 details the loop covers indexes 0 to 2, and with 2
            // details it covers 0 and 1.
            for (int i = 0; i < Math.min(3, matchDetails.size()); i++) {
                final Match currentMatch = matchDetails.get(i);

                // Inflate the match summary
                ViewGroup matchSummary = (ViewGroup) View.inflate(getActivity(), R.layout.view_historic_match_summary, null);

                // Set the champion icon
                ImageView champIcon = (ImageView)matchSummary.findViewById(R.id.match_champion_icon_iv);
                // Every summary shows championId's icon, since only matches from the champion
                // request are listed.
                champIcon.setImageBitmap(championData.loadChampionIcon(championId, getActivity()));
                champIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                        intent.putExtra("champion_id_argument", championId);
                        getActivity().startActivity(intent);
                    }
                });

                // Lookup the participant matching the champion ID
                Participant targetParticipant = null;
                // The first participant with championId is taken as the summoner; no other
                // participant field is compared.
                Iterator<Participant> pos = currentMatch.getParticipants().iterator();
                while (pos.hasNext()) {
                    Participant p = pos.next();
                    if (p.getChampionId() == championId) {
                        targetParticipant = p;
                        break;
                    }
                }

                // break ends the whole loop, so once one match lacks the champion, no later match
                // is shown either.
                if (targetParticipant == null) {
                    break;
                }

                // Set the win-loss criteria
                TextView result = (TextView)matchSummary.findViewById(R.id.match_outcome_tv);
                TextView kda = (TextView)matchSummary.findViewById(R.id.match_kda_tv);
                FrameLayout bgHolder = (FrameLayout)matchSummary.findViewById(R.id.match_list_item_bg);
                // Win and loss differ only in label, colour and background glow; the white shadow
                // of radius 3 is the same for both.
                if (targetParticipant.getStats().isWin()) {
                    result.setText(getString(R.string.win));
                    result.setTextColor(res.getColor(R.color.winner_green));
                    result.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
                    kda.setTextColor(res.getColor(R.color.winner_green));
                    kda.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
                    bgHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_green_glow));
                } else {
                    result.setText(getString(R.string.loss));
                    result.setTextColor(res.getColor(R.color.loser_red));
                    result.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
                    kda.setTextColor(res.getColor(R.color.loser_red));
                    kda.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
                    bgHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_red_glow));
                }
                // Tapping the row opens MatchDetailsActivity with this match's game id, captured
                // through the final currentMatch.
                bgHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MatchDetailsActivity.class);
                        intent.putExtra("match_id_argument", currentMatch.getGameId());
                        getActivity().startActivity(intent);
                    }
                });

                // Set the queue
                TextView queue = (TextView)matchSummary.findViewById(R.id.match_queue_tv);
                // The queue id is mapped to a QueueType and its localized name. When the helper
                // returns an empty string, the match's game mode is shown instead.
                String queueName = QueueTypeHelper.getLocalizedQueueTypeName(QueueType.getQueueTypeByConfigId(currentMatch.getQueueId()), getContext());
                if (queueName.equals("")) {
                    queueName = currentMatch.getGameMode();
                }
                queue.setText(queueName);

                // Set the date
                TextView date = (TextView)matchSummary.findViewById(R.id.match_date_tv);
                // The creation time is formatted with the default locale's short date and short
                // time styles, and every slash in the result is replaced by a dash.
                date.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(currentMatch.getGameCreation()).replace('/', '-'));

                // Set KDA
                TextView kdaValue = (TextView)matchSummary.findViewById(R.id.match_kda_tv);
                // Shows kills, deaths and assists; for example, 5, 2 and 7 give the localized
                // label followed by 5/2/7.
                kdaValue.setText(String.format("%s: %d/%d/%d", getString(R.string.kda), targetParticipant.getStats().getKills(), targetParticipant.getStats().getDeaths(), targetParticipant.getStats().getAssists()));

                // Set gold
                TextView gold = (TextView)matchSummary.findViewById(R.id.match_gold_tv);
                final long goldEarned = targetParticipant.getStats().getGoldEarned();
                // Above 1000 the gold is shown in whole thousands, truncated by integer division:
                // 12750 shows as 12k and 1001 as 1k, while exactly 1000 shows as 1000.
                if (goldEarned > 1000) {
                    gold.setText(String.format("%s: %dk", getString(R.string.gold), goldEarned / 1000));
                } else {
                    gold.setText(String.format("%s: %d", getString(R.string.gold), goldEarned));
                }

                // Set creeps
                TextView creeps = (TextView)matchSummary.findViewById(R.id.match_creeps_tv);
                // Creep score adds lane minions and neutral monsters together.
                creeps.setText(String.format("%s: %d", getString(R.string.creeps), targetParticipant.getStats().getTotalMinionsKilled() + targetParticipant.getStats().getNeutralMinionsKilled()));

                // Set summoner spell icons
                ImageView spell1 = (ImageView)matchSummary.findViewById(R.id.match_summoner_spell_1_iv);
                spell1.setImageBitmap(summonerSpellData.loadSpellIcon(targetParticipant.getSpell1Id(), getActivity()));
                ImageView spell2 = (ImageView)matchSummary.findViewById(R.id.match_summoner_spell_2_iv);
                spell2.setImageBitmap(summonerSpellData.loadSpellIcon(targetParticipant.getSpell2Id(), getActivity()));

                // Set items
                List<Integer> itemIds = new ArrayList<Integer>();
                if (targetParticipant.getStats().getItem0() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem0());
                }
                if (targetParticipant.getStats().getItem1() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem1());
                }
                if (targetParticipant.getStats().getItem2() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem2());
                }
                if (targetParticipant.getStats().getItem3() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem3());
                }
                if (targetParticipant.getStats().getItem4() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem4());
                }
                if (targetParticipant.getStats().getItem5() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem5());
                }
                if (targetParticipant.getStats().getItem6() != 0) {
                    itemIds.add(targetParticipant.getStats().getItem6());
                }
                // Pad with empty item slots
                for (long j = itemIds.size(); j < 7; j++) {
                    itemIds.add(0);
                }

                ImageView item0 = (ImageView)matchSummary.findViewById(R.id.match_item_0_iv);
                // Each icon loads the id at its own index, so filled slots appear first and padded
                // zeros fill the right-hand slots.
                item0.setImageBitmap(itemData.loadItemIcon(itemIds.get(0), getActivity()));
                item0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Integer is unboxed to long, so ItemDetailsActivity receives the item
                        // id as a long extra; a 0 slot starts nothing.
                        long itemId = itemIds.get(0);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item1 = (ImageView)matchSummary.findViewById(R.id.match_item_1_iv);
                item1.setImageBitmap(itemData.loadItemIcon(itemIds.get(1), getActivity()));
                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(1);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item2 = (ImageView)matchSummary.findViewById(R.id.match_item_2_iv);
                item2.setImageBitmap(itemData.loadItemIcon(itemIds.get(2), getActivity()));
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(2);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item3 = (ImageView)matchSummary.findViewById(R.id.match_item_3_iv);
                item3.setImageBitmap(itemData.loadItemIcon(itemIds.get(3), getActivity()));
                item3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(3);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item4 = (ImageView)matchSummary.findViewById(R.id.match_item_4_iv);
                item4.setImageBitmap(itemData.loadItemIcon(itemIds.get(4), getActivity()));
                item4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(4);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item5 = (ImageView)matchSummary.findViewById(R.id.match_item_5_iv);
                item5.setImageBitmap(itemData.loadItemIcon(itemIds.get(5), getActivity()));
                item5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(5);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                ImageView item6 = (ImageView)matchSummary.findViewById(R.id.match_item_6_iv);
                item6.setImageBitmap(itemData.loadItemIcon(itemIds.get(6), getActivity()));
                item6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long itemId = itemIds.get(6);
                        if (itemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", itemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                // Each summary is appended at full width with normal_margin above and below.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int normalMargin = (int) getResources().getDimension(R.dimen.normal_margin);
                params.setMargins(0, normalMargin, 0, normalMargin);
                matchSummaryLayout.addView(matchSummary, params);
            }
        }
    }

    /**
     * Chooses statistics by the most common role in the champion matches. jungle and bot_support
     * get their own methods; every other role, or null, falls to lane stats. With an empty list,
     * determineRole returns bot_carry, so lane stats are used.
     */
    private void updateRoleStats() {
        String roleStr = determineRole(championMatches);
        if (roleStr != null) {
            if (roleStr.equals("jungle")) {
                updateJungleStats();
            } else if (roleStr.equals("bot_support")) {
                updateSupportStats();
            } else {
                updateLaneStats();
            }
        } else {
            updateLaneStats();
        }
    }

    /**
     * Averages jungle monster kills and kills in the enemy jungle over the champion matches whose
     * timeline lane is JUNGLE.
     */
    private void updateJungleStats() {
        TextView extraStats1 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_title);
        TextView extraStats1Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_value);
        TextView extraStats2 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_title);
        TextView extraStats2Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_value);
        extraStats1.setText(R.string.jungle_cs);
        extraStats2.setText(R.string.counter_jungle_cs);

        // matchDetails is read only when champion matches exist, which is exactly when
        // loadMatchDetails created it.
        if (championMatches.getMatches() != null && championMatches.getMatches().size() > 0) {
            double jungleCs = 0.0;
            double counterJungleCs = 0.0;
            int matchCount = 0;
            Iterator<Match> itr = matchDetails.iterator();
            while (itr.hasNext()) {
                Match match = itr.next();
                Participant participant = null;

                // Find participant out of all participants
                Iterator<Participant> pos = match.getParticipants().iterator();
                while (pos.hasNext()) {
                    Participant p = pos.next();
                    if (p.getChampionId() == championId) {
                        participant = p;
                        break;
                    }
                }

                // Only include data where the participant played jungle
                if (participant != null && participant.getTimeline() != null && participant.getTimeline().getLane().equals("JUNGLE")) {
                    matchCount++;
                    jungleCs += participant.getStats().getNeutralMinionsKilled();
                    counterJungleCs += participant.getStats().getNeutralMinionsKilledEnemyJungle();
                }
            }

            if (matchCount > 0) {
                // %.01f prints one decimal place, for example 90.0 or 12.3.
                extraStats1Value.setText(String.format("%.01f", jungleCs / matchCount));
                extraStats2Value.setText(String.format("%.01f", counterJungleCs / matchCount));
            } else {
                // With no qualifying match both values read 0.0, and no division by zero takes
                // place.
                extraStats1Value.setText("0.0");
                extraStats2Value.setText("0.0");
            }
        } else {
            extraStats1Value.setText("0.0");
            extraStats2Value.setText("0.0");
        }
    }

    /**
     * Averages the 0-10 entry of the per-minute gold deltas and the wards placed, over champion
     * matches whose timeline role is DUO_SUPPORT.
     */
    private void updateSupportStats() {
        TextView extraStats1 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_title);
        TextView extraStats1Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_value);
        TextView extraStats2 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_title);
        TextView extraStats2Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_value);
        extraStats1.setText(R.string.gold_at_10);
        extraStats2.setText(R.string.wards_placed);

        if (championMatches.getMatches() != null && championMatches.getMatches().size() > 0) {
            double gold10 = 0.0;
            double wardsPlaced = 0.0;
            int matchCount = 0;
            Iterator<Match> itr = matchDetails.iterator();
            while (itr.hasNext()) {
                Match match = itr.next();
                Participant participant = null;

                // Find participant out of all participants
                Iterator<Participant> pos = match.getParticipants().iterator();
                while (pos.hasNext()) {
                    Participant p = pos.next();
                    if (p.getChampionId() == championId) {
                        participant = p;
                        break;
                    }
                }

                // Only include data where the participant played support
                if (participant != null && participant.getTimeline() != null && participant.getTimeline().getRole().equals("DUO_SUPPORT")) {
                    matchCount++;
                    // A match without gold deltas still counts in matchCount and adds 0 to the
                    // gold sum, pulling the average down.
                    if (participant.getTimeline().getGoldPerMinDeltas() != null) {
                        gold10 += participant.getTimeline().getGoldPerMinDeltas().get("0-10");
                    }
                    wardsPlaced += participant.getStats().getWardsPlaced();
                }
            }

            if (matchCount > 0) {
                // The gold average is truncated to an int: 250.7 and 300.1 average to 275.4 and
                // show as 275.
                extraStats1Value.setText(String.format("%d", (int)(gold10 / matchCount)));
                extraStats2Value.setText(String.format("%.01f", wardsPlaced / matchCount));
            } else {
                extraStats1Value.setText("0.0");
                extraStats2Value.setText("0.0");
            }
        } else {
            extraStats1Value.setText("0.0");
            extraStats2Value.setText("0.0");
        }
    }

    /**
     * Estimates creep score at ten minutes and its difference against the opponent, averaged over
     * champion matches that are neither support nor jungle.
     */
    private void updateLaneStats() {
        TextView extraStats1 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_title);
        TextView extraStats1Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_1_value);
        TextView extraStats2 = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_title);
        TextView extraStats2Value = (TextView)getView().findViewById(R.id.realtime_details_champion_stats_extra_2_value);
        extraStats1.setText(R.string.cs_at_10);
        extraStats2.setText(R.string.cs_diff_at_10);

        // Unlike the other two methods, this one also checks championMatches for null, because
        // updateRoleStats falls back here when determineRole returns null.
        if (championMatches != null && championMatches.getMatches() != null && championMatches.getMatches().size() > 0) {
            double cs = 0.0;
            double csDiff = 0.0;
            int matchCount = 0;
            Iterator<Match> itr = matchDetails.iterator();
            while (itr.hasNext()) {
                Match match = itr.next();
                Participant participant = null;

                // Find participant out of all participants
                Iterator<Participant> pos = match.getParticipants().iterator();
                while (pos.hasNext()) {
                    Participant p = pos.next();
                    if (p.getChampionId() == championId) {
                        participant = p;
                        break;
                    }
                }

                // Matches without the champion or without timeline data are skipped and not
                // counted.
                if (participant == null || participant.getTimeline() == null) {
                    continue;
                }

                // Only include data where the participant played a lane
                String lane = participant.getTimeline().getLane();
                // Support is tested by role and jungle by lane, as in the other two methods, so
                // this excludes exactly the matches those methods would accept.
                if (participant.getTimeline().getRole().equals("DUO_SUPPORT") || lane.equals("JUNGLE")) {
                    continue;
                }

                matchCount++;

                if (participant.getTimeline().getCreepsPerMinDeltas() != null) {
                    // The 0-10 delta is a per-minute rate, so multiplying by 10 gives creeps by
                    // ten minutes: 7.2 per minute adds 72.
                    cs += participant.getTimeline().getCreepsPerMinDeltas().get("0-10") * 10.0;
                } else {
                    cs += 0.0;
                }

                // As with creeps, a match with no diff deltas is still counted and adds 0.
                if (participant.getTimeline().getCsDiffPerMinDeltas() != null) {
                    csDiff += participant.getTimeline().getCsDiffPerMinDeltas().get("0-10") * 10.0;
                } else {
                    csDiff += 0.0;
                }
            }

            if (matchCount > 0) {
                extraStats1Value.setText(String.format("%.01f", cs / matchCount));
                double csDiffAvg = (csDiff / matchCount);
                // Positive averages get an explicit plus sign; negatives already carry a minus,
                // and zero prints as 0.0. For example, diffs of 1.5 and -0.5 per minute add 15 and
                // -5, which average to +5.0.
                if (csDiffAvg > 0) {
                    extraStats2Value.setText(String.format("+%.01f", csDiffAvg));
                } else {
                    extraStats2Value.setText(String.format("%.01f", csDiffAvg));
                }
            } else {
                extraStats1Value.setText("0.0");
                extraStats2Value.setText("0.0");
            }
        } else {
            extraStats1Value.setText("0.0");
            extraStats2Value.setText("0.0");
        }
    }

    /**
     * Returns null only for a null list. Otherwise it returns one of five role strings, even when
     * no match was counted.
     */
    private String determineRole(MatchList matches) {
        // Counts the lane/role of each match and picks the most frequent one
        int midLane = 0;
        int topLane = 0;
        int jungle = 0;
        int botSupport = 0;
        int botCarry = 0;
        TreeMap<Integer, String> roleFinder = new TreeMap<Integer, String>();


        if (null != matches) {
            if (null != matches.getMatches()) {
                Iterator<MatchReference> itr = matches.getMatches().iterator();
                while (itr.hasNext()) {
                    MatchReference match = itr.next();
                    if (match != null) {
                        String lane = match.getLane();
                        String role = match.getRole();
                        // References missing either lane or role add to no counter. Both spellings
                        // of the mid and bottom lanes are accepted, and the bottom lane splits on
                        // role into support or carry.
                        if (lane != null && role != null) {
                            // Update the appropriate counter
                            if (lane.equals("MID") || lane.equals("MIDDLE")) {
                                midLane++;
                            } else if (lane.equals("TOP")) {
                                topLane++;
                            } else if (lane.equals("BOT") || lane.equals("BOTTOM")) {
                                if (role.equals("DUO_SUPPORT")) {
                                    botSupport++;
                                } else {
                                    botCarry++;
                                }
                            } else {
                                // Any other lane counts as jungle
                                jungle++;
                            }
                        }
                    }
                }
            }

            // The highest count wins; on equal counts the role put later replaces the earlier one
            roleFinder.put(midLane, "mid");
            roleFinder.put(topLane, "top");
            roleFinder.put(jungle, "jungle");
            roleFinder.put(botSupport, "bot_support");
            roleFinder.put(botCarry, "bot_carry");

            // The TreeMap is keyed by count, so lastEntry holds the highest count. For example,
            // mid 2, top 0, jungle 2, support 0, carry 0 leaves 0 mapped to bot_carry and 2 to
            // jungle, giving jungle. With no counted matches every put uses key 0, and the result
            // is bot_carry.
            Map.Entry<Integer, String> grandWinner = roleFinder.lastEntry();
            return grandWinner.getValue();
        } else {
            return null;
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The fragment reference is set in
     * onCreate and onResume and cleared in onStop, and every case checks it for null before use.
     */
    private static class RealtimeMessageHandler extends PausableMessageHandler {
        protected RealtimeDetailsFragment fragment;

        final void setFragment(RealtimeDetailsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Returns true for every message, so whatever queuing the base class applies covers all
         * three codes alike.
         */
        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void handleQueued(Message msg) {
            // Code 10 comes from postUiUpdate to draw the screen, 11 from onSummonerFetched, and
            // 12 from onSummonerFetchError.
            switch (msg.what) {
                case 10:
                    if (fragment != null) {
                        fragment.populateViews();
                    }
                    break;
                case 11:
                    if (fragment != null) {
                        Bundle data = msg.getData();
                        SummonerCachedData summoner = (SummonerCachedData) data.getSerializable("cached_summoner_argument");

                        // Save summoner in settings
                        GameDataManager gameData = ((LolReadyUpApplication)(fragment.getActivity().getApplication())).getGameData();
                        // Caches the fetched summoner, then opens ContentActivity with the id of
                        // the fragment's summonerData rather than an id read from the fetched
                        // object.
                        gameData.getSummonerRepository().cacheSummoner(summoner);

                        // Initiate an activity so this view gets redrawn with a more complete summoner entry
                        Intent intent = new Intent(fragment.getActivity(), ContentActivity.class);
                        intent.putExtra("summoner_id_argument", fragment.summonerData.getId());
                        fragment.getActivity().startActivity(intent);
                    }
                    break;
                case 12:
                    if (fragment != null) {
                        // The fetch failed: the non-cancelable progress dialog goes and the error shows
                        GenericFragmentDialog progress = (GenericFragmentDialog) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
                        if (progress != null) {
                            progress.dismiss();
                        }
                        int resultCode = msg.getData().getInt("summoner_fetch_error_argument");
                        // Result codes 500 and 503 pick the server error text; any other code
                        // picks the summoner-not-found text.
                        GenericFragmentDialog.newErrorDialog(fragment.getActivity(), resultCode == 500 || resultCode == 503
                                ? R.string.riot_side_server_error : R.string.dialog_summoner_not_found)
                                .show(fragment.getActivity().getSupportFragmentManager(), "error_dialog");
                    }
                    break;
            }
        }
    }
}
