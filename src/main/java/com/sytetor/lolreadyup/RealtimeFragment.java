/*
 * Shows the live game a summoner is in. setSummoner starts a background spectator lookup and a
 * progress dialog, and every result comes back as a Message posted to a pausable handler that
 * calls into the fragment. A found game is stored, and its participants are checked against the
 * summoner repository. Stale or missing entries are refreshed first, and the refreshed list
 * arrives as another message before the team panels, ranks and bans are drawn. No game shows a
 * not-in-game text, and failures show an error dialog chosen by the error code. The not-in-game,
 * render and error steps each dismiss the progress dialog, which they find by its tag.
 */
package com.sytetor.lolreadyup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.MasteryBanner;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.dto.LeagueQueue;
import com.sytetor.lolreadyup.data.dto.LeagueTier;
import com.sytetor.lolreadyup.data.dto.QueueType;
import com.sytetor.lolreadyup.data.dto.QueueTypeHelper;
import com.sytetor.lolreadyup.data.dto.RegionHelper;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.rithms.riot.api.RiotApiException;
import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.spectator.dto.BannedChampion;
import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameInfo;
import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameParticipant;

public class RealtimeFragment extends SummonerAwareFragment {
	/**
	 * Message code for game info. Code 10 carries refreshed summoners and code 11 a fetch error,
	 * as handled in handleQueued.
	 */
	protected static final int GAME_INFO_MESSAGE = 12;

	/**
	 * Shared by the AsyncTask and fetchCallback; every result reaches the UI through this handler.
	 */
	private RealtimeHandler handler = new RealtimeHandler();
	private ChampionData championData;
	private SummonerSpellCache spellImageCache;
	private String summonerId;
	private CurrentGameInfo currentGame;
	/**
	 * Stamped each time showGameInfo runs.
	 */
	private long lastUpdateMillis;

	/**
	 * Static, so it holds no implicit reference to the fragment. It reaches the fragment only
	 * through owner, which onResume sets and onStop clears.
	 */
	private static class RealtimeHandler extends PausableMessageHandler {
		protected RealtimeFragment owner;
		
		final void setOwner(RealtimeFragment owner){
			this.owner = owner;
		}
		/**
		 * Every message is reported to PausableMessageHandler as queueable, whatever its code.
		 */
		@Override
		protected boolean shouldQueue(Message message) {
			return true;
		}

		@Override
		protected void handleQueued(Message message) {
			// Dispatch relies on owner being set, as it is between onResume and onStop. Code 10
			// first caches the refreshed summoners in the shared repository, so that
			// renderGameDetails can read them back by id.
			switch (message.what) {
			case 10:
				ArrayList<SummonerCachedData> data = (ArrayList<SummonerCachedData>) message.getData().getSerializable(
						"cached_summoners_argument");
				((LolReadyUpApplication)owner.getActivity().getApplication()).getGameData().getSummonerRepository().cacheAll(data);
				owner.renderGameDetails();
				break;
			case 11:
				int errorCode = message.getData().getInt("summoner_fetch_error_argument");
				owner.showFetchError(errorCode);
				break;
			case GAME_INFO_MESSAGE:
				CurrentGameInfo gameInfo = (CurrentGameInfo) message.getData().getSerializable("current_game_info_argument");
				owner.showGameInfo(gameInfo);
				break;
			default:
				break;
			}
		}		
	}
	
	/**
	 * Turns repository callbacks into handler messages instead of touching views directly.
	 * onPostExecute also sends task errors through this same callback.
	 */
	private SummonerListener fetchCallback = new SummonerListener() {
		@Override
		public void onSummonersLoaded(
				List<SummonerCachedData> summoners) {
			// Copied into an ArrayList so the list can go into the Bundle as Serializable.
			ArrayList<SummonerCachedData> summonerArrayList = new ArrayList<SummonerCachedData>(
					summoners);
			Message message = new Message();
			message.what = 10;
			Bundle extras = new Bundle();
			extras.putSerializable("cached_summoners_argument",
					summonerArrayList);
			message.setData(extras);
			handler.sendMessage(message);
		}

		@Override
		public void onSummonerFetched(SummonerCachedData summoner) {
			// noop
		}

		@Override
		public void onSummonerFetchError(int errorCode) {
			Message message = new Message();
			message.what = 11;
			Bundle extras = new Bundle();
			extras.putInt("summoner_fetch_error_argument",
					errorCode);
			message.setData(extras);
			handler.sendMessage(message);
		}
	};
	
	/**
	 * The id is read back in onCreateView, and it is the id that setSummoner looks up.
	 */
	public static RealtimeFragment newInstance(String summonerId) {
		RealtimeFragment fragment = new RealtimeFragment();
		Bundle args = new Bundle();
		args.putString("summoner_id_argument", summonerId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so any state has to
	 * come from the arguments.
	 */
	public RealtimeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_realtime, container,
				false);
		// Caches the shared game data and the summoner id. No fetch starts here; it starts only in
		// setSummoner.
		championData = ((LolReadyUpApplication) getActivity().getApplication())
				.getGameData().getChampionData();
		spellImageCache = ((LolReadyUpApplication) getActivity()
				.getApplication()).getGameData().getSummonerSpellData();
		summonerId = getArguments().getString("summoner_id_argument");
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Owner is set before resume() so that any message handled after resuming has a fragment
		// to call.
		handler.setOwner(this);
		handler.resume();
	}
	
	@Override
	public void onPause() {
		// The handler is paused before super.onPause, so its pause state is in place before the
		// fragment leaves the resumed state.
		handler.pause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Clearing owner drops the handler's reference to the stopped fragment; onResume sets it
		// again.
		handler.setOwner(null);
		super.onStop();
	}

	@Override
	public void setSummoner(SummonerCachedData summoner) {
		// The lookup uses summonerId from the fragment's arguments. When offline, only a
		// connection error dialog appears and no task starts.
		boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
		if (isOnline) {
			new FetchActiveGameTask().execute(summonerId);		
			// The progress dialog cannot be cancelled and is found later by its tag. The tag must
			// match the lookups in showGameInfo, renderGameDetails and showFetchError.
			GenericFragmentDialog.Builder progressDialogBuilder = new GenericFragmentDialog.Builder(
					this.getActivity(),
					GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
			progressDialogBuilder
					.setMessageRes(R.string.dialog_retrieving_realtime);
			progressDialogBuilder.setProgressBar(true, true);
			progressDialogBuilder.setCancelable(false);
			GenericFragmentDialog progress = progressDialogBuilder.build();
			progress.show(this.getActivity().getSupportFragmentManager(),
					"realtime_fetch_progress_dialog");			
		} else {
			GenericFragmentDialog errorDialog = GenericFragmentDialog
					.newErrorDialog(this.getActivity(),
							R.string.server_error_connection);
			errorDialog.show(this.getActivity()
					.getSupportFragmentManager(), "error_dialog");	
		}
	}

	private void showGameInfo(CurrentGameInfo currentGame) {
		// The stamp is taken before the view check, so it updates even when nothing is drawn.
		lastUpdateMillis = System.currentTimeMillis();
		
		// With no view there is nothing to draw, so the result is not stored.
		if (getView() == null) {
			return;
		}
		
		TextView notInGameTV = (TextView) getView().findViewById(R.id.summoner_not_in_game_tv);
		RelativeLayout gameLayout = (RelativeLayout) getView().findViewById(R.id.realtime_game_layout);
		
		// Null arrives for a 404 or when the API returns no game. In this branch currentGame keeps
		// its previous value.
		if (currentGame == null) {
			GenericFragmentDialog dialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
				"realtime_fetch_progress_dialog");
			if (dialog != null) {
				dialog.dismiss();
			}		
			
			notInGameTV.setVisibility(View.VISIBLE);
			gameLayout.setVisibility(View.GONE);
		}
		else {
			this.currentGame = currentGame;
			SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
			List<CurrentGameParticipant> allParticipants = currentGame.getParticipants();
			List<String> needsRefresh = new ArrayList<String>();
			// Check if summoners need refresh or doesn't exist yet
			for (CurrentGameParticipant participant : allParticipants) {
				// A participant is refetched if it is absent from the repository, only partially
				// cached, or cached more than 300000 ms (five minutes) ago. For example, an entry
				// cached six minutes ago is refetched.
				SummonerCachedData summoner = repository.getSummoner(participant.getSummonerId());
				if (summoner == null || summoner.isPartialEntry()) {
					needsRefresh.add(participant.getSummonerId());
				}
				else if (System.currentTimeMillis() - summoner.getCachedTimestamp() > 300000) {
					needsRefresh.add(participant.getSummonerId());
				}
			}
			
			// If everything is fresh, drawing happens at once. Otherwise fetchCallback's
			// onSummonersLoaded posts message 10, and handling that message caches the data and
			// then draws.
			if (needsRefresh.size() == 0) {
				renderGameDetails();
			} else {
				repository.refreshSummoners(needsRefresh, fetchCallback);
			}
		}
	}
	
	/**
	 * Draws from the stored currentGame and the repository's cached summoners, and always ends by
	 * dismissing the progress dialog.
	 */
	protected void renderGameDetails() {
		TextView notInGameTV = (TextView) getView().findViewById(R.id.summoner_not_in_game_tv);
		RelativeLayout gameLayout = (RelativeLayout) getView().findViewById(R.id.realtime_game_layout);
		if (currentGame != null) {
			SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
			notInGameTV.setVisibility(View.GONE);
			gameLayout.setVisibility(View.VISIBLE);				
			
			TextView gameModeTV = (TextView) getView().findViewById(R.id.realtime_game_mode_tv);
			int queueConfigId = currentGame.getGameQueueConfigId();
			QueueType queueType = QueueType.getQueueTypeByConfigId(queueConfigId);
			String gameMode = QueueTypeHelper.getLocalizedQueueTypeName(queueType, getContext());
			// An empty localized queue name falls back to the game info's own mode string.
			gameModeTV.setText(gameMode.equals("")? currentGame.getGameMode() : gameMode);
			
			TextView gameTimeTV = (TextView) getView().findViewById(R.id.realtime_game_length_tv);
			// Length is in seconds, so 125 gives 2:05. abs keeps a minus sign out of the seconds
			// field, so -90 gives -1:30.
			gameTimeTV.setText(String.format("%d:%02d", currentGame.getGameLength() / 60, Math.abs(currentGame.getGameLength()) % 60));
			
			List<CurrentGameParticipant> allParticipants = currentGame.getParticipants();
			// Team 1 is whichever team the first participant is on, and every other team id goes
			// to team 2. Team 1 gets the blue panel and team 2 the red one.
			long team1ID = allParticipants.get(0).getTeamId();
			
			LinearLayout team1Layout = (LinearLayout) getView().findViewById(R.id.realtime_game_team_1_summoner_layout);
			LinearLayout team2Layout = (LinearLayout) getView().findViewById(R.id.realtime_game_team_2_summoner_layout);
			RelativeLayout team1BG = (RelativeLayout) getView().findViewById(R.id.realtime_game_team_1_layout);
			RelativeLayout team2BG = (RelativeLayout) getView().findViewById(R.id.realtime_game_team_2_layout);
			// Cleared because rendering can repeat on the same view, which would otherwise stack
			// duplicate rows.
			team1Layout.removeAllViews();
			team1BG.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_team_blue));
			team2Layout.removeAllViews();
			team2BG.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_team_red));
			
			for (final CurrentGameParticipant participant : allParticipants) {
				SummonerCachedData summoner = repository.getSummoner(participant.getSummonerId());
				LinearLayout targetLayout = null;
				if (participant.getTeamId() == team1ID) {
					targetLayout = team1Layout;
				} else {
					targetLayout = team2Layout;
				}

				
				ViewGroup summonerContainerView = (ViewGroup) View
						.inflate(getActivity(),
								R.layout.view_realtime_match_summoner_summary,
								null);
				// Opens the detail screen with the whole game, this participant's champion, spells
				// and id, and the fragment's own summoner id as context. participant is final so
				// the listener can capture it.
				summonerContainerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RealtimeFragment.this.getActivity(), RealTimeDetailsActivity.class);
						intent.putExtra("summoner_context_id_argument", summonerId);
						intent.putExtra("current_game_info_argument", currentGame);
						intent.putExtra("champion_id_argument", participant.getChampionId());
						intent.putExtra("summoner_spell_1_id_argument", participant.getSpell1Id());
						intent.putExtra("summoner_spell_2_id_argument", participant.getSpell2Id());
						intent.putExtra("current_summoner_id_argument", participant.getSummonerId());
						RealtimeFragment.this.getActivity().startActivity(intent);
					}
				});
				
				RelativeLayout bgLayout = (RelativeLayout) summonerContainerView.findViewById(R.id.team_list_item_bg);
				
				if (targetLayout == team1Layout) {
					bgLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_table_clickable_thin));					
				} else {
					bgLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_table_red_glow));
				}

				ImageView icon = (ImageView) summonerContainerView
						.findViewById(R.id.realtime_match_champion_icon_iv);
				icon.setImageBitmap(championData.loadChampionIcon(
						participant.getChampionId(), getActivity()));
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RealtimeFragment.this.getActivity(), ChampionDetailsActivity.class);
						intent.putExtra("champion_id_argument", participant.getChampionId());
						RealtimeFragment.this.getActivity().startActivity(intent);	
					}
				});
				
				
				TextView nameTV = (TextView) summonerContainerView
						.findViewById(R.id.realtime_match_summoner_name_tv);
				nameTV.setText(participant.getSummonerName());

				ImageView spell1IV = (ImageView) summonerContainerView
						.findViewById(R.id.realtime_match_summoner_spell_1_iv);
				spell1IV.setImageBitmap(spellImageCache.loadSpellIcon(participant.getSpell1Id(), getActivity()));
				
				ImageView spell2IV = (ImageView) summonerContainerView
						.findViewById(R.id.realtime_match_summoner_spell_2_iv);
				spell2IV.setImageBitmap(spellImageCache.loadSpellIcon(participant.getSpell2Id(), getActivity()));
				
				LinearLayout runesLayout = (LinearLayout) summonerContainerView.findViewById(R.id.realtime_match_runes_clickable);
				runesLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RealtimeFragment.this.getActivity(), RunesReforgedActivity.class);
						intent.putExtra("primary_perk_id_argument", participant.getPerks().getPerkStyle());
						// The perk ids are copied into an ArrayList so the extra is Serializable.
						intent.putExtra("perk_ids_argument", new ArrayList<Long>(participant.getPerks().getPerkIds()));
						intent.putExtra("secondary_perk_id_argument", participant.getPerks().getPerkSubStyle());
						RealtimeFragment.this.getActivity().startActivity(intent);
					}
				});
				
				// Level, mastery banner, rank and win/loss appear only for participants found in
				// the repository; the others keep the layout's defaults.
				if (summoner != null) {
					TextView levelTV = (TextView) summonerContainerView.findViewById(R.id.realtime_match_summoner_level_tv);
					levelTV.setText(String.format(getString(R.string.realtime_level), summoner.getSummoner().getSummonerLevel()));
					
					ImageView masteryIcon = (ImageView) summonerContainerView.findViewById(R.id.realtime_match_champion_mastery_level_iv);
					List<ChampionMastery> championMasteries = summoner.getChampionMasteries();
					if (championMasteries != null) {
						// Sets the banner from any mastery entry whose champion matches this
						// participant's champion; with no match the icon is left unchanged.
						for (ChampionMastery mastery : championMasteries) {
							if (mastery.getChampionId() == participant.getChampionId()) {
								masteryIcon.setImageDrawable(MasteryBanner.getMasteryBanner(mastery.getChampionLevel(), getContext()));
							}
						}
					}
					
					
					Set<LeagueEntry> leagues = summoner.getLeagues();
					LeagueEntry soloQueue = null;
					int wins = 0;
					int losses = 0;
					if (leagues != null) {
						Iterator<LeagueEntry> iter = leagues.iterator();
						
						// Takes the first ranked solo queue entry. Without one, wins and losses
						// stay 0 and no tier is set.
						while (iter.hasNext()) {
							LeagueEntry entry = iter.next();
							if (entry.getQueueType().equals(LeagueQueue.RANKED_SOLO_5x5.getName())) {
								soloQueue = entry;
								wins = entry.getWins();
								losses = entry.getLosses();
								break;
							}
						}
					}				
					
					if (soloQueue != null) {
						ImageView tierIV = (ImageView) summonerContainerView
								.findViewById(R.id.realtime_match_summoner_tier_iv);
						TextView divisionTV = (TextView) summonerContainerView
								.findViewById(R.id.realtime_match_summoner_division_tv);
										
						// The tier string must match a LeagueTier constant name, because valueOf
						// throws IllegalArgumentException otherwise.
						LeagueTier tier = LeagueTier.valueOf(soloQueue.getTier());
						switch (tier) {
						case IRON:
							tierIV.setImageResource(R.drawable.rank_iron);
							divisionTV.setText(getString(R.string.iron) + " " + soloQueue.getRank());
							break;
						case BRONZE:
							tierIV.setImageResource(R.drawable.rank_bronze);
							divisionTV.setText(getString(R.string.bronze) + " " + soloQueue.getRank());
							break;
						case SILVER:
							tierIV.setImageResource(R.drawable.rank_silver);
							divisionTV.setText(getString(R.string.silver) + " " + soloQueue.getRank());
							break;
						case GOLD:
							tierIV.setImageResource(R.drawable.rank_gold);
							divisionTV.setText(getString(R.string.gold) + " " + soloQueue.getRank());
							break;
						case PLATINUM:
							tierIV.setImageResource(R.drawable.rank_platinum);
							divisionTV.setText(getString(R.string.platinum) + " " + soloQueue.getRank());
							break;
						case DIAMOND:
							tierIV.setImageResource(R.drawable.rank_diamond);
							divisionTV.setText(getString(R.string.diamond) + " " + soloQueue.getRank());
							break;
						case MASTER:
							tierIV.setImageResource(R.drawable.rank_master);
							divisionTV.setText(getString(R.string.master) + " " + soloQueue.getRank());
							break;
						case GRANDMASTER:
							tierIV.setImageResource(R.drawable.rank_grandmaster);
							divisionTV.setText(getString(R.string.grandmaster) + " " + soloQueue.getRank());
							break;
						case CHALLENGER:
							tierIV.setImageResource(R.drawable.rank_challenger);
							divisionTV.setText(getString(R.string.challenger) + " " + soloQueue.getRank());
							break;
						// Any tier constant not listed above shows as unranked, with no division.
						default:
							tierIV.setImageResource(R.drawable.rank_unranked);
							divisionTV.setText(getString(R.string.unranked));
							break;
						}
									
					}
					
					TextView rankedWLTV = (TextView) summonerContainerView.findViewById(R.id.realtime_match_summoner_ranked_wl_tv);
					// Set for every cached participant, so one without a solo queue entry shows 0
					// wins and 0 losses.
					rankedWLTV.setText(String.format(getString(R.string.realtime_details_ranked_wins), "" + wins, "" + losses));
				}

				targetLayout.addView(summonerContainerView);
			}
			
			List<BannedChampion> bannedChampions = currentGame.getBannedChampions();
			final LinearLayout team1BannedLayout = (LinearLayout) getView().findViewById(R.id.realtime_game_team_1_banned_layout);
			final LinearLayout team2BannedLayout = (LinearLayout) getView().findViewById(R.id.realtime_game_team_2_banned_layout);
			
			// A null or empty ban list hides both ban rows.
			if (bannedChampions == null || bannedChampions.size() == 0) {
				team1BannedLayout.setVisibility(View.GONE);
				team2BannedLayout.setVisibility(View.GONE);
			} else {
				team1BannedLayout.setVisibility(View.VISIBLE);
				team2BannedLayout.setVisibility(View.VISIBLE);
				
				int team1Index = 0;
				int team2Index = 0;
				for (final BannedChampion bannedChampion : bannedChampions) {
					int resid;
					// Each team's bans fill its numbered image views in order from 0; for example,
					// the second team 1 ban goes to realtime_game_team_1_banned_1_imageview. The
					// layout must provide a view for every index reached.
					if (bannedChampion.getTeamId() == team1ID) {
						resid = getResources().getIdentifier(String.format("realtime_game_team_1_banned_%d_imageview", team1Index++), "id", getActivity().getPackageName());
					} else {
						resid = getResources().getIdentifier(String.format("realtime_game_team_2_banned_%d_imageview", team2Index++), "id", getActivity().getPackageName());
					}
					ImageView icon = (ImageView) getView().findViewById(resid);
					icon.setImageBitmap(championData.loadChampionIcon(bannedChampion.getChampionId(), getActivity()));
					icon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RealtimeFragment.this.getActivity(), ChampionDetailsActivity.class);
							intent.putExtra("champion_id_argument", bannedChampion.getChampionId());
							RealtimeFragment.this.getActivity().startActivity(intent);	
						}
					});					
				}				
			}				

		}
		// Dismissed after drawing, whether or not a game was stored.
		GenericFragmentDialog dialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
				"realtime_fetch_progress_dialog");
		if (dialog != null) {
			dialog.dismiss();
		}		
	}

	/**
	 * Dismisses the progress dialog, then maps the code to a message. 499 gives the
	 * aborted-connection text, 500 and 503 give the server-side error, and any other code gives
	 * summoner not found.
	 */
	protected void showFetchError(int errorCode) {
		GenericFragmentDialog dialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
			"realtime_fetch_progress_dialog");
		if (dialog != null) {
			dialog.dismiss();
		}		
		
		switch (errorCode) {
		case 499:
			GenericFragmentDialog errorDialog = GenericFragmentDialog
					.newErrorDialog(this.getActivity(),
							R.string.connection_error_abort);
			errorDialog.show(this.getActivity().getSupportFragmentManager(),
					"error_dialog");
			break;
		case 500:
			GenericFragmentDialog riotErrorDialog = GenericFragmentDialog
					.newErrorDialogFromResId(this.getActivity(),
							R.string.riot_side_server_error);
			riotErrorDialog.show(this.getActivity()
					.getSupportFragmentManager(), "error_dialog");
			break;
		case 503:
			GenericFragmentDialog riotErrorDialog2 = GenericFragmentDialog
					.newErrorDialogFromResId(this.getActivity(),
							R.string.riot_side_server_error);
			riotErrorDialog2.show(this.getActivity()
					.getSupportFragmentManager(), "error_dialog");
			break;
		default:
			GenericFragmentDialog defaultErrorDialog = GenericFragmentDialog
					.newErrorDialog(this.getActivity(),
							R.string.dialog_summoner_not_found);
			defaultErrorDialog.show(this.getActivity()
					.getSupportFragmentManager(), "error_dialog");
		}		
	}		
	
	/**
	 * Runs the spectator lookup off the UI thread. A RiotApiException is logged and yields null;
	 * 404 is shown as not in a game, any other code as the fetch error.
	 */
	public class FetchActiveGameTask extends AsyncTask<String, Void, CurrentGameInfo> {
		/**
		 * Stays 0 unless the API call throws; onPostExecute reads it to choose between the error
		 * path and the result path.
		 */
		private int errorCode;

		@Override
		protected CurrentGameInfo doInBackground(String... params) {
			try {
				String summonerId = params[0];
				// The region from the shared game data is converted to a platform for the
				// spectator call.
				CurrentGameInfo currentGame = ((LolReadyUpApplication)RealtimeFragment.this.getActivity().getApplication()).getRiotApi()
						.getActiveGameBySummoner(RegionHelper.getPlatformFromRegion(((LolReadyUpApplication)RealtimeFragment.this.getActivity().getApplicationContext()).getGameData().getRegion()), summonerId);
				if (currentGame != null) {
					return currentGame;
				}			
			} catch (RiotApiException e) {
				e.printStackTrace();
				errorCode = e.getErrorCode();
			}
			
			// Reached both on an exception and when the API returns no game.
			return null;	
		}

		@Override
		protected void onPostExecute(CurrentGameInfo result) {
			// Runs on the UI thread. A 404 is treated as not being in a game, so a null result is
			// delivered like a success and shows the not-in-game text. Any other nonzero code goes
			// to fetchCallback's error path as message 11.
			if (errorCode != 0 && errorCode != 404) {
				fetchCallback.onSummonerFetchError(errorCode);
			} else {
				deliverGameInfo(result);
			}
		}

		/**
		 * Posts through the fragment's handler instead of calling showGameInfo directly, so the
		 * pause and owner rules apply. Null is a valid payload.
		 */
		protected void deliverGameInfo(CurrentGameInfo result) {
			Message message = new Message();
			message.what = GAME_INFO_MESSAGE;
			Bundle extras = new Bundle();
			extras.putSerializable("current_game_info_argument",
					result);
			message.setData(extras);
			RealtimeFragment.this.handler.sendMessage(message);
		}
		
	}

}
