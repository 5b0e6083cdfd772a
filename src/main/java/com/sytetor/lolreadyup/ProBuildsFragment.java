/*
 * Shows pro builds for a champion picked from a sorted spinner, fetched over the network and then
 * narrowed by a lane spinner. A champion pick calls loadBuilds, which shows a progress dialog and
 * starts a BuildFetchTask. The task's listener copies the result into a message for BuildsHandler,
 * a PausableMessageHandler that onResume resumes and onPause pauses; it hands the list back
 * through onBuildsReceived. The full list is kept in builds, and filterBuildsByLane fills the
 * adapter from it for the chosen lane, so changing lane needs no refetch. ensureBuildsLoaded
 * starts the first fetch, and onCreateView must have run first so championNames and the adapter
 * exist.
 */
package com.sytetor.lolreadyup;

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
import com.sytetor.lolreadyup.ui.BuildListAdapter;
import com.sytetor.lolreadyup.ui.ChampionFilterAdapter;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.LaneSpinnerAdapter;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProBuildsFragment extends Fragment {

    /**
     * Carries fetch results back to the fragment; the handler is static and reaches the fragment
     * only through setFragment, which onResume sets and onStop clears.
     */
    private BuildsHandler buildsHandler = new BuildsHandler();

    /**
     * Set by ensureBuildsLoaded so that later calls to it start no further fetch.
     */
    private boolean buildsRequested = false;

    private List<String> championNames;
    /**
     * An index into the sorted championNames, not a champion ID; it stays 0, the first name
     * alphabetically, unless an argument or a started load moves it.
     */
    private int selectedChampionIndex = 0;
    private Lane selectedLane = Lane.ALL;
    private BuildListAdapter proBuildsAdapter;

    /**
     * The unfiltered list from the last fetch; it outlives the view, so onCreateView can refill a
     * new adapter with it.
     */
    private List<Build> builds;

    public static ProBuildsFragment newInstance() {
        return new ProBuildsFragment();
    }

    /**
     * The champion ID travels in the arguments, and onCreateView turns it into a spinner index.
     */
    public static ProBuildsFragment newInstanceForChampion(int championId) {
        ProBuildsFragment result = new ProBuildsFragment();
        Bundle args = new Bundle();
        args.putInt("champion_id_argument", championId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_builds, container, false);

        ChampionData championData =
                ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
        // Without champion data the view is returned with no adapters, and championNames stays
        // null, which loadBuilds checks before fetching.
        if (championData == null) {
            return rootView;
        }

        championNames = championData.getChampionNames();

        // Spinner positions, selectedChampionIndex and championNames.get(position) in loadBuilds
        // all refer to this sorted order, so they must stay in step.
        Collections.sort(championNames);

        if (getArguments() != null && getArguments().containsKey("champion_id_argument")) {
            int championId = getArguments().getInt("champion_id_argument");
            if (championData.hasChampion(championId)) {
                String championName = championData.getChampionName(championId);
                // Example: if the names sort to [Ahri, Annie, Ashe] and the ID maps to Annie, the
                // index becomes 1.
                selectedChampionIndex = championNames.indexOf(championName);
            }
        }

        Spinner spinner = (Spinner) rootView.findViewById(R.id.champion_spinner);

        ChampionFilterAdapter championAdapter =
                new ChampionFilterAdapter(getActivity(),
                        R.layout.champion_builds_spinner_icons, championNames, false);

        // apply the adapter to the spinner
        spinner.setAdapter(championAdapter);

        // When the listener later reports this same position, it equals selectedChampionIndex, so
        // no fetch starts from the initial selection.
        spinner.setSelection(selectedChampionIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reselecting the current champion does not refetch. The index moves to the new
                // position only when its builds are loading; otherwise the spinner goes back to the
                // champion whose builds are shown, so choosing the new one again tries again.
                if (position != selectedChampionIndex) {
                    if (loadBuilds(position)) {
                        selectedChampionIndex = position;
                    } else {
                        parent.setSelection(selectedChampionIndex);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }

        });

        Spinner laneSpinner = (Spinner) rootView.findViewById(R.id.lane_spinner);

        LaneSpinnerAdapter laneSpinnerAdapter =
            new LaneSpinnerAdapter(getActivity(), R.layout.lane_spinner_icons, Lane.getAllLanes());

        laneSpinner.setAdapter(laneSpinnerAdapter);

        laneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position maps back through the same list the adapter was given, so both must
                // come from Lane.getAllLanes() in the same order.
                Lane lane = Lane.getAllLanes().get(position);

                // Only re-filters the list already fetched; selectedLane is then reused by
                // onBuildsReceived for the next fetch.
                if (lane != selectedLane) {
                    filterBuildsByLane(lane);
                    selectedLane = lane;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }

        });

        proBuildsAdapter = new BuildListAdapter(getActivity(), false);

        ListView proBuildLv = (ListView) rootView.findViewById(R.id.pro_builds_lv);
        proBuildLv.setAdapter(proBuildsAdapter);

        if (builds != null) {
            proBuildsAdapter.setBuilds(builds);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching the fragment before resuming lets queued results reach this instance.
        buildsHandler.setFragment(this);
        buildsHandler.resume();
    }

    @Override
    public void onPause() {
        buildsHandler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // handleQueued calls the fragment directly, so messages must only be handled between
        // setFragment(this) and setFragment(null); onPause pauses the handler before this runs.
        buildsHandler.setFragment(null);
        super.onStop();
    }

    /**
     * Fetches from here happen once; later fetches come from the champion spinner.
     */
    public void ensureBuildsLoaded() {
        if (!buildsRequested) {
            buildsRequested = true;
            loadBuilds(selectedChampionIndex);
        }
    }

    /**
     * Moves the spinner instead of loading directly, so the spinner listener decides whether to
     * fetch and updates selectedChampionIndex; unknown IDs are ignored, and the view must exist.
     */
    public void selectChampion(int championId) {
        ChampionData championData =
                ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
        if (championData != null && championData.hasChampion(championId)) {
            String championName = championData.getChampionName(championId);
            int index = championNames.indexOf(championName);
            if (index != selectedChampionIndex) {
                Spinner spinner = (Spinner) getView().findViewById(R.id.champion_spinner);
                spinner.setSelection(index);
            }
        }
    }

    /**
     * Returns true once a fetch has started; the builds arrive later through buildsCallback, not
     * from this call.
     */
    private boolean loadBuilds(int position) {
        // With no network, an error dialog is shown, nothing is fetched and false tells the
        // caller to keep the old index.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            GenericFragmentDialog
                .newErrorDialog(getActivity(), R.string.server_error_connection)
                    .show(getActivity().getSupportFragmentManager(),
                        "error_dialog");
            return false;
        }

        // Without champion data the view got no champion list.
        if (championNames == null || championNames.size() == 0) {
            return false;
        }

        LolReadyUpApplication app = (LolReadyUpApplication) getActivity().getApplication();
        GameDataManager gameData = app.getGameData();

        ChampionData championData = gameData.getChampionData();

        // The ID is found by name, so the position must index the sorted championNames.
        String championName = championNames.get(position);
        int championId = championData.getChampionIdByName(championName);

        GenericFragmentDialog.Builder fdBuilder = new GenericFragmentDialog.Builder(getActivity(),
                GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
        fdBuilder.setMessageRes(R.string.retrieving_builds);
        fdBuilder.setProgressBar(true, true);
        GenericFragmentDialog dialog = fdBuilder.build();

        // onBuildsReceived finds this dialog by its tag to dismiss it.
        dialog.show(getActivity().getSupportFragmentManager(),
            "build_fetch_progress_dialog");

        new BuildFetchTask(getActivity(), buildsCallback,
            gameData.getRegion().getName(), championId).execute();

        AnalyticsTracker.trackEvent(getActivity(), "user_action", "pro_build", championName);
        return true;
    }

    private void onBuildsReceived(List<Build> buildList) {
        // Kept unfiltered so later lane changes can re-filter without a new fetch.
        builds = buildList;

        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("build_fetch_progress_dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        filterBuildsByLane(selectedLane);

        ListView proBuildLV = (ListView) getView().findViewById(R.id.pro_builds_lv);
        // Scrolls the list back to the top for the new champion.
        proBuildLV.setSelection(0);
    }

    private void filterBuildsByLane(Lane lane) {
        List<Build> filteredBuilds = new ArrayList<Build>();
        if (builds != null) {
            for (Build build : builds) {
                // Lane.ALL matches every build; any other lane must be the build's own lane
                // position.
                if (lane == build.getLanePosition() || lane == Lane.ALL) {
                    filteredBuilds.add(build);
                }
            }
        }

        // Before any fetch builds is null, so the adapter gets an empty list.
        proBuildsAdapter.setBuilds(filteredBuilds);
    }

    private BuildsListener buildsCallback = new BuildsListener() {

        @Override
        public void onBuildsLoaded(List<Build> builds) {
            // Copied into an ArrayList because Bundle.putSerializable needs a Serializable, which
            // ArrayList is and the List interface is not.
            ArrayList<Build> buildsClone = new ArrayList<Build>(builds);
            Message message = new Message();
            // Code 10 marks loaded builds; handleQueued switches on the same number, so the two
            // must match.
            message.what = 10;
            Bundle data = new Bundle();
            data.putSerializable("builds_argument", buildsClone);
            message.setData(data);
            // Sending through the handler delivers the builds on the handler's side and under its
            // pause state rather than inside the task's callback.
            buildsHandler.sendMessage(message);
        }
    };

    /**
     * Handler class for processing command messages sent to
     * the fragment.
     */
    private static class BuildsHandler extends PausableMessageHandler {

        protected ProBuildsFragment fragment;

        final void setFragment(ProBuildsFragment fragment) {
            this.fragment = fragment;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void handleQueued(Message msg) {
            // Only code 10 is acted on; any other code is ignored.
            switch (msg.what) {
            case 10:
                // Retrieve the builds sent with the message.
                Bundle data = msg.getData();
                List<Build> builds = (List<Build>) data.getSerializable("builds_argument");
                fragment.onBuildsReceived(builds);
                break;
            default:
                break;
            }
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // always queue
            return true;
        }

    }
}
