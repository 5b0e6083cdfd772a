/*
 * Shows a summoner's recent matches as a list, newest first, with one summary row per match.
 * onCreateView reads the summoner id from the arguments and takes champion, item and spell data
 * from the application. It also attaches a MatchAdapter, which reads the shared matches field on
 * every call. setSummoner fills that field from cached summoner data, sorts it and asks the
 * adapter to redraw, so it needs onCreateView to have run first. Taps on a row, its champion icon
 * or its item icons open the match, champion or item detail screens.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.dto.QueueType;
import com.sytetor.lolreadyup.data.dto.QueueTypeHelper;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.match.dto.ParticipantIdentity;
import net.rithms.riot.api.endpoints.match.dto.ParticipantStats;
import net.rithms.riot.api.endpoints.match.dto.Player;

public class MatchHistoryFragment extends SummonerAwareFragment {

	/**
	 * Read from the fragment arguments in onCreateView and used in getView to pick this summoner's
	 * participant out of each match.
	 */
	private String summonerId;

	/**
	 * These three sources are taken from the application's game data in onCreateView and used by
	 * the adapter to load champion, spell and item icons.
	 */
	private ChampionData championData;
	private SummonerSpellCache spellIcons;
	private ItemData itemIcons;

	// List of matches for the summoner
	private List<Match> matches = null;
	/**
	 * Created in onCreateView, so setSummoner, which calls notifyDataSetChanged on it, must not
	 * run before the view exists.
	 */
	private MatchAdapter matchAdapter;

	/**
	 * The id is stored in the argument Bundle under the same key that onCreateView reads back, so
	 * it is kept when Android recreates the fragment.
	 */
	public static MatchHistoryFragment newInstance(String summonerId) {
		MatchHistoryFragment fragment = new MatchHistoryFragment();
		Bundle args = new Bundle();
		args.putString("summoner_id_argument", summonerId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so state has to travel
	 * in the arguments rather than through constructor parameters.
	 */
	public MatchHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_matches, container, false);

		championData = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
		itemIcons = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getItemData();
		spellIcons = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerSpellData();

		summonerId = getArguments().getString("summoner_id_argument");

		// Created before any matches are known, so getCount reports 0 and the list stays empty
		// until setSummoner supplies data.
		matchAdapter = new MatchAdapter(getActivity());

		final ListView lv = (ListView) inflatedView.findViewById(R.id.recent_matches_lv);
		lv.setAdapter(matchAdapter);

		return inflatedView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// summonerAware is inherited; matches are refreshed only when it already has cached data,
		// which happens again on every resume.
		SummonerCachedData cachedData = summonerAware.getSummoner();
		if (cachedData != null) {
			setSummoner(cachedData);
		}
	}

	@Override
	public void setSummoner(SummonerCachedData cachedData) {
		if (cachedData != null) {
			List<Match> recentGames = cachedData.getRecentGames();
			if (recentGames != null) {
				// matches refers to the cached list itself, so the sort below reorders that same
				// list in place.
				matches = recentGames;

				// Newest matches first
				Collections.sort(matches, new Comparator() {
					
					@Override
					public int compare(Object lhs, Object rhs) {
						Match lhsm = (Match) lhs;
						Match rhsm = (Match) rhs;
						
						return compareByCreation(lhsm, rhsm);
					}
					
					public int compareByCreation(Match lhs, Match rhs) {
					
						// Sorts later creation times first, e.g. creations 200 and 100 give -1 for
						// (200, 100), so 200 is listed above 100. Equal times return 0 and keep
						// their order, because Collections.sort is stable.
						if (lhs.getGameCreation() == rhs.getGameCreation()) {
							return 0;
						}
					
						return (lhs.getGameCreation() > rhs.getGameCreation()) ? -1 : 1;
					}
				});

				matchAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds one summary row per entry of the outer matches field and reports no rows while that
	 * field is null.
	 */
	private class MatchAdapter extends BaseAdapter {

		private Context context;

		public MatchAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View item;
			// Recycled rows are reused as they are, so every view and click listener below is set
			// again on each call and no value from an earlier match remains.
			if (convertView == null) {
				item = inflater.inflate(R.layout.view_historic_match_summary, parent, false);
			} else {
				item = convertView;
			}

			final Match match = matches.get(position);
			// gameCreation is passed to Date(long), which takes milliseconds since the epoch.
			Date d = new Date(match.getGameCreation());

			Participant participant;
			// Prefers the participant tied to summonerId. Otherwise it takes the first participant
			// whose champion id equals getYourChampion, and if none matches it keeps a freshly
			// constructed Participant.
			if (match.getParticipantBySummonerId(summonerId) == null) {
				// Summoner not found among the participants -
				// fall back to the participant playing the match's champion
				int championId = match.getYourChampion();
				Participant p = new Participant();
				for (Participant op : match.getParticipants()) {

					if (op.getChampionId() == championId) {
						p = op;
						break;
					}
				}
				
				participant = p;
			} else {
				participant = match.getParticipantBySummonerId(summonerId);
			}

			// Final copy so the champion click listener can capture the chosen participant.
			final Participant championParticipant = participant;
			ParticipantStats stats = participant.getStats();
			Resources res = getActivity().getResources();

			/* Champion */
			ImageView championIcon = (ImageView) item.findViewById(R.id.match_champion_icon_iv);
			championIcon.setImageBitmap(championData.loadChampionIcon(participant.getChampionId(), getActivity()));

			championIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ChampionDetailsActivity.class);
					intent.putExtra("champion_id_argument", championParticipant.getChampionId());

					getActivity().startActivity(intent);
				}

			});

			/* Match Outcome */
			TextView outcome = (TextView) item.findViewById(R.id.match_outcome_tv);
			// This is the same view id that the KDA section fills later, so the win or loss colour
			// set here also colours the KDA text.
			TextView kdaAndOutcome = (TextView) item.findViewById(R.id.match_kda_tv);
			FrameLayout matchListItemBg = (FrameLayout) item.findViewById(R.id.match_list_item_bg);
			RelativeLayout matchListItemText = (RelativeLayout) item.findViewById(R.id.match_list_item_content);

			// Both branches set the text, colours, shadow and background, so a recycled row never
			// keeps the other outcome's styling.
			if (stats.isWin()) {
				outcome.setText(getString(R.string.win));
				outcome.setTextColor(res.getColor(R.color.winner_green));
				outcome.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
				kdaAndOutcome.setTextColor(res.getColor(R.color.winner_green));
				kdaAndOutcome.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));

				matchListItemBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_green_glow));

			} else {
				outcome.setText(getString(R.string.loss));
				outcome.setTextColor(res.getColor(R.color.loser_red));
				outcome.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));
				kdaAndOutcome.setTextColor(res.getColor(R.color.loser_red));
				kdaAndOutcome.setShadowLayer(3, 0, 0, getResources().getColor(R.color.white));

				matchListItemBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_red_glow));
			}

			// A row tap collects the non-null players from the participant identities and opens
			// the match details with the game id. If there are no identities, an error dialog is
			// shown instead.
			matchListItemBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (match == null || match.getParticipantIdentities() == null) {
						GenericFragmentDialog.newErrorDialog(getActivity(), R.string.dialog_match_not_found).show(getActivity().getSupportFragmentManager(), "error");
						return;
					}

					List<Player> players = new ArrayList<>();
					for (ParticipantIdentity pi : match.getParticipantIdentities()) {
						if (pi != null) {
							Player p = pi.getPlayer();
							players.add(p);
						}
					}

					Intent intent = new Intent(getActivity(), MatchDetailsActivity.class);
					intent.putExtra("match_id_argument", match.getGameId());
					// The cast holds because players was created as an ArrayList, which is the
					// form the extra is stored in.
					intent.putExtra("match_players_argument", (ArrayList<Player>) players);

					getActivity().startActivity(intent);
				}

			});

			/* Queue Type */
			TextView queue = (TextView) item.findViewById(R.id.match_queue_tv);
			QueueType qt = QueueType.getQueueTypeByConfigId(match.getQueueId());
			String queueTypeName = QueueTypeHelper.getLocalizedQueueTypeName(qt, getContext());

			// When the localized queue name comes back empty, the match's game mode is shown
			// instead.
			queue.setText(queueTypeName.equals("") ? match.getGameMode() : queueTypeName);

			/* Date */
			TextView date = (TextView) item.findViewById(R.id.match_date_tv);
			// Short date and time in the default locale, with every slash turned into a dash.
			date.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
					.format(d).replace('/', '-'));

			/* KDA */
			TextView kda = (TextView) item.findViewById(R.id.match_kda_tv);
			// Kills, deaths and assists follow the label, e.g. 5 kills, 2 deaths and 7 assists
			// give "<label>: 5/2/7".
			kda.setText(String.format("%s: %d/%d/%d", getString(R.string.kda), stats.getKills(), stats.getDeaths(),
					stats.getAssists()));

			/* Gold */
			TextView gold = (TextView) item.findViewById(R.id.match_gold_tv);
			int goldEarned = stats.getGoldEarned();
			// Above 1000 the gold is shown in whole thousands using integer division, e.g. 12750
			// becomes "12k". Exactly 1000 is not above 1000, so it is shown as "1000".
			if (goldEarned > 1000) {
				gold.setText(String.format("%s: %dk", getString(R.string.gold), goldEarned / 1000));
			} else {
				gold.setText(String.format("%s: %d", getString(R.string.gold), goldEarned));
			}

			/* Creeps */
			TextView creeps = (TextView) item.findViewById(R.id.match_creeps_tv);
			// Lane minions plus neutral monsters, e.g. 150 + 30 gives 180.
			int totalCreeps = stats.getTotalMinionsKilled() + stats.getNeutralMinionsKilled();
			creeps.setText(String.format("%s: %d", getString(R.string.creeps), totalCreeps));

			/* Summoner Spells */
			ImageView spell1Icon = (ImageView) item.findViewById(R.id.match_summoner_spell_1_iv);
			Bitmap spell1 = spellIcons.loadSpellIcon(participant.getSpell1Id(), getActivity());
			spell1Icon.setImageBitmap(spell1);

			ImageView spell2Icon = (ImageView) item.findViewById(R.id.match_summoner_spell_2_iv);
			Bitmap spell2 = spellIcons.loadSpellIcon(participant.getSpell2Id(), getActivity());
			spell2Icon.setImageBitmap(spell2);

			/* Items */
			final List<Integer> items = new ArrayList<>();
			// Only non-zero ids are kept, so empty slots are squeezed out and later items move
			// left, e.g. slots 10, 0, 20 become [10, 20] before padding.
			if (stats.getItem0() != 0) items.add(stats.getItem0());
			if (stats.getItem1() != 0) items.add(stats.getItem1());
			if (stats.getItem2() != 0) items.add(stats.getItem2());
			if (stats.getItem3() != 0) items.add(stats.getItem3());
			if (stats.getItem4() != 0) items.add(stats.getItem4());
			if (stats.getItem5() != 0) items.add(stats.getItem5());
			if (stats.getItem6() != 0) items.add(stats.getItem6());

			// Pad empty slots so all seven item views get a value
			for (int i = items.size(); i < 7; i++) {
				items.add(0);
			}

			// Each of the seven views loads the icon for its padded id. Its tap opens the item
			// details unless the id is 0.
			ImageView item0 = (ImageView) item.findViewById(R.id.match_item_0_iv);
			Bitmap item0Icon = itemIcons.loadItemIcon(items.get(0), getActivity());
			item0.setImageBitmap(item0Icon);
			item0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Integer from the list is widened to long, so the extra is stored as a
					// long.
					long id = items.get(0);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			ImageView item1 = (ImageView) item.findViewById(R.id.match_item_1_iv);
			Bitmap item1Icon = itemIcons.loadItemIcon(items.get(1), getActivity());
			item1.setImageBitmap(item1Icon);
			item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(1);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			ImageView item2 = (ImageView) item.findViewById(R.id.match_item_2_iv);
			Bitmap item2Icon = itemIcons.loadItemIcon(items.get(2), getActivity());
			item2.setImageBitmap(item2Icon);
			item2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(2);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			ImageView item3 = (ImageView) item.findViewById(R.id.match_item_3_iv);
			Bitmap item3Icon = itemIcons.loadItemIcon(items.get(3), getActivity());
			item3.setImageBitmap(item3Icon);
			item3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(3);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			ImageView item4 = (ImageView) item.findViewById(R.id.match_item_4_iv);
			Bitmap item4Icon = itemIcons.loadItemIcon(items.get(4), getActivity());
			item4.setImageBitmap(item4Icon);
			item4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(4);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			ImageView item5 = (ImageView) item.findViewById(R.id.match_item_5_iv);
			Bitmap item5Icon = itemIcons.loadItemIcon(items.get(5), getActivity());
			item5.setImageBitmap(item5Icon);
			item5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(5);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			// The seventh and last slot, which matches the padding of items to seven entries.
			ImageView item6 = (ImageView) item.findViewById(R.id.match_item_6_iv);
			Bitmap item6Icon = itemIcons.loadItemIcon(items.get(6), getActivity());
			item6.setImageBitmap(item6Icon);
			item6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = items.get(6);

					if (id == 0) {
						return;
					}

					Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
					intent.putExtra("item_id_argument", id);

					getActivity().startActivity(intent);
				}

			});

			return item;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is enabled, even though the taps are handled by the row's inner views.
			return true;
		}

		@Override
		public Object getItem(int position) {
			if (matches == null) {
				return null;
			}

			return matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so an id points to a different match after
			// setSummoner re-sorts the list.
			return position;
		}

		@Override
		public int getCount() {
			if (matches == null) {
				return 0;
			}

			return matches.size();
		}

	}

}
