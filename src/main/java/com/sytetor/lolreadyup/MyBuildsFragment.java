/*
 * Lists the user's saved builds, filtered by a champion spinner and a lane spinner. onCreateView
 * sorts the champion names and wires both spinners and the list adapter, but stops early with a
 * bare view when no champion data exists. onResume reloads the builds from user data, and both
 * spinner listeners feed the current champion position and lane into loadBuilds. selectedLane
 * holds the lane shared between the spinner listeners and onResume.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.Lane;
import com.sytetor.lolreadyup.ui.BuildListAdapter;
import com.sytetor.lolreadyup.ui.ChampionFilterAdapter;
import com.sytetor.lolreadyup.ui.LaneSpinnerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyBuildsFragment extends Fragment {
	
	/**
	 * Sorted alphabetically; loadBuilds uses the champion spinner position directly as an index
	 * into this list. It stays null when the champion data has no names.
	 */
	private List<String> championNames;
	/**
	 * Replaced on every onResume and may be null.
	 */
	private List<Build> builds;
	
	private BuildListAdapter buildListAdapter;
	
	// Currently selected lane
	private Lane selectedLane = Lane.ALL;

	public static MyBuildsFragment newInstance() {
		return new MyBuildsFragment();
	}

	public MyBuildsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_my_builds, container, false);
		
		ChampionData championData = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
		
		// In this case neither the spinners nor the list adapter are set up, which onResume
		// detects by buildListAdapter being null.
		if (championData == null) {
			return v;
		}

		List<String> champions = championData.getChampionNames();

		if (champions != null) {
			championNames = championData.getChampionNames();
			// Sorts the returned list in place.
			Collections.sort(championNames);
		}
		
		final Spinner characterSpinner = (Spinner) v.findViewById(R.id.my_builds_character_spinner);
		characterSpinner.setAdapter(new ChampionFilterAdapter(getActivity(), R.layout.champion_builds_spinner_icons, championNames,
				true));
		
		characterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				// A change of champion reuses the lane that was last remembered.
				loadBuilds(position, selectedLane);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		
		/* Lane Spinner */
		final Spinner laneSpinner = (Spinner) v.findViewById(R.id.my_builds_lane_spinner);
		LaneSpinnerAdapter laneAdapter = new LaneSpinnerAdapter(getActivity(), R.layout.lane_spinner_icons,
				Lane.getAllLanes());
		laneSpinner.setAdapter(laneAdapter);

		laneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				Lane pressedLane = Lane.getAllLanes().get(position);
				
				// Reloads only when the lane actually changes. loadBuilds gets the new lane
				// directly because selectedLane is updated only after the call.
				if (pressedLane != selectedLane) {
					int championSpinnerPosition = characterSpinner.getSelectedItemPosition();
					loadBuilds(championSpinnerPosition, pressedLane);
					
					selectedLane = pressedLane;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		
		/* List view */
		buildListAdapter = new BuildListAdapter(getActivity(), true);
		
		// List of builds
		ListView buildsLv = (ListView) v.findViewById(R.id.my_builds_lv);
		buildsLv.setAdapter(buildListAdapter);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read again on each resume, so builds saved or deleted elsewhere appear when the user
		// returns here.
		builds = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getUserData().getBuilds();
		
		LinearLayout noBuildsFoundView = (LinearLayout) getView().findViewById(R.id.no_builds_found_layout);
		noBuildsFoundView.setVisibility(View.GONE);
		
		// Without champion data the view got no spinners or list adapter, so there is nothing to fill.
		if (buildListAdapter == null) {
			return;
		}
		Spinner championSpinner = (Spinner) getView().findViewById(R.id.my_builds_character_spinner);
		loadBuilds(championSpinner.getSelectedItemPosition(), selectedLane);
	}

	/**
	 * Loads builds for the champion at the given spinner position, filtered by lane.
	 * Position 0 stands for all champions.
	 */
	private void loadBuilds(int championIndex, Lane lane) {
		// Hide the no-builds message by default
		LinearLayout noBuildsFoundView = (LinearLayout) getView().findViewById(R.id.no_builds_found_layout);
		noBuildsFoundView.setVisibility(View.GONE);
		
		// In the all-champions case the only filter is the lane, and Lane.ALL lets every build
		// through.
		if (championIndex == 0) {
			// All champions
			if (builds == null || builds.size() == 0) {
				noBuildsFoundView.setVisibility(View.VISIBLE);
				buildListAdapter.setBuilds(builds);
			} else {
				List<Build> matchingBuilds = new ArrayList<>();
				for (Build b : builds) {
					if (lane == b.getLanePosition() || lane == Lane.ALL) {
						matchingBuilds.add(b);
					}
				}
				
				buildListAdapter.setBuilds(matchingBuilds);
			}
		} else {
			ChampionData championData = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
			
			List<Build> applicableBuilds = new ArrayList<>();
			
			// The spinner position is turned into a champion name and then into an id to compare
			// against each build.
			int championId = championData.getChampionIdByName(championNames.get(championIndex));
			
			if (builds != null) {
				for (Build b : builds) {
					if (b.getChampionId() == championId) {
						if (lane == b.getLanePosition() || lane == Lane.ALL) {
							applicableBuilds.add(b);
						}
					}
				}
			}
			
			// An empty result shows the no-builds message.
			if (applicableBuilds.size() == 0) {
				noBuildsFoundView.setVisibility(View.VISIBLE);
				buildListAdapter.setBuilds(builds);
			}
			
			// Runs in every case, so the adapter ends up holding the filtered list even when it is
			// empty.
			buildListAdapter.setBuilds(applicableBuilds);
		}
	}
}
