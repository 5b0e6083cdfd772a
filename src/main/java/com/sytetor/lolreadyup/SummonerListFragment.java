/*
 * Home screen showing the user's own summoner, a favorites list and a name search box; picking a
 * summoner opens ContentActivity with its id. Entries that are missing or only partial are loaded
 * through the SummonerRepository with fetchListener. fetchListener packs each result into a
 * Message for SummonerMessageHandler, which calls back onSummonerFetched, onSummonersFetched or
 * onSummonerFetchError on this fragment. Every fetch shows a progress dialog under the tag
 * "summoner_fetch_progress_dialog", and each result method dismisses whatever dialog holds that
 * tag. The handler is bound in onResume and unbound in onStop; results it handles while unbound
 * are dropped.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sytetor.lolreadyup.data.IconUrls;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.ui.SummonerChangeDialog;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

public class SummonerListFragment extends Fragment {

    private FavoriteSummonerAdapter favoritesAdapter;

    /**
     * One handler per fragment object. onResume and onStop attach the fragment to it and detach it
     * again, so the handler outlives the view state it reports to.
     */
    private SummonerMessageHandler fetchHandler = new SummonerMessageHandler();

    /**
     * Listens to summoner search dialog results. Only applies if there is no summoner set.
     */
    private SummonerChangeDialog.FetchCompleteListener searchCallback = new SummonerChangeDialog.FetchCompleteListener() {
        @Override
        public void onComplete() {
            // Fires when the change dialog finishes. The row is redrawn from whatever current
            // summoner the repository now holds.
            refreshYourSummoner();
        }
    };
    /**
     * None of the three callbacks touches views. Each wraps its result in a Bundle on a Message
     * and sends it to fetchHandler. The what codes and keys must match the constants that
     * handleQueued switches on.
     */
    private SummonerListener fetchListener = new SummonerListener() {
        @Override
        public void onSummonerFetched(SummonerCachedData data) {
            Message message = new Message();
            message.what = SummonerMessageHandler.FETCHED_SUMMONER;

            Bundle arguments = new Bundle();
            arguments.putSerializable(SummonerMessageHandler.FETCHED_SUMMONER_ARGUMENT, data);

            message.setData(arguments);
            fetchHandler.sendMessage(message);
        }

        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) {
            // Copied into an ArrayList because Bundle.putSerializable needs a Serializable, which
            // the List interface does not guarantee. handleQueued casts it back to ArrayList.
            ArrayList<SummonerCachedData> loadedSummoners = new ArrayList<>(summoners);
            Message message = new Message();
            message.what = SummonerMessageHandler.FETCHED_ALL_SUMMONERS;

            Bundle arguments = new Bundle();
            arguments.putSerializable(SummonerMessageHandler.FETCHED_ALL_SUMMONERS_ARGUMENT, loadedSummoners);

            message.setData(arguments);
            fetchHandler.sendMessage(message);
        }

        @Override
        public void onSummonerFetchError(int fetchErrorType) {
            Message message = new Message();
            message.what = SummonerMessageHandler.SUMMONER_FETCH_ERROR;

            Bundle arguments = new Bundle();
            arguments.putInt(SummonerMessageHandler.SUMMONER_FETCH_ERROR_ARGUMENT, fetchErrorType);

            message.setData(arguments);
            fetchHandler.sendMessage(message);
        }
    };

    /**
     * Takes no arguments. All state comes from the application's summoner repository at view
     * creation and resume.
     */
    public static SummonerListFragment newInstance() {
        return new SummonerListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_title, container, false);

        SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
    
        // get the summoner search field from the view
        final EditText summonerEditText = (EditText) rootView.findViewById(R.id.summoner_et);
        // The keyboard's current subtype locale overrides the default locale. If that lookup
        // throws or returns null, the default stays. With "en_US" the visible-password variation
        // is ORed into the existing input type; with "de_DE" the field keeps its layout type
        // unchanged.
        String currentLanguage = Locale.getDefault().toString();
        try {
            InputMethodSubtype ims = ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).getCurrentInputMethodSubtype();
            if (ims != null) currentLanguage = ims.getLocale();
        } catch (Exception ex) { }
        if (currentLanguage.startsWith("en")) {
            // Add the visible-password variation to the text input type
            int inputFlags = summonerEditText.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            summonerEditText.setInputType(inputFlags);
        }
        summonerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed and returns true. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String summonerName = summonerEditText.getText().toString();
                    SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
                    SummonerCachedData summoner = repository.findSummonerByName(summonerName);
                    // A full cached entry opens ContentActivity at once. A name not in the cache,
                    // or a partial entry, shows a progress dialog and loads by name; the result
                    // arrives through fetchListener and ends in onSummonerFetched or
                    // onSummonerFetchError.
                    if (summoner == null || summoner.isPartialEntry()) {
                        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                        builder.setMessageRes(R.string.dialog_retrieving_summoner);
                        builder.setProgressBar(true, true);
                        GenericFragmentDialog progressDialog = builder.build();
                        progressDialog.show(getActivity().getSupportFragmentManager(), "summoner_fetch_progress_dialog");
                        repository.loadSummonerByName(summonerName, fetchListener);
                    } else {
                        Intent intent = new Intent(getActivity(), ContentActivity.class);
                        intent.putExtra("summoner_id_argument", summoner.getId());
                        getActivity().startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        
        // Read once here, only to decide whether the current summoner needs a refresh. The row
        // itself is drawn by refreshYourSummoner during onResume.
        SummonerCachedData currentSummoner = repository.getCurrentSummoner();

        // Favorite summoners
        favoritesAdapter = new FavoriteSummonerAdapter(getActivity());
        ListView favoritesListView = (ListView) rootView.findViewById(R.id.favorite_summoners_lv);
        favoritesListView.setAdapter(favoritesAdapter);
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View clickedView, int position, long id) {
                SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplicationContext()).getGameData().getSummonerRepository();
                // Indexes the repository's favorites list directly, so the click position relies
                // on the adapter holding the list from the same getFavorites call, in the same
                // order.
                SummonerCachedData summoner = repository.getFavorites().get(position);
                // Same split as the search box: a partial favorite is loaded by id behind a
                // progress dialog, while a full one opens ContentActivity directly.
                if (summoner.isPartialEntry()) {
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                    builder.setMessageRes(R.string.dialog_retrieving_summoner);
                    builder.setProgressBar(true, true);
                    GenericFragmentDialog progressDialog = builder.build();
                    progressDialog.show(getActivity().getSupportFragmentManager(), "summoner_fetch_progress_dialog");
                    repository.loadSummonerById(summoner.getId(), fetchListener);
                } else {
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("summoner_id_argument", summoner.getId());
                    getActivity().startActivity(intent);
                }
            }
        });
        
        List<String> summonersToRefresh = new ArrayList<>();
        // Collects ids that are known but not cached. This is the current summoner id when one is
        // stored (non-empty) but not cached, plus every favorite id the repository can't return.
        // Example: current id "7" uncached, favorites "3" and "9" with only "9" cached, gives
        // ["7", "3"].
        if (currentSummoner == null && !repository.getCurrentSummonerId().isEmpty()) {
            summonersToRefresh.add(repository.getCurrentSummonerId());
        }

        for (String favoriteId : repository.getFavoriteIds()) {
            if (repository.getSummoner(favoriteId) == null) {
                summonersToRefresh.add(favoriteId);
            }
        }
        
        // Runs only when something is missing. A single refreshSummoners call loads them all and
        // reports back through onSummonersLoaded, then onSummonersFetched.
        if (summonersToRefresh.size() > 0) {
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
            builder.setMessageRes(R.string.updating);
            builder.setProgressBar(true, true);
            GenericFragmentDialog progressDialog = builder.build();

            // Added through a transaction instead of show(), but under the same shared tag, so
            // onSummonersFetched can find and dismiss it.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(progressDialog, "summoner_fetch_progress_dialog");
            transaction.commit();
        
            repository.refreshSummoners(summonersToRefresh, fetchListener);
        }
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshYourSummoner looks up views through getView(), which is only set once
        // onCreateView has returned, so the row is drawn here rather than during view creation.
        refreshYourSummoner();
        favoritesAdapter.refreshSummoners();

        // The fragment is set before resume() so that messages handled once the handler resumes
        // see a non-null fragment.
        fetchHandler.setFragment(this);
        fetchHandler.resume();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, mirroring onResume, which resumes the handler only after
        // super.onResume.
        fetchHandler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Cleared in onStop, not in onPause, so between the two the handler is paused but still
        // bound. Anything handled while the field is null is ignored by the checks in
        // handleQueued.
        fetchHandler.setFragment(null);
        super.onStop();
    }

    /**
     * Refreshes the display for the "Your Summoner" view.
     * Note that the onClick listener is refreshed as well as display elements, 
     * because it depends on whether or not there is a current summoner set.
     */
    private void refreshYourSummoner() {
        SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
        final SummonerCachedData currentSummoner = repository.getCurrentSummoner();
        
        // Refresh the "Your Summoner" view.
        SmartImageView yourSummonerIconImageView = (SmartImageView) getView().findViewById(R.id.your_summoner_icon_iv);
        TextView yourSummonerNameTextView = (TextView) getView().findViewById(R.id.your_summoner_name_tv);
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.your_summoner_layout);
        // With a current summoner, the row shows its icon and name and opens it on click, fetching
        // first if it is partial. Without one, it shows a placeholder, and a click opens
        // SummonerChangeDialog, whose completion callback redraws this row.
        if (currentSummoner != null) {
            Summoner yourSummoner = currentSummoner.getSummoner();
            yourSummonerIconImageView.setImageUrl(IconUrls.getChampionIconUrl(getActivity(), yourSummoner.getProfileIconId()));
            yourSummonerNameTextView.setText(yourSummoner.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentSummoner is the snapshot taken when the row was drawn, not a fresh
                    // lookup. A partial entry is loaded by id; a full one opens ContentActivity
                    // directly.
                    if (currentSummoner.isPartialEntry()) {
                        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                        builder.setMessageRes(R.string.dialog_retrieving_summoner);
                        builder.setProgressBar(true, true);
                        GenericFragmentDialog progressDialog = builder.build();
                        progressDialog.show(getActivity().getSupportFragmentManager(), "summoner_fetch_progress_dialog");
                        repository.loadSummonerById(currentSummoner.getId(), fetchListener);
                    } else {
                        Intent intent = new Intent(getActivity(), ContentActivity.class);
                        intent.putExtra("summoner_id_argument", currentSummoner.getId());
                        getActivity().startActivity(intent);
                    }
                }
            });
        } else {
            yourSummonerIconImageView.setImageResource(R.drawable.icon_not_set);
            yourSummonerNameTextView.setText(R.string.summoner_not_set);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SummonerChangeDialog changeDialog = SummonerChangeDialog.newInstance();
                    changeDialog.setListener(searchCallback);
                    changeDialog.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }
    }

    /**
     * Static, so it keeps no implicit reference to the fragment. The fragment is reached only
     * through the field set by setFragment, which may be null.
     */
    private static class SummonerMessageHandler extends PausableMessageHandler {

        /**
         * Three what codes (10, 11, 12), each paired with a Bundle key. fetchListener and the
         * switch below must use the same pairs.
         */
        public static final int FETCHED_SUMMONER = 10;
        public static final String FETCHED_SUMMONER_ARGUMENT = "cached_summoner_argument";
        public static final int FETCHED_ALL_SUMMONERS = 11;
        public static final String FETCHED_ALL_SUMMONERS_ARGUMENT = "cached_summoners_argument";
        public static final int SUMMONER_FETCH_ERROR = 12;
        public static final String SUMMONER_FETCH_ERROR_ARGUMENT = "summoner_fetch_error_argument";

        protected SummonerListFragment fragment;

        final void setFragment(SummonerListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void handleQueued(Message message) {
            // Any what value other than the three codes falls through the switch and is ignored.
            switch (message.what) {
                case FETCHED_SUMMONER:
                {
                    SummonerCachedData cachedSummoner = (SummonerCachedData) message.getData().getSerializable(FETCHED_SUMMONER_ARGUMENT);
                    if (fragment != null) this.fragment.onSummonerFetched(cachedSummoner);
                    break;
                }
                case FETCHED_ALL_SUMMONERS:
                {
                    // Unchecked cast; it holds because onSummonersLoaded always stores an
                    // ArrayList under this key.
                    ArrayList<SummonerCachedData> summoners = (ArrayList<SummonerCachedData>) message.getData().getSerializable(FETCHED_ALL_SUMMONERS_ARGUMENT);
                    if (fragment != null) this.fragment.onSummonersFetched(summoners);
                    break;
                }
                case SUMMONER_FETCH_ERROR:
                {
                    int error = message.getData().getInt(SUMMONER_FETCH_ERROR_ARGUMENT);
                    if (fragment != null) this.fragment.onSummonerFetchError(error);
                    break;
                }
            }
        }

        @Override
        protected boolean shouldQueue(Message message) {
            // Every message is queued, whatever its what code.
            return true;
        }
    }

    /**
     * Dismisses the shared progress dialog first. A non-null summoner is cached in the repository,
     * then ContentActivity is opened with only its id. A null result is shown as "summoner not
     * found".
     */
    public void onSummonerFetched(SummonerCachedData summoner) {
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) progressDialog.dismiss();

        if (summoner != null) {
            SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
            repository.cacheSummoner(summoner);

            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("summoner_id_argument", summoner.getId());
            getActivity().startActivity(intent);
        } else {
            GenericFragmentDialog.newErrorDialog(getActivity(), R.string.dialog_summoner_not_found)
                    .show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Dismisses the progress dialog, caches all results with one cacheAll call, then redraws both
     * the own-summoner row and the favorites list. favoritesAdapter is null-checked because it is
     * only created in onCreateView.
     */
    public void onSummonersFetched(List<SummonerCachedData> summoners) {
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) progressDialog.dismiss();

        SummonerRepository repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getSummonerRepository();
        repository.cacheAll(summoners);

        refreshYourSummoner();
        if (favoritesAdapter != null) {
            favoritesAdapter.refreshSummoners();
        }
    }

    public void onSummonerFetchError(int errorType) {
        GenericFragmentDialog progressDialog = (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) progressDialog.dismiss();

        // 499: request aborted; 500 and 503: errors on the Riot server side
        if (errorType == 499) {
            GenericFragmentDialog.newErrorDialog(getActivity(), R.string.connection_error_abort)
                .show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else if (errorType == 500 || errorType == 503) {
            GenericFragmentDialog.newErrorDialogFromResId(getActivity(), R.string.riot_side_server_error)
                .show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else {
            // Any other code, such as 404, falls back to the summoner-not-found message.
            GenericFragmentDialog.newErrorDialog(getActivity(), R.string.dialog_summoner_not_found)
                .show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Adapter over the list returned by the repository's getFavorites. It keeps that reference and
     * replaces it only in refreshSummoners.
     */
    private static class FavoriteSummonerAdapter extends BaseAdapter {

        private Context context;
        List<SummonerCachedData> summoners;

        public FavoriteSummonerAdapter(Context context) {
            this.context = context;

            SummonerRepository repository = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getSummonerRepository();
            summoners = repository.getFavorites();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when one is offered and inflates only when convertView is
            // null. The icon and name are rebound on every call, so a reused row never shows stale
            // data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_favorite_summoner, parent, false);
            }

            Summoner summoner = summoners.get(position).getSummoner();
            SmartImageView iconView = (SmartImageView) convertView.findViewById(R.id.summoner_icon_iv);
            iconView.setImageUrl(IconUrls.getChampionIconUrl(context, summoner.getProfileIconId()));
            TextView nameView = (TextView) convertView.findViewById(R.id.summoner_name_tv);
            nameView.setText(summoner.getName());
            
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return summoners.get(position);
        }

        @Override
        public int getCount() {
            return summoners.size();
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable when the list is reloaded in
            // a different order.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is clickable; the list has no disabled entries.
            return true;
        }
        
        /**
         * Reloads the favorites from the repository and tells the ListView to redraw. It is called
         * from onResume and after a bulk fetch.
         */
        public void refreshSummoners() {
            SummonerRepository repository = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getSummonerRepository();
            this.summoners = repository.getFavorites();
            notifyDataSetChanged();
        }
    }
}
