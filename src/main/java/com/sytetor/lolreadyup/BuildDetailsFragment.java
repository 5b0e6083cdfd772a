/*
 * Shows one player's build from a match: champion, summoner spells, final items, stats, ability
 * order, timed purchase events as a grid or a list, and both teams' rosters, each linking on to a
 * detail screen. The build, match and player list arrive as fragment arguments. When the build
 * lacks an ability order or an item order, or there is no match, onActivityCreated starts a
 * MatchTask and binds nothing until the result returns. Match and summoner lookup results are
 * posted as Messages to a MessageHandler, which passes them to the fragment it holds; that
 * reference is set in onResume and cleared in onStop, and the handler is paused and resumed with
 * the fragment. onMatchFetched, updateBuild and the direct path in onActivityCreated all end in
 * bindViews, which fills the layout from the current build and match.
 */
package com.sytetor.lolreadyup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.BuildFactory;
import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.async.MatchCallback;
import com.sytetor.lolreadyup.data.async.MatchTask;
import com.sytetor.lolreadyup.data.dto.Ability;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.BuildEvent;
import com.sytetor.lolreadyup.data.dto.BuildItem;
import com.sytetor.lolreadyup.ui.AddBuildDialog;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.ui.BuildEditDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.match.dto.ParticipantIdentity;
import net.rithms.riot.api.endpoints.match.dto.Player;
import net.rithms.riot.api.endpoints.static_data.dto.Item;

public class BuildDetailsFragment extends Fragment {
    /**
     * Replaced as a whole by onMatchFetched and updateBuild. Views show whichever Build this held
     * when bindViews last ran, while click handlers that read the field do so at click time.
     */
    private Build build;
    /**
     * Null until a match is supplied or fetched. onActivityCreated treats null as a reason to
     * fetch, and bindViews skips the team section while it is null.
     */
    private Match match;
    /**
     * Read by hasUnknownSummoners and findSummonerData to name participants whose identities carry
     * no player, and passed on unchanged when another participant's build is opened. When null,
     * hasUnknownSummoners returns false.
     */
    ArrayList<Player> players;
    /**
     * Created with the fragment and kept for its whole life; only its fragment reference changes,
     * in onResume and onStop.
     */
    private MessageHandler messageHandler = new MessageHandler();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so the
     * data goes through the argument Bundle built in newInstance instead.
     */
    public BuildDetailsFragment() {
    }

    /**
     * Packs the three values under the keys onCreate reads back. The keys must match exactly, or
     * onCreate gets null for that value.
     */
    public static BuildDetailsFragment newInstance(Build build, Match match, ArrayList<Player> players) {
        BuildDetailsFragment f = new BuildDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("build_argument", build);
        args.putSerializable("match_details_argument", match);
        args.putSerializable("match_players_argument", players);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance or be given the same three keys.
        Bundle args = getArguments();
        build = (Build)args.getSerializable("build_argument");
        match = (Match)args.getSerializable("match_details_argument");
        // The cast is unchecked: any Serializable stored under this key is taken to be a list of
        // Player.
        players = (ArrayList<Player>)args.getSerializable("match_players_argument");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before resume() so that handleQueued has a fragment to call for any message
        // dispatched from then on.
        messageHandler.setFragment(this);
        messageHandler.resume();
    }

    @Override
    public void onPause() {
        // The handler is paused before super.onPause() runs.
        messageHandler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // The reference is cleared here. The handler keeps no link to this fragment after onStop().
        messageHandler.setFragment(null);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any one missing piece forces a full refetch, so a build with both orders but no match
        // still goes to the network. Views are bound only in the else branch. On the fetch path
        // they stay unbound until onMatchFetched runs.
        if(build.getAbilityOrder() == null || build.getOrder() == null || match == null) {
            fetchMatchDetails();
        } else {
            // getView() returns the layout inflated in onCreateView, which has already run by this
            // point in the lifecycle.
            View root = getView();
            bindViews(root);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_build_details, container, false);
    }

    /**
     * Sets the Build reference to the Build passed in and binds the views if the Fragment
     * is expanded.
     * @param build the updated build
     */
    public void updateBuild(Build build) {
        // The content layout becomes visible only inside bindViews, so its visibility stands for
        // "views already bound". Before the first bind, the new build is dropped and not stored.
        // After it, the field is swapped and every view is rebound.
        ViewGroup contentLayout =
                (ViewGroup) getView().findViewById(R.id.match_summoner_details_layout);
        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            this.build = build;
            bindViews(getView());
        }
    }

    public void fetchMatchDetails() {
        LolReadyUpApplication application =
                (LolReadyUpApplication) getActivity().getApplicationContext();
        GameDataManager gameData = application.getGameData();
        // If the game data is not loaded, this returns without a dialog or a task, and the views
        // stay unbound until something calls it again.
        if(!gameData.isLoaded()) {
            return;
        }

        // Show progress dialog while fetching match details
        GenericFragmentDialog.Builder builder =
                new GenericFragmentDialog.Builder(getActivity(),
                        GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
        builder.setMessageRes(R.string.fetching_match_details);
        builder.setProgressBar(true, true);
        // onMatchFetched and onMatchFetchError look up this tag to dismiss the dialog. Changing it
        // on only one side leaves the spinner showing.
        builder.build().show(getActivity().getSupportFragmentManager(), "build_details_progress_dialog");

        // Call the API
        MatchTask task = new MatchTask(getActivity(), gameData.getRegion(), matchListener);
        task.execute(build.getMatchId());
    }


    /**
     * Passes whichever build the fragment holds at the moment of the call. The two dialogs use
     * different tags, so each can be found on its own in the fragment manager.
     */
    public void showAddBuildDialog() {
        AddBuildDialog dialog =
                AddBuildDialog.newInstance(build);
        dialog.show(getActivity().getSupportFragmentManager(), "add_build_dialog");
    }

    public void showRemoveBuildDialog() {
        BuildEditDialog dialog =
                BuildEditDialog.newInstance(build);
        dialog.show(getActivity().getSupportFragmentManager(), "remove_build_dialog");
    }

    /**
     * Called from MessageHandler when a summoner lookup started from the go-to-profile icon
     * finishes. The summoner is cached before the profile screen opens, so a later tap can find it
     * in the repository.
     */
    public void onSummonerFetched(SummonerCachedData summonerCachedData) {
        // First close the progress dialog
        GenericFragmentDialog progress = (GenericFragmentDialog)getActivity().getSupportFragmentManager().
                findFragmentByTag("summoner_fetch_progress_dialog");
        // Null is tolerated because the progress dialog may no longer be in the fragment manager
        // when the result arrives.
        if(progress != null) {
            progress.dismiss();
        }

        // Go to the summoner's profile, if they exist
        if(summonerCachedData != null) {
            LolReadyUpApplication application = (LolReadyUpApplication) getActivity().getApplication();
            SummonerRepository summonerRepository = application.getGameData().getSummonerRepository();
            summonerRepository.cacheSummoner(summonerCachedData);

            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("summoner_id_argument", summonerCachedData.getId());
            getActivity().startActivity(intent);
        } else {
            // Summoner not found
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.dialog_summoner_not_found);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Maps the code to one of three messages. 499 gets the abort message, 500 and 503 the
     * server-side message, and every other code the not-found message.
     */
    public void onSummonerFetchError(int result) {
        // First close the progress dialog
        GenericFragmentDialog progress = (GenericFragmentDialog)getActivity().getSupportFragmentManager().
                findFragmentByTag("summoner_fetch_progress_dialog");
        if(progress != null) {
            progress.dismiss();
        }

        if(result == 499) {
            // Connection closed, can't continue
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(), R.string.connection_error_abort);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else if(result == 500 || result == 503) {
            // There was an internal server error or the server was unavailable
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialogFromResId(getActivity(),
                            R.string.riot_side_server_error);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else {
            // Summoner wasn't found, or some kind of handleable error occurred
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.dialog_summoner_not_found);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    protected void onMatchFetched(Match match) {
        // match is stored even when null. With a null match or getView() returning null, nothing is
        // bound, but the progress dialog is still dismissed.
        this.match = match;

        // Remove our progress dialog, if it's still there, before any error dialog is shown
        Fragment fragment = getActivity().getSupportFragmentManager().
                findFragmentByTag("build_details_progress_dialog");
        // Dismissed before any error dialog below, so the spinner and the error never show at the
        // same time.
        if(fragment != null && fragment instanceof GenericFragmentDialog) {
            GenericFragmentDialog dialog = (GenericFragmentDialog)fragment;
            dialog.dismiss();
        }

        // Now try to match the build with a player
        View root = getView();
        if(match != null && root != null) {
            // The search takes the first participant whose kills, deaths, assists and gold all
            // equal the stored build's. Unless the build was edited, that participant's champion
            // must match too. If the champion differs, the loop still stops there and
            // winningParticipant stays null. Example: a stored 5/2/7 with 12000 gold picks the
            // participant with those four exact values; on an unedited build whose champion id
            // differs, the error dialog below is shown.
            Participant winningParticipant = null;
            for(Participant iterParticipant : match.getParticipants()) {
                if(iterParticipant.getStats().getKills() == build.getKills() &&
                        iterParticipant.getStats().getDeaths() == build.getDeaths() &&
                        iterParticipant.getStats().getAssists() == build.getAssists() &&
                        iterParticipant.getStats().getGoldEarned() == build.getGold()) {
                    if (build.isEdited() || iterParticipant.getChampionId() == build.getChampionId()) {
                        winningParticipant = iterParticipant;
                    }
                    // Stop at the first participant with matching stats
                    break;
                }
            }

            if (winningParticipant == null) {
                // No participant matched the build, show an error dialog
                GenericFragmentDialog.Builder errorBuilder = new GenericFragmentDialog.Builder(getActivity(),
                        GenericFragmentDialog.GenericFragmentDialogType.ERROR_DIALOG_TYPE);
                errorBuilder.setTitleRes(R.string.error);
                errorBuilder.setMessageRes(R.string.dialog_summoner_not_found);
                errorBuilder.setNeutralButton(getActivity().getString(R.string.ok));
                // The tag here is the error-argument constant, which differs from the plain
                // "error_dialog" tag used by the other error dialogs in this class.
                errorBuilder.build().show(getActivity().getSupportFragmentManager(), DIALOG_SUMMONER_FETCH_ERROR_ARGUMENT);
                // Returning here leaves the views unbound and the build unchanged, although the
                // match has already been stored.
                return;
            }

            // Read these fields before build is replaced below. Once createBuild returns, the old
            // values are gone. The new build takes everything else, including ability and item
            // order, from the match. Name, time, champion, spells, the seven item slots and the
            // edited flag are kept from the stored build.
            String name = build.getName();
            Date time = build.getTime();
            int current_champ_id = build.getChampionId();
            int spell1_id = build.getSpell1Id();
            int spell2_id = build.getSpell2Id();
            long item1_id = build.getItem1Id();
            long item2_id = build.getItem2Id();
            long item3_id = build.getItem3Id();
            long item4_id = build.getItem4Id();
            long item5_id = build.getItem5Id();
            long item6_id = build.getItem6Id();
            long item7_id = build.getItem7Id();
            boolean isEdited = build.isEdited();

            // Make a new build
            build = BuildFactory.createBuild(winningParticipant, match);

            // Retain old build information
            build.setName(name);
            build.setTime(time);
            // The stored champion is kept even where it differs from the matched participant's,
            // which can only happen on an edited build.
            build.setChampionId(current_champ_id);
            build.setSpell1Id(spell1_id);
            build.setSpell2Id(spell2_id);
            build.setItem1Id(item1_id);
            build.setItem2Id(item2_id);
            build.setItem3Id(item3_id);
            build.setItem4Id(item4_id);
            build.setItem5Id(item5_id);
            build.setItem6Id(item6_id);
            build.setItem7Id(item7_id);
            build.setEdited(isEdited);

            // root was read and checked non-null above, so binding uses that same view.
            bindViews(root);
        }
    }

    /**
     * Codes 500, 503 and 429 share the server-side message; 429 is the HTTP status for too many
     * requests. Every other code gets the connection-abort message. Nothing is retried, and the
     * views stay unbound.
     */
    public void onMatchFetchError(int error) {
        // Remove the progress dialog
        GenericFragmentDialog dialog = (GenericFragmentDialog)getActivity().getSupportFragmentManager().
                findFragmentByTag("build_details_progress_dialog");
        if(dialog != null) {
            dialog.dismiss();
        }

        if(error == 500 || error == 503 || error == 429) {
            // There was an internal server error or the server was unavailable
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialogFromResId(getActivity(),
                            R.string.riot_side_server_error);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else {
            // An unhandled error occurred
            GenericFragmentDialog errorDialog =
                    GenericFragmentDialog.newErrorDialogFromResId(getActivity(),
                            R.string.connection_error_abort);
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }


    /**
     * Both callbacks only pack the result into a Message and send it. All work on the fragment
     * happens later in MessageHandler.handleQueued, and the Bundle keys written here must equal
     * the ones read there.
     */
    private MatchCallback matchListener = new MatchCallback() {
        @Override
        public void onMatch(Match match) {
            // Return to UI thread to proceed with callback
            Message message = new Message();
            message.what = MESSAGE_MATCH_FETCH_SUCCESSFUL;
            Bundle data = new Bundle();
            // This key differs from the fragment argument key for the match. It only has to agree
            // with the key that handleQueued reads.
            data.putSerializable("match_detail_argument", match);
            message.setData(data);
            messageHandler.sendMessage(message);
        }

        @Override
        public void onError(int result) {
            // Return to UI thread to proceed with callback
            Message message = new Message();
            message.what = MESSAGE_MATCH_FETCH_ERROR;
            Bundle data = new Bundle();
            data.putInt("match_fetch_error_argument", result);
            message.setData(data);
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Handed to SummonerRepository.loadSummonerById from the go-to-profile click. Like
     * matchListener, it uses its own message codes and Bundle keys.
     */
    private SummonerListener summonerListener = new SummonerListener() {
        @Override
        public void onSummonerFetched(SummonerCachedData summoner) {
            // Return to UI thread to proceed with callback
            Message message = new Message();
            message.what = MESSAGE_SUMMONER_FETCH_SUCCESSFUL;
            Bundle data = new Bundle();
            data.putSerializable("cached_summoner_argument", summoner);
            message.setData(data);
            messageHandler.sendMessage(message);
        }

        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) {
            // Not used here, do nothing
        }

        @Override
        public void onSummonerFetchError(int result) {
            // Return to UI thread to proceed with callback
            Message message = new Message();
            message.what = MESSAGE_SUMMONER_FETCH_ERROR;
            Bundle data = new Bundle();
            data.putInt("summoner_fetch_error_argument", result);
            message.setData(data);
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Initializes views to values from build.
     * @param root the root view
     */
    private void bindViews(View root) {
        // Making this layout visible is what later lets updateBuild accept a new build. Every
        // findViewById below is dereferenced directly, so the layout must contain all of these
        // ids.
        ViewGroup contentLayout =
                (ViewGroup)root.findViewById(R.id.match_summoner_details_layout);
        contentLayout.setVisibility(View.VISIBLE);

        // Pre-load the components we'll be using
        ChampionData championData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getChampionData();
        ItemData itemData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getItemData();
        SummonerSpellCache spellCache = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getSummonerSpellData();

        // Champion icon
        ImageView championIcon = root.findViewById(R.id.match_champion_icon_iv);
        championIcon.setImageBitmap(championData.loadChampionIcon(build.getChampionId(),
                getActivity()));
        // The listener reads build when clicked, not when bound, so it follows any later
        // replacement of the build field.
        championIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                intent.putExtra("champion_id_argument", build.getChampionId());
                getActivity().startActivity(intent);
            }
        });

        // Build Name
        // - Default to the summoner name if build name is blank
        TextView buildName = (TextView)root.findViewById(R.id.match_summoner_name_tv);
        String name = build.getName();

        // A blank or null name is replaced and written back into the build, so on later binds the
        // name is no longer blank and this block is skipped. The format string takes three
        // arguments: the summoner name, or the champion's name when there is none, then a
        // possessive mark, then the word for build.
        if(build.getName() == null || build.getName().equals("")) {
            if(build.getSummonerName() != null) {
                name = String.format(
                        getString(R.string.build_name_by_summoner_constructor),
                        build.getSummonerName(),
                        getString(R.string.build_name_by_summoner_2_possessive_mark),
                        getActivity().getString(R.string.build)
                );
                build.setName(name);
            } else {
                // If that, too, is null, then default to "<Champion>'s build"
                String championNameString = championData.getChampion(build.getChampionId()).getName();
                name = String.format(
                        getString(R.string.build_name_by_summoner_constructor),
                        championNameString,
                        getString(R.string.build_name_by_summoner_2_possessive_mark),
                        getActivity().getString(R.string.build)
                );
                build.setName(name);
            }
        }

        buildName.setText(name);

        // Go to summoner profile
        ImageView goToProfile = root.findViewById(R.id.go_to_profile_iv);
        goToProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LolReadyUpApplication application = (LolReadyUpApplication) getActivity().getApplication();
                SummonerRepository summonerRepository = application.getGameData().getSummonerRepository();

                // If we haven't cached the summoner, we need to look up their data first
                // Otherwise, go directly to the summoner page
                SummonerCachedData cachedSummoner = summonerRepository.getSummoner(build.getSummonerId());
                if(cachedSummoner == null || cachedSummoner.isPartialEntry()) {
                    // Start the summoner fetch task
                    GenericFragmentDialog.Builder progressBuilder = new GenericFragmentDialog.Builder(getActivity(),
                            GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                    progressBuilder.setMessageRes(R.string.dialog_retrieving_summoner);
                    progressBuilder.setProgressBar(true, true);
                    // onSummonerFetched and onSummonerFetchError look up this same tag by its
                    // literal value to dismiss the spinner.
                    progressBuilder.build().show(getActivity().getSupportFragmentManager(), DIALOG_SUMMONER_FETCH_PROGRESS_ARGUMENT);
                    summonerRepository.loadSummonerById(build.getSummonerId(), summonerListener);
                } else {
                    // Just show the summoner
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("summoner_id_argument", cachedSummoner.getId());
                    getActivity().startActivity(intent);
                }
            }
        });

        // Summoner spells
        ImageView summonerSpell1 = (ImageView)root.findViewById(R.id.match_summoner_spell_1_iv);
        // Spell icons are loaded straight from the build's two ids, with no zero check like the
        // one the item slots get.
        summonerSpell1.setImageBitmap(
                spellCache.loadSpellIcon(build.getSpell1Id(), getActivity()));
        ImageView summonerSpell2 = (ImageView)root.findViewById(R.id.match_summoner_spell_2_iv);
        summonerSpell2.setImageBitmap(
                spellCache.loadSpellIcon(build.getSpell2Id(), getActivity()));

        // Items
        final List<Long> itemIds = new ArrayList<>();
        if(build.getItem1Id() != 0) {
            itemIds.add(build.getItem1Id());
        }

        if(build.getItem2Id() != 0) {
            itemIds.add(build.getItem2Id());
        }

        if(build.getItem3Id() != 0) {
            itemIds.add(build.getItem3Id());
        }

        if(build.getItem4Id() != 0) {
            itemIds.add(build.getItem4Id());
        }

        if(build.getItem5Id() != 0) {
            itemIds.add(build.getItem5Id());
        }

        if(build.getItem6Id() != 0) {
            itemIds.add(build.getItem6Id());
        }

        if(build.getItem7Id() != 0) {
            itemIds.add(build.getItem7Id());
        }

        // Pad out the list with zeros
        for(int i = itemIds.size(); i < 7; ++i) {
            itemIds.add(0L);
        }

        ImageView item0 = (ImageView)root.findViewById(R.id.match_item_0_iv);
        // intValue() narrows the long id for loadItemIcon, while the click handler keeps the full
        // long. Empty slots still go through loadItemIcon, with id 0.
        item0.setImageBitmap(itemData.loadItemIcon(itemIds.get(0).intValue(), getActivity()));
        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemIds is final and captured, so a click reads the list built by this bind. A
                // slot holding 0 does nothing when tapped.
                long targetItemId = itemIds.get(0);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item1 = (ImageView)root.findViewById(R.id.match_item_1_iv);
        item1.setImageBitmap(itemData.loadItemIcon(itemIds.get(1).intValue(), getActivity()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(1);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item2 = (ImageView)root.findViewById(R.id.match_item_2_iv);
        item2.setImageBitmap(itemData.loadItemIcon(itemIds.get(2).intValue(), getActivity()));
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(2);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item3 = (ImageView)root.findViewById(R.id.match_item_3_iv);
        item3.setImageBitmap(itemData.loadItemIcon(itemIds.get(3).intValue(), getActivity()));
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(3);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item4 = (ImageView)root.findViewById(R.id.match_item_4_iv);
        item4.setImageBitmap(itemData.loadItemIcon(itemIds.get(4).intValue(), getActivity()));
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(4);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item5 = (ImageView)root.findViewById(R.id.match_item_5_iv);
        item5.setImageBitmap(itemData.loadItemIcon(itemIds.get(5).intValue(), getActivity()));
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(5);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView item6 = (ImageView)root.findViewById(R.id.match_item_6_iv);
        item6.setImageBitmap(itemData.loadItemIcon(itemIds.get(6).intValue(), getActivity()));
        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long targetItemId = itemIds.get(6);
                if(targetItemId != 0) {
                    Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                    intent.putExtra("item_id_argument", targetItemId);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Handle the toggle swap box
        final CheckBox toggleCheckBox = root.findViewById(R.id.toggle_view_checkbox_box);
        // Checked shows the event list and hides the grid; unchecked does the reverse. getView()
        // is called at click time, and both ids name the containers filled by
        // populateBuildOrderGrid and populateBuildOrderList.
        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()) {
                    // Selected list, make grid invisible
                    getView().findViewById(
                            R.id.match_summoner_build_order_event_layout).
                            setVisibility(View.GONE);
                    getView().findViewById(
                            R.id.match_summoner_build_order_event_linear_layout).
                            setVisibility(View.VISIBLE);
                } else {
                    // Unselected, show grid
                    getView().findViewById(R.id.match_summoner_build_order_event_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.match_summoner_build_order_event_linear_layout).setVisibility(View.GONE);
                }
            }
        });

        LinearLayout runesLayout =
                (LinearLayout) root.findViewById(R.id.build_details_runes_clickable);
        runesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Perks are collected at click time in slot order 0 to 5, skipping null slots. The
                // list can be shorter than six, and a later perk moves up when an earlier slot is
                // null.
                final ArrayList<Long> perkIds = new ArrayList<>();
                if(build.getPerk0() != null) {
                    perkIds.add(build.getPerk0().getPerkId());
                }
                if(build.getPerk1() != null) {
                    perkIds.add(build.getPerk1().getPerkId());
                }
                if(build.getPerk2() != null) {
                    perkIds.add(build.getPerk2().getPerkId());
                }
                if(build.getPerk3() != null) {
                    perkIds.add(build.getPerk3().getPerkId());
                }
                if(build.getPerk4() != null) {
                    perkIds.add(build.getPerk4().getPerkId());
                }
                if(build.getPerk5() != null) {
                    perkIds.add(build.getPerk5().getPerkId());
                }

                Intent intent = new Intent(getActivity(), RunesReforgedActivity.class);
                intent.putExtra("primary_perk_id_argument", build.getPerkPrimaryStyle());
                intent.putExtra("secondary_perk_id_argument", build.getPerkSecondaryStyle());
                intent.putExtra("perk_ids_argument", perkIds);
                getActivity().startActivity(intent);
            }
        });

        // KDA
        TextView kda = root.findViewById(R.id.match_kda_tv);
        // Example: 5 kills, 2 deaths and 7 assists show as the KDA label followed by ": 5/2/7".
        kda.setText(String.format("%s: %d/%d/%d", getString(R.string.kda),
                build.getKills(),
                build.getDeaths(),
                build.getAssists()));

        // Gold
        TextView gold = root.findViewById(R.id.match_gold_tv);
        long goldValue = build.getGold();
        // Only values above 1000 are shortened, and integer division drops the remainder. Example:
        // 12750 shows as "12k" and 1999 as "1k", while exactly 1000 shows as "1000".
        if(goldValue > 1000) {
            gold.setText(String.format("%s: %dk", getString(R.string.gold), (goldValue / 1000)));
        } else {
            gold.setText(String.format("%s: %d", getString(R.string.gold), goldValue));
        }

        // Towers
        TextView towers = root.findViewById(R.id.match_towers_tv);
        towers.setText(String.format("%s: %d",
                getString(R.string.towers), build.getTowerKills()));

        // Creeps
        TextView creeps = root.findViewById(R.id.match_creeps_tv);
        creeps.setText(String.format("%s: %d",
                getString(R.string.creeps), build.getCs()));

        // Ability order chart
        if(build.getAbilityOrder() != null) {
            LinearLayout abilityChart = (LinearLayout)root.findViewById(R.id.match_summoner_ability_order_chart);
            int childIdx = 0;
            for (int i = 0; i < build.getAbilityOrder().size(); ++i) {
                Ability ability = build.getAbilityOrder().get(i);
                ImageButton container = (ImageButton) abilityChart.getChildAt(childIdx);
                if (ability == Ability.Q_ABILITY) {
                    container.setImageResource(R.drawable.ability_q);
                } else if (ability == Ability.W_ABILITY) {
                    container.setImageResource(R.drawable.ability_w);
                } else if (ability == Ability.E_ABILITY) {
                    container.setImageResource(R.drawable.ability_e);
                } else if (ability == Ability.R_ABILITY) {
                    container.setImageResource(R.drawable.ability_r);
                }
                ++childIdx;
            }
        }

        // Items bought
        if(build.getOrder() != null) {
            LinearLayout listLayout = (LinearLayout)root.findViewById(R.id.match_summoner_build_order_event_linear_layout);
            // post queues the work on the view's message queue, so it runs after this bind
            // returns. populateBuildOrderGrid reads the grid's column count at that time. Once
            // both are filled, the list container is hidden; the grid's visibility is not changed
            // here.
            listLayout.post(new Runnable() {
                @Override
                public void run() {
                    populateBuildOrderGrid();
                    populateBuildOrderList();
                    getView().findViewById(R.id.match_summoner_build_order_event_linear_layout).setVisibility(View.GONE);
                }
            });
        }

        // Team information
        if(match != null) {
            final List<Participant> participants = match.getParticipants();
            final List<ParticipantIdentity> participantIdentities = match.getParticipantIdentities();
            // Read before the sort, so this is the team of the first participant in the list as
            // delivered. Rows on that team get the blue background and all others the red one.
            long buildTeamId = participants.get(0).getTeamId();
            LinearLayout teamLayout =
                    (LinearLayout)root.findViewById(R.id.match_summoner_teams_details_layout);
            teamLayout.removeAllViews();

            // Sort participants based on their team and lane
            Collections.sort(participants, new Comparator<Participant>() {
                @Override
                public int compare(Participant o1, Participant o2) {
                    String position1 = getLaneName(o1);
                    String position2 = getLaneName(o2);
                    int rating1 = o1.getTeamId();

                    if (position1.equals("top")) {
                        ++rating1;
                    } else if (position1.equals("mid")) {
                        rating1 += 2;
                    } else if (position1.equals("jungle")) {
                        rating1 += 3;
                    } else if (position1.equals("bot_carry")) {
                        rating1 += 4;
                    } else {
                        rating1 += 5;
                    }

                    int rating2 = o2.getTeamId();
                    if (position2.equals("top")) {
                        ++rating2;
                    } else if (position2.equals("mid")) {
                        rating2 += 2;
                    } else if (position2.equals("jungle")) {
                        rating2 += 3;
                    } else if (position2.equals("bot_carry")) {
                        rating2 += 4;
                    } else {
                        rating2 += 5;
                    }

                    return rating1 - rating2;
                }
            });

            for (int i = 0; i < participants.size(); ++i) {
                final Participant p = participants.get(i);
                ParticipantIdentity summonerParticipantIdentity = null;
                // Identities are linked to participants by participant id. When none matches, the
                // name falls through to the fallbacks below.
                for(ParticipantIdentity pi : participantIdentities) {
                    if(pi.getParticipantId() == p.getParticipantId()) {
                        summonerParticipantIdentity =
                                pi;
                        break;
                    }
                }

                ViewGroup summonerView = (ViewGroup) View.inflate(getActivity(),
                        R.layout.view_build_details_team_summoner, null);

                // Set the ViewGroup background based on which team the participant is on
                if (p.getTeamId() == buildTeamId) {
                    Drawable background = getResources().getDrawable(R.drawable.bg_team_blue);
                    summonerView.setBackgroundDrawable(background);
                } else {
                    Drawable background = getResources().getDrawable(R.drawable.bg_team_red);
                    summonerView.setBackgroundDrawable(background);
                }

                ImageView participantChampionIcon = summonerView.findViewById(R.id.champion_icon_iv);
                participantChampionIcon.setImageBitmap(
                        championData.loadChampionIcon(p.getChampionId(), getActivity()));
                participantChampionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
                        intent.putExtra("champion_id_argument", p.getChampionId());
                        getActivity().startActivity(intent);
                    }
                });

                // Set the role of the participant
                ImageView role = summonerView.findViewById(R.id.role_iv);
                // Builds a drawable name such as lane_mid or lane_bot_support from getLaneName. A
                // drawable with that name must exist for each of the five lane names;
                // getIdentifier returns 0 when the name is not found.
                role.setImageResource(getResources().getIdentifier(
                        String.format("lane_%s", getLaneName(p)),
                        "drawable",
                        getActivity().getPackageName()));

                // Populate summoner name, if we have it.
                // Otherwise, default to "Unranked Opponent"
                TextView summonerName = summonerView.findViewById(R.id.summoner_name_tv);
                // Names are taken in this order: the identity's player, then a cached summoner
                // matched through the player list by team and champion, then the unranked-opponent
                // string.
                if(summonerParticipantIdentity != null && summonerParticipantIdentity.getPlayer() != null) {
                    summonerName.setText(summonerParticipantIdentity.getPlayer().getSummonerName());
                } else if(hasUnknownSummoners(match)) {
                    // Match players
                    SummonerCachedData cachedSummoner = findSummonerData(p.getTeamId(), p.getChampionId());
                    if(cachedSummoner != null) {
                        summonerName.setText(cachedSummoner.getSummoner().getName());
                    } else {
                        summonerName.setText(getString(R.string.unranked_opponent));
                    }
                } else {
                    summonerName.setText(getString(R.string.unranked_opponent));
                }

                // Opens another participant by building a fresh Build for them from the same match
                // and passing on the same match and player list, so the new screen skips the fetch
                // in onActivityCreated whenever the created build has both orders.
                summonerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);
                        // This local build shadows the field, which stays untouched.
                        Build build = BuildFactory.createBuild(p, match);
                        if (hasUnknownSummoners(match)) {
                            // Match players
                            SummonerCachedData cachedSummoner = findSummonerData(p.getTeamId(), p.getChampionId());
                            if (cachedSummoner != null) {
                                build.setSummonerName(cachedSummoner.getSummoner().getName());
                                build.setSummonerId(cachedSummoner.getSummoner().getId());
                            }
                        }

                        // Shift the build time by the game duration
                        build.setTime(
                                new Date(
                                        build.getTime().getTime() +
                                                (match.getGameDuration() * 1000L)
                                )
                        );

                        // Add information to the intent for this build
                        intent.putExtra("build_argument", build);
                        intent.putExtra("match_details_argument", match);
                        intent.putExtra("match_players_argument", players);
                        getActivity().startActivity(intent);
                    }
                });

                teamLayout.addView(summonerView);
            }
        }
    }

    private void populateBuildOrderList() {
        // The view can be gone by the time the posted runnable runs, so a null root makes this
        // method do nothing.
        View root = getView();
        if(root == null) {
            return;
        }
        LinearLayout list =
                root.findViewById(
                        R.id.match_summoner_build_order_event_linear_layout);
        // Cleared first so that a rebind replaces the events instead of appending to them.
        list.removeAllViews();

        ItemData itemData = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getItemData();

        // One row per purchase event, each holding one child view per item in that event.
        for(BuildEvent event : build.getOrder()) {
            ViewGroup eventItem =
                    (ViewGroup) View.inflate(getActivity(), R.layout.view_build_event, null);

            LinearLayout eventItemLayout = eventItem.findViewById(R.id.item_layout);

            // totalCost adds purchases and subtracts sales, each priced at the item's total gold
            // times its quantity; unknown items count as zero. Example: buying two of a 300-gold
            // item and selling one 400-gold item gives 600 - 400 = 200.
            int totalCost = 0;
            int costIndex = 0; // Index of the current item in the event
            boolean timestampSet = false;
            for(final BuildItem buildItem : event.getItemIdList()) {
                // getItem can return null for an id not in the item data. The row then shows the
                // unknown-item text with a cost of 0 and adds nothing to the total.
                Item item = itemData.getItem(buildItem.getItemId());
                ViewGroup eventItemButton = (ViewGroup) View.inflate(getActivity(), R.layout.view_build_order_detail, null);

                // Set item icon
                ImageView itemIcon =
                        eventItemButton.findViewById(R.id.view_build_order_detail_item_icon_iv);
                itemIcon.setImageBitmap(itemData.loadItemIcon(buildItem.getItemId(), getActivity()));

                // Set item name
                TextView itemName = eventItemButton.findViewById(R.id.view_build_order_detail_item_name_tv);

                // Set item cost
                TextView itemCost = eventItemButton.findViewById(R.id.view_build_order_detail_cost_tv);

                // Only display these details if the item was found
                if(item != null) {
                    String itemNameText = item.getName();
                    int itemCostValue = item.getGold().getTotal();
                    // costIndex always equals the position of buildItem in the list, so these
                    // calls read the same entry as buildItem.
                    if (event.getItemIdList().get(costIndex).getQuantity() > 1) {
                        itemCostValue *= event.getItemIdList().get(costIndex).getQuantity();
                        itemNameText += " x" + String.valueOf(
                                event.getItemIdList().get(costIndex).getQuantity());
                    }

                    itemName.setText(itemNameText);

                    // Get the stamp view and set it to visible or gone, depending on if they purchased
                    // or sold the item.
                    ImageView itemStamp =
                            eventItemButton.findViewById(R.id.view_build_order_detail_item_stamp_iv);
                    if(buildItem.getIsPurchase()) {
                        itemStamp.setVisibility(View.GONE);
                        totalCost += itemCostValue;
                    } else {
                        itemStamp.setVisibility(View.VISIBLE);
                        totalCost -= itemCostValue;
                    }

                    itemCost.setText(String.valueOf(itemCostValue));
                } else {
                    itemName.setText(R.string.unknown_item);
                    itemCost.setText(String.valueOf(0));
                }

                // The timestamp is written once, inside the item loop, so an event with no items
                // leaves its timestamp view as inflated. Example: 754321 ms becomes 754 s and
                // shows as 12:34.
                if(!timestampSet) {
                    TextView timestamp = eventItem.findViewById(R.id.timestamp_tv);
                    long miliseconds = event.getTimestamp();
                    long seconds = miliseconds / 1000L;
                    timestamp.setText(String.format("%d:%02d", (seconds / 60L), (seconds % 60L)));
                    timestampSet = true;
                }

                eventItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long targetItemId = buildItem.getItemId();
                        if(targetItemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", targetItemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                eventItemLayout.addView(eventItemButton);

                // Update cost index
                ++costIndex;
            }

            // The total cost of this event
            TextView total = eventItem.findViewById(R.id.total_cost_tv);
            // The total can be negative when an event sells more value than it buys.
            total.setText(String.valueOf(totalCost));

            // Add the event to the list
            list.addView(eventItem);
        }
    }

    private void populateBuildOrderGrid() {
        View root = getView();
        if(root == null) {
            return;
        }
        GridLayout grid =
                root.findViewById(R.id.match_summoner_build_order_event_layout);
        // Cleared so that a rebind replaces the cells instead of appending to them.
        grid.removeAllViews();

        ItemData itemData =
                ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getItemData();

        for(BuildEvent event : build.getOrder()) {
            ViewGroup eventView =
                    (ViewGroup) View.inflate(getActivity(), R.layout.view_build_event_grid, null);

            TextView timestamp = eventView.findViewById(R.id.grid_timestamp_tv);
            long miliseconds = event.getTimestamp();
            long seconds = miliseconds / 1000L;
            timestamp.setText(String.format("%d:%02d", (seconds / 60L), (seconds % 60L)));

            LinearLayout itemLayout =
                    (LinearLayout)eventView.findViewById(R.id.grid_item_layout);

            itemLayout.removeAllViews();

            for(final BuildItem buildItem : event.getItemIdList()) {
                ViewGroup item =
                        (ViewGroup) View.inflate(getActivity(), R.layout.view_build_event_item, null);

                // Item icon
                ImageView itemIcon =
                        (ImageView)item.findViewById(R.id.item_iv);
                itemIcon.setImageBitmap(
                        itemData.loadItemIcon(buildItem.getItemId(), getActivity()));
                itemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long targetItemId = buildItem.getItemId();
                        if(targetItemId != 0) {
                            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
                            intent.putExtra("item_id_argument", targetItemId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                // Set the image button to invisible if this is a sold item
                ImageView stamp =
                        item.findViewById(R.id.item_stamp_iv);

                // Sold items show the stamp and purchases hide it. Unlike the list view, the grid
                // shows no costs.
                if(buildItem.getIsPurchase()) {
                    stamp.setVisibility(View.GONE);
                } else {
                    stamp.setVisibility(View.VISIBLE);
                }

                // If the quantity is > 1, show it
                TextView quantity =
                        item.findViewById(R.id.item_quantity_tv);
                // Example: a quantity of 3 shows "x3", and a quantity of 1 or less hides the
                // label.
                if(buildItem.getQuantity() > 1) {
                    quantity.setText(String.format("x%d", buildItem.getQuantity()));
                    quantity.setVisibility(View.VISIBLE);
                } else {
                    quantity.setVisibility(View.GONE);
                }

                itemLayout.addView(item);
            }

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            // Each event spans as many columns as it has items, capped at the grid's column count,
            // and the layout picks the start column. Example: in a 4-column grid, a 3-item event
            // spans 3 columns and a 6-item event spans 4.
            params.columnSpec =
                    GridLayout.spec(GridLayout.UNDEFINED,
                            Math.min(grid.getColumnCount(), event.getItemIdList().size()));

            grid.addView(eventView, params);
        }
    }

    /**
     * Maps the timeline's lane and role to one of five names used both for sorting and for the
     * lane_ drawable. MID and MIDDLE give mid, TOP gives top, and BOT or BOTTOM give bot_support
     * for the role DUO_SUPPORT and bot_carry for any other role. A null lane or role, or any other
     * lane, gives the default jungle.
     */
    private String getLaneName(Participant p) {
        String lane = p.getTimeline().getLane();
        String role = p.getTimeline().getRole();

        String laneName = "jungle";
        if(lane != null && role != null) {
            if (lane.equals("MID") || lane.equals("MIDDLE")) {
                laneName = "mid";
            } else if (lane.equals("TOP")) {
                laneName = "top";
            } else if (lane.equals("BOT") || lane.equals("BOTTOM")) {
                if (role.equals("DUO_SUPPORT")) {
                    laneName = "bot_support";
                } else {
                    laneName = "bot_carry";
                }
            }
        }
        return laneName;
    }

    /**
     * Only the first identity is checked; a null player there is taken to mean the match has no
     * player data. This returns false whenever players is null, so the callers here reach
     * findSummonerData only with a non-null list.
     */
    private boolean hasUnknownSummoners(Match match) {
        // Without the player list there is nothing to match against
        if(players == null) {
            return false;
        }

        // Summoners are unknown if the identities carry no player
        if(match.getParticipantIdentities() != null &&
                match.getParticipantIdentities().size() > 0) {
            return match.getParticipantIdentities().get(0).getPlayer() == null;
        }

        // Without participant identities, summoners are unknown
        return true;
    }

    /**
     * Finds the first non-null player whose participant in the stored match has the given team and
     * champion, then looks up that player's summoner in the repository by summoner id. Returns
     * null if no player matches or the summoner is not cached. It reads the match field, and
     * getParticipantByAccountId is dereferenced for every listed player it checks.
     */
    private SummonerCachedData findSummonerData(int teamId, int championId) {
        LolReadyUpApplication application = (LolReadyUpApplication) getActivity().getApplication();
        SummonerRepository summonerRepository = application.getGameData().getSummonerRepository();

        // First find the matching player
        Player matchingPlayer = null;
        for(Player player : players) {
            if(player != null && match.getParticipantByAccountId(player.getAccountId()).getTeamId() == teamId &&
                    match.getParticipantByAccountId(player.getAccountId()).getChampionId() == championId) {
                matchingPlayer = player;
                break;
            }
        }

        // Next fetch the cached summoner data
        SummonerCachedData summonerCachedData = null;
        if(matchingPlayer != null) {
            summonerCachedData = summonerRepository.getSummoner(matchingPlayer.getSummonerId());
        }

        return summonerCachedData;
    }

    /**
     * Static, so it holds no hidden link to the fragment; its only link is the field set through
     * setFragment.
     */
    private static class MessageHandler extends PausableMessageHandler {
        protected BuildDetailsFragment fragment;

        final void setFragment(BuildDetailsFragment instance) {
            fragment = instance;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // No message kind is exempted: all four are reported as ones to queue.
            return true;
        }

        @Override
        protected void handleQueued(Message msg) {
            // Each case reads the key its sender wrote and calls the matching fragment method, and
            // any other what value is ignored. The fragment field is dereferenced directly, so
            // dispatch relies on it having been set.
            switch(msg.what) {
                case MESSAGE_SUMMONER_FETCH_SUCCESSFUL:
                {
                    SummonerCachedData summonerCachedData = (SummonerCachedData) msg.getData().
                            getSerializable("cached_summoner_argument");
                    fragment.onSummonerFetched(summonerCachedData);
                } break;
                case MESSAGE_SUMMONER_FETCH_ERROR:
                {
                    int result = msg.getData().getInt("summoner_fetch_error_argument");
                    fragment.onSummonerFetchError(result);
                } break;
                case MESSAGE_MATCH_FETCH_SUCCESSFUL:
                {
                    Match match = (Match)msg.getData().
                            getSerializable("match_detail_argument");
                    fragment.onMatchFetched(match);

                } break;
                case MESSAGE_MATCH_FETCH_ERROR:
                {
                    int result = msg.getData().getInt("match_fetch_error_argument");
                    fragment.onMatchFetchError(result);
                } break;
            }
        }
    }

    /**
     * The four codes only need to differ from one another, since handleQueued switches on them.
     */
    private static final int MESSAGE_SUMMONER_FETCH_SUCCESSFUL = 11;
    private static final int MESSAGE_SUMMONER_FETCH_ERROR = 12;
    private static final int MESSAGE_MATCH_FETCH_SUCCESSFUL = 10;
    private static final int MESSAGE_MATCH_FETCH_ERROR = 13;
    /**
     * Tag for the summoner-fetch spinner. onSummonerFetched and onSummonerFetchError look it up by
     * the same literal string, so the two must stay equal.
     */
    private static final String DIALOG_SUMMONER_FETCH_PROGRESS_ARGUMENT = "summoner_fetch_progress_dialog";
    /**
     * Used as the fragment tag of the error dialog shown when no participant matches the build,
     * not as a Bundle key.
     */
    private static final String DIALOG_SUMMONER_FETCH_ERROR_ARGUMENT = "summoner_fetch_error_argument";
}
