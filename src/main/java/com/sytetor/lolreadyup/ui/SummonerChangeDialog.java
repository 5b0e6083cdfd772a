/*
 * Lets the user type a summoner name and, on OK, asks the summoner repository to load it while a
 * progress dialog is shown. The repository callback wraps the result in a Message (what 10 for a
 * summoner, 11 for an error code) and sends it through a pausable handler. The handler delivers
 * only between onResume and onPause and queues anything that arrives in between, so
 * fragment-manager work happens while the dialog is active. On success the summoner is cached,
 * selected and removed from favorites, the optional listener is told, and the dialog closes. On
 * failure an error dialog chosen by status code is shown.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.SummonerListener;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;

import java.util.List;
import java.util.Locale;

import org.droidparts.widget.ClearableEditText;

/**
 * "Your Summoner" dialog. Displays and lets the user set their one summoner.
 */
public class SummonerChangeDialog extends androidx.fragment.app.DialogFragment {

    private ClearableEditText summonerEditText;
    /**
     * Cleared in onStop, so a caller must set it again after the dialog is stopped if it still
     * wants the notification.
     */
    private FetchCompleteListener listener;
    /**
     * One handler per dialog instance. Its owner is set only from onResume until onStop.
     */
    private FetchResultHandler handler = new FetchResultHandler();

    public interface FetchCompleteListener {

        void onComplete();
    }

    /**
     * The repository reports results here. Each result is turned into a Message and passed to the
     * handler instead of touching the UI directly, so the pause logic decides when it is
     * processed.
     */
    private SummonerListener fetchCallback = new SummonerListener() {

        @Override
        public void onSummonerFetched(SummonerCachedData summoner) {
            Message msg = new Message();
            // 10 marks success and is matched by case 10 in FetchResultHandler.handleQueued.
            msg.what = 10;

            Bundle data = new Bundle();
            // The key must match the one read back in handleQueued.
            data.putSerializable("cached_summoner_argument", summoner);
            msg.setData(data);

            handler.sendMessage(msg);
        }

        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) {
            // n/a
        }

        @Override
        public void onSummonerFetchError(int statusCode) {
            Message msg = new Message();
            // 11 marks an error and carries only the status code.
            msg.what = 11;

            Bundle data = new Bundle();
            data.putInt("summoner_fetch_error_argument", statusCode);
            msg.setData(data);

            handler.sendMessage(msg);
        }
    };

    public static SummonerChangeDialog newInstance() {
        return new SummonerChangeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_your_summoner_change, container);

        // Get the summoner repository & try to get the current summoner.

        LolReadyUpApplication application =
                (LolReadyUpApplication) getActivity().getApplication();
        final SummonerRepository repository = application.getGameData().getSummonerRepository();

        String summonerName = "";
        // With no current summoner the field starts empty.
        if (repository.getCurrentSummoner() != null) {
            summonerName = repository.getCurrentSummoner().getSummoner().getName();
        }

        // Show the current summoner name.

        summonerEditText = v.findViewById(R.id.summoner_edittext);
        summonerEditText.setText(summonerName);

        // Restrict the input type when the current input method is English.

        String imeLocale = Locale.getDefault().toString();
        // Any failure while reading the input method's subtype, such as a missing service or
        // subtype, is swallowed, and the default locale is kept.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            imeLocale = imm.getCurrentInputMethodSubtype().getLocale();
        } catch (Exception e) {
            // Keep the default locale.
        }
        // For example "en_US" or "en" match. The visible-password variation is ORed in, so the
        // existing class and flags are kept.
        if (imeLocale.startsWith("en")) {
            summonerEditText.setInputType(summonerEditText.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Setup OK button
        Button button = v.findViewById(R.id.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length name is rejected; a name of spaces passes through to the
                // fetch.
                if (summonerEditText.getText().toString().isEmpty()) {
                    // Not allowed to save an empty summoner name
                    GenericFragmentDialog dialog = GenericFragmentDialog.newErrorDialog(
                            getActivity(), R.string.dialog_summoner_not_found);
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    // Fetch summoner by name.
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(),
                            GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
                    builder.setMessageRes(R.string.dialog_retrieving_summoner);
                    builder.setProgressBar(true, true);
                    GenericFragmentDialog progressDialog = builder.build();
                    // This tag is how onSummonerFetched and onFetchError find and dismiss the
                    // progress dialog later.
                    progressDialog.show(getActivity().getSupportFragmentManager(), "summoner_fetch_progress_dialog");

                    // The name is read from the field again at click time, and the outcome comes
                    // back later through fetchCallback.
                    repository.loadSummonerByName(summonerEditText.getText().toString(),
                            fetchCallback);
                }
            }
        });

        // Setup cancel button
        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The owner is set before resume() flushes the queue, so queued messages reach this dialog
        // rather than a null owner.
        handler.setOwner(this);
        handler.resume();
    }

    @Override
    public void onPause() {
        // After pausing, results that arrive while the dialog is in the background are queued
        // rather than handled.
        handler.pause();

        super.onPause();
    }

    @Override
    public void onStop() {
        // The handler is still paused from onPause, so a result arriving now is queued and handled
        // only after onResume sets the owner again.
        handler.setOwner(null);
        listener = null;

        super.onStop();
    }

    /**
     * Process summoner data once it's fetched. Request always originates from this dialog
     * so we should get an async callback here once the data is fetched.
     *
     * @param summoner The (possibly null) summoner.
     */
    protected void onSummonerFetched(SummonerCachedData summoner) {
        // The progress dialog may already be gone, for example after re-creation, hence the null
        // check.
        GenericFragmentDialog dialog =
                (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }

        // A null summoner is treated like "not found".
        if (summoner != null) {
            LolReadyUpApplication application =
                    (LolReadyUpApplication) getActivity().getApplication();
            SummonerRepository repository = application.getGameData().getSummonerRepository();
            // The summoner is cached before being selected, and then taken off the favorites list.
            repository.cacheSummoner(summoner);
            repository.selectSummoner(summoner);
            repository.removeFavorite(summoner);

            // Provide a "summoner is done" callback in case anyone's listening.

            if (listener != null) {
                // Runs before dismiss(), while the dialog is still attached.
                listener.onComplete();
            }

            dismiss();
        } else {
            // The dialog stays open so the user can correct the name.
            GenericFragmentDialog notFoundDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(),
                    R.string.dialog_summoner_not_found);
            notFoundDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Process an error condition while fetching the summoner.
     *
     * @param statusCode The error status code.
     */
    protected void onFetchError(int statusCode) {
        GenericFragmentDialog progressDialog =
                (GenericFragmentDialog) getActivity().getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // 499 gets the connection-aborted message. 500 and 503 get the server-error message. Any
        // other code, such as 404, is reported as summoner not found.
        if (statusCode == 499) {
            GenericFragmentDialog errDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(), R.string.connection_error_abort);
            errDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else if (statusCode == 500 ||
                statusCode == 503) {
            GenericFragmentDialog errDialog =
                    GenericFragmentDialog.newErrorDialogFromResId(getActivity(),
                            R.string.riot_side_server_error);
            errDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        } else {
            GenericFragmentDialog notFoundDialog =
                    GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.dialog_summoner_not_found);
            notFoundDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    public void setListener(FetchCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Basic message handler. Can be paused/resumed when pointed at a dialog.
     */
    private static class FetchResultHandler extends PausableMessageHandler {

        /**
         * Null outside the onResume to onStop window. handleQueued runs only while not paused, and
         * pausing happens in onPause before the owner is cleared.
         */
        protected SummonerChangeDialog owner;

        final void setOwner(SummonerChangeDialog owner) {
            this.owner = owner;
        }

        @Override
        protected void handleQueued(Message message) {
            // The what codes are the ones set in fetchCallback. Unknown codes are ignored.
            switch (message.what) {
                case 10:
                    SummonerCachedData summoner = (SummonerCachedData)
                            message.getData().getSerializable("cached_summoner_argument");
                    owner.onSummonerFetched(summoner);
                    break;

                case 11:
                    int statusCode =
                            message.getData().getInt("summoner_fetch_error_argument");
                    owner.onFetchError(statusCode);

                default:
                    break;
            }
        }

        @Override
        protected boolean shouldQueue(Message message) {
            // Every message that arrives while paused is copied and kept, so no result is dropped
            // during a pause.
            return true;
        }
    };
}
