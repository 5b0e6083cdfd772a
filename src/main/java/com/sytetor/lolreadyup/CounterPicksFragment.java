/*
 * Shows counter-pick builds for one champion chosen from a spinner, with a second spinner that
 * filters them by lane. onCreateView fills the champion spinner from a sorted name list, and the
 * spinner position is the only link between the two. A change of champion calls
 * fetchBuildsForChampion, which shows a progress dialog and starts a BuildFetchTask. The task's
 * listener packs the builds into a Message for BuildsHandler, which calls setBuilds on the
 * attached fragment. setBuilds trims and stores the full list, dismisses the dialog and filters by
 * the selected lane; the handler is attached in onResume and detached in onStop.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.Lane;
import com.sytetor.lolreadyup.remote.BuildFetchTask;
import com.sytetor.lolreadyup.remote.BuildsListener;
import com.sytetor.lolreadyup.ui.ChampionFilterAdapter;
import com.sytetor.lolreadyup.ui.CounterPickAdapter;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.LaneSpinnerAdapter;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment for viewing counter picks for each champion
 */
public class CounterPicksFragment extends Fragment {
	/** Argument key for the champion ID argument */
	private static final String CHAMPION_ID_ARGUMENT = "champion_id_argument";

	/** Argument key for the build argument */
	private static final String BUILD_ARGUMENT = "builds_argument";

    /** Used for posting UI updates to the main thread */
    private BuildsHandler handler = new BuildsHandler();

    /** List of builds used by the list view */
    private List<Build> builds;

    /** List of champion names for the champion spinner */
    private List<String> championNames;

    /** Adapter for the build list view */
    private CounterPickAdapter buildAdapter;

    /** The currently selected position in the champion spinner */
    private int selectedChampionPosition = 0;

    /** True if we have already fetched pro builds; false otherwise */
    private boolean buildsFetched = false;

    /** The currently select lane */
    private Lane selectedLane = Lane.ALL;

    /**
     * Create a new instance of the fragment with no arguments
     */
    public static CounterPicksFragment newInstance() {
        // No arguments are set, so onCreateView keeps the first champion in the sorted list
        // selected.
        return new CounterPicksFragment();
    }

    /**
     * Create a new instance of the fragment passing a champion ID argument to the fragment
     *
     * @param dataDragonId Data Dragon champion ID
     */
    public static CounterPicksFragment newInstance(int dataDragonId) {
        CounterPicksFragment fragment = new CounterPicksFragment();

        // setArguments has to be called before the fragment is attached, which is why the bundle
        // is built here in the factory.
        Bundle args = new Bundle();
        // Stored as a long, so onCreateView must read it back with getLong and cast it to int.
        args.putLong(CHAMPION_ID_ARGUMENT, dataDragonId);
        // Arguments stay with the fragment when it is recreated, so every new view selects this
        // champion again.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_pro_builds, container, false);

        // The application object is expected to be LolReadyUpApplication; the cast below relies on
        // it.
        Context applicationContext = getActivity().getApplication();
        ChampionData championData = ((LolReadyUpApplication) applicationContext)
                .getGameData()
                .getChampionData();

        // If we don't have champion data yet, skip the rest of the initialization
        if (championData == null) {
            // Everything below needs champion data, so the layout is returned without spinners,
            // adapter or listeners.
            return rootView;
        }

        // Populate the champion names sorted in the spinner
        championNames = championData.getChampionNames();
        // Spinner positions index into this sorted list, so every position-to-name lookup below
        // depends on this order.
        Collections.sort(championNames);

        // If we were passed a champion ID as an argument, select that champion in the spinner
        if (getArguments() != null && getArguments().containsKey(CHAMPION_ID_ARGUMENT)) {
            // The argument is stored as a long
            int dataDragonId = (int) getArguments().getLong(CHAMPION_ID_ARGUMENT);
            // An id with no matching champion leaves the position at 0, the first name in sorted
            // order.
            if (championData.hasChampion(dataDragonId)) {
                String championName = championData.getChampionName(dataDragonId);
                // Only the position changes here. No fetch starts until loadBuilds or a later
                // spinner change.
                selectedChampionPosition = championNames.indexOf(championName);
            }
        }

        // Initialize the champion spinner
        Spinner championSpinner = (Spinner) rootView.findViewById(R.id.champion_spinner);
        // The adapter gets the same sorted list, so spinner position i always shows
        // championNames.get(i).
        championSpinner.setAdapter(new ChampionFilterAdapter(getActivity(),
                R.layout.champion_builds_spinner_icons, championNames, false));
        // The selection is set before the listener is attached. When the spinner later reports
        // this position, the check in onItemSelected ignores it, so no extra fetch happens.
        championSpinner.setSelection(selectedChampionPosition);
        championSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Comparing against the stored position turns these into no-ops: the report of the
                // position set by setSelection above, and the report caused by the reset below.
                if (i != selectedChampionPosition) {
                    // The fetch reads the new position directly, so the stored position can be
                    // updated afterwards, once the fetch has started. Otherwise the spinner goes
                    // back to the champion whose builds are shown.
                    if (fetchBuildsForChampion(i)) {
                        selectedChampionPosition = i;
                    } else {
                        adapterView.setSelection(selectedChampionPosition);
                    }
                }
            }

            // When the spinner selects nothing, the builds already shown stay as they are.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Initialize the lane spinner
        Spinner laneSpinner = (Spinner) rootView.findViewById(R.id.lane_spinner);
        LaneSpinnerAdapter laneAdapter = new LaneSpinnerAdapter(getActivity(),
                R.layout.lane_spinner_icons, Lane.getAllLanes());
        laneSpinner.setAdapter(laneAdapter);
        // The first callback reports the spinner's initial position. It filters only if that lane
        // differs from selectedLane, which starts as ALL.
        laneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes the same list the adapter was built from, so both
                // must come from Lane.getAllLanes().
                Lane lane = Lane.getAllLanes().get(i);
                // Lanes are compared by identity. Reporting the current lane again does not filter
                // a second time.
                if (lane != selectedLane) {
                    // filterByLane takes the lane as an argument and does not read selectedLane,
                    // so the field can be updated after it.
                    filterByLane(lane);
                    selectedLane = lane;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Initialize the build previews list view
        buildAdapter = new CounterPickAdapter(getActivity());
        // setBuilds looks this list view up again by the same id to scroll it back to the top.
        ListView buildListView = (ListView) rootView.findViewById(R.id.pro_builds_lv);
        buildListView.setAdapter(buildAdapter);
        // If the view is recreated after builds have arrived, the full list is shown again without
        // a new fetch.
        if (builds != null) {
            buildAdapter.setBuilds(builds);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attach before resume() because handleQueued calls setBuilds on the attached fragment.
        handler.attachFragment(this);
        handler.resume();
    }

    @Override
    public void onPause() {
        handler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Detached on stop and attached again on the next onResume.
        handler.attachFragment(null);
        super.onStop();
    }

    /**
     * Load pro builds for the selected champion
     *
     * Takes no action if builds have already been fetched at least once
     */
    public void loadBuilds() {
        // The flag is set before fetching, so a fetch that stops for lack of network still counts.
        // Later calls do nothing, and only spinner changes fetch again.
        if (!buildsFetched) {
            buildsFetched = true;
            fetchBuildsForChampion(selectedChampionPosition);
        }
    }

    /**
     * Select the specified champion in the champion spinner
     *
     * Note that calling this method will cause a data refresh through the spinner callback.
     *
     * @param dataDragonId The Data Dragon ID of the champion to select
     */
    public void selectChampion(int dataDragonId) {
        // Uses the same cast and champion lookup as onCreateView. The mapping from name to
        // position relies on the sorted championNames list built there.
        ChampionData championData = ((LolReadyUpApplication) getActivity().getApplication())
                .getGameData()
                .getChampionData();

        if (championData != null && championData.hasChampion(dataDragonId)) {
            String championName = championData.getChampionName(dataDragonId);
            // The position comes from the sorted list, the same order that the spinner adapter
            // shows.
            int championPos = championNames.indexOf(championName);
            // A different position fires the champion spinner listener, which fetches builds and
            // records the position. The same position does nothing.
            if (championPos != selectedChampionPosition) {
                // getView() is the layout returned by onCreateView, so the champion spinner lookup
                // needs that view to exist.
                Spinner championSpinner = (Spinner) getView().findViewById(R.id.champion_spinner);
                championSpinner.setSelection(championPos);
            }
        }
    }

    /**
     * Fetch pro builds for the given champion from the server
     *
     * Displays a progress dialog while builds download, and an error dialog if there is no
     * network connection.
     *
     * @param position Position in the champion spinner for the champion to fetch
     * @return True if the fetch has started
     */
    private boolean fetchBuildsForChampion(int position) {
        // If no network connection available, tell the user and quit
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            GenericFragmentDialog errorDialog = GenericFragmentDialog.newErrorDialog(getActivity(),
                    R.string.server_error_connection);
            // Returns before the progress dialog is shown, so there is no dialog left to dismiss.
            errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
            // On a false return the champion spinner listener moves the selection back to the
            // champion whose builds are shown.
            return false;
        }

        // Without champion data the view got no champion list.
        if (championNames == null) {
            return false;
        }

        GameDataManager gameData = ((LolReadyUpApplication) getActivity().getApplication()).getGameData();
        ChampionData championData = gameData.getChampionData();

        // position must be a valid index into championNames. The spinner and loadBuilds only pass
        // positions taken from that list.
        String championName = championNames.get(position);
        int dataDragonId = championData.getChampionIdByName(championName);

        // Pop up a progress dialog while we're downloading builds from the server
        GenericFragmentDialog.Builder progressDialogBuilder = new GenericFragmentDialog.Builder(
                getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
        progressDialogBuilder.setMessageRes(R.string.retrieving_builds);
        progressDialogBuilder.setProgressBar(true, true);
        GenericFragmentDialog progressDialog = progressDialogBuilder.build();
        // This tag must match the lookup in setBuilds that dismisses the dialog.
        progressDialog.show(getActivity().getSupportFragmentManager(), "build_fetch_progress_dialog");

        // buildsListener is an instance field initialised when the fragment is constructed, so it
        // is already set by the time any fetch starts.
        BuildFetchTask buildFetchTask = new BuildFetchTask(getActivity(), buildsListener,
                gameData.getRegion().getName(), dataDragonId, true);
        buildFetchTask.execute();

        // Tracked only after the dialog and task have started, so fetches that stop early are not
        // counted.
        AnalyticsTracker.trackEvent(getActivity(), "user_action", "counter_pick", championName);
        return true;
    }

    /**
     * Listener for build fetch complete events
     */
    private BuildsListener buildsListener = new BuildsListener() {
        @Override
        public void onBuildsLoaded(List<Build> builds) {
            // Copied into an ArrayList so the builds can be stored in the Bundle as a
            // Serializable.
            ArrayList<Build> list = new ArrayList<Build>(builds);
            Message message = new Message();
            // This code must match the one checked in BuildsHandler.handleQueued.
            message.what = 10;
            Bundle data = new Bundle();
            data.putSerializable(BUILD_ARGUMENT, list);
            message.setData(data);
            // Results are handed to the handler instead of touching views from this callback.
            handler.sendMessage(message);
        }
    };

    /**
     * Set the list of builds used by the list view
     *
     * @param builds List of builds to set
     */
    private void setBuilds(List<Build> builds) {
        // If there are more than 100 builds, sort them by score and keep only the top ones
        if (builds.size() > 100) {
            // This sorts the received list in place.
            Collections.sort(builds, new Comparator<Build>() {
                @Override
                public int compare(Build build, Build build2) {
                    // Highest score first: a build scoring 7 sorts before one scoring 3.
                    return build2.getBuildScore() - build.getBuildScore();
                }
            });
            // This is a view backed by the sorted list, not a separate copy.
            builds = builds.subList(0, 99);
        }

        // Keeps the unfiltered list so that changing lanes later filters from all builds, not from
        // the last filtered set.
        this.builds = builds;

        // Dismiss the progress dialog since we have results now
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag("build_fetch_progress_dialog");
        // findFragmentByTag gives null when no dialog with that tag is attached, and then there is
        // nothing to dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Filter by the currently selected lane
        filterByLane(selectedLane);

        // Position the list view at the first item
        ListView champListView = (ListView) getView().findViewById(R.id.pro_builds_lv);
        // Scrolls to the first row of the newly set list, whatever the scroll position was for the
        // previous champion.
        champListView.setSelection(0);
    }

    /**
     * Filter the list view and show only builds with the given lane, or ALL
     *
     * @param lane Lane to filter by; ALL will show all lanes
     */
    private void filterByLane(final Lane lane) {
        // If builds is still null, an empty list is passed and the list view is cleared.
        List<Build> filteredBuilds = new ArrayList<Build>();

        if (builds != null) {
            for (Build build : builds) {
                // ALL matches every build, whatever its lane.
                if (lane == build.getLanePosition() || lane == Lane.ALL) {
                    filteredBuilds.add(build);
                }
            }
        }

        // The adapter gets the filtered copy, while this.builds keeps the full list for the next
        // change of lane.
        buildAdapter.setBuilds(filteredBuilds);
    }

    /**
     * Handler for updating the UI from the main thread in response to an async build fetch
     */
    private static class BuildsHandler extends PausableMessageHandler {
        /**
         * This is null between onStop and the next onResume.
         */
        protected CounterPicksFragment fragment;

        /**
         * The fragment calls this with itself from onResume and with null from onStop. Only one
         * fragment is held at a time.
         */
        final void attachFragment(CounterPicksFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // Every message goes through the queued path and is handled in handleQueued.
            return true;
        }

        @Override
        protected void handleQueued(Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == 10) {
                // Unchecked cast: the Bundle holds the ArrayList that buildsListener stored under
                // BUILD_ARGUMENT.
                List<Build> builds = (List<Build>) msg.getData().getSerializable(BUILD_ARGUMENT);
                fragment.setBuilds(builds);
            }
        }
    };
}
