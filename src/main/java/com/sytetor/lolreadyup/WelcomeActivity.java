/*
 * Runs the first-launch screen: a looping video, a region spinner preselected from the device
 * country, a language spinner preselected from the app language, and a summoner name field. Ready
 * stores the chosen region; an empty name finishes at once, otherwise the API key is fetched if
 * none is held, then the name is looked up behind a progress dialog. Key and summoner results
 * reach the activity as messages 10, 11 and 12 through ResultHandler, which onResume attaches and
 * resumes and onPause pauses. finishWelcome saves the shown flag, applies a changed language and
 * starts LoadingActivity.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.SummonerCachedData;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.dto.RegionHelper;
import com.sytetor.lolreadyup.remote.KeyFetchTask;
import com.sytetor.lolreadyup.remote.RemoteUpdateProgress;
import com.sytetor.lolreadyup.remote.UpdateListener;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.api.ApiConfig;
import net.rithms.riot.api.RiotApi;
import net.rithms.riot.constant.Platform;

/**
 * Welcome screen that collects summoner name, region and language before
 * starting LoadingActivity.
 */
public class WelcomeActivity extends BaseActivity {
    private VideoView videoView;
    /**
     * Platform values in enum order; spinner position i shows the label for regions.get(i), which
     * is how onReadyClicked turns the selection back into a Platform.
     */
    private List<Platform> regions;
    /**
     * Null until the key task reports a key; once set, later Ready clicks skip the key fetch and
     * go straight to the summoner lookup.
     */
    private String apiKey = null;
    /**
     * Receives every listener result as a Message and dispatches it by its what code in
     * handleQueued.
     */
    private ResultHandler handler = new ResultHandler();
    /**
     * Position of the current app language in language_array, or 0 when no entry matches;
     * finishWelcome compares the final spinner position against it to decide whether the language
     * changed.
     */
    private int languageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        videoView = findViewById(R.id.welcome_vv);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the player once it is prepared, so the background video
                // repeats.
                mp.setLooping(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Hide the video if it can't be played.
                videoView.setVisibility(View.GONE);
                // Returning true marks the error as handled, so the player does not go on to call
                // a completion listener.
                return true;
            }
        });
        Uri uri = Uri.parse("android.resource://com.sytetor.lolreadyup/2131755013");
        videoView.setVideoURI(uri);
        videoView.start();

        // With an English input method, the summoner name field also gets the visible password variation.
        EditText summonerText = (EditText)findViewById(R.id.welcome_dialog_summoner_edittext);
        String langCode = Locale.getDefault().toString();

        // If the input method service or its current subtype is unavailable, the exception is
        // swallowed and the default locale string, such as "en_US", is kept.
        try {
            langCode = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .getCurrentInputMethodSubtype().getLocale();
        } catch (Exception ignored) { }

        if (langCode.startsWith("en")) {
            // The variation bit is ORed into the existing input type, so the text class set by the
            // layout is kept.
            summonerText.setInputType(summonerText.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Fill the region spinner, preselecting the region detected from the locale
        Platform detectedRegion = detectPlatform(this);
        List<String> regionStrings = new ArrayList<String>();
        regions = Arrays.asList(Platform.values());

        // Stays 0, the first platform, if the detected region never matches a value in the loop.
        int regionIndex = 0;

        for (int i = 0; i < regions.size(); ++i) {
            Platform region = regions.get(i);

            if (detectedRegion == region) {
                regionIndex = i;
            }

            // regionStrings is filled in the same order as regions, so the adapter positions line
            // up with the Platform list.
            String regionString = RegionHelper.getTranslatedStringForRegion(this, region);

            regionStrings.add(regionString);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                regionStrings) {
            // The closed spinner shows black text and the dropdown rows white;
            // getDimensionPixelSize already returns pixels, hence the COMPLEX_UNIT_PX unit.
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                return view;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                return view;
            }
        };

        Spinner spinner = (Spinner)findViewById(R.id.welcome_dialog_region_spinner);
        spinner.setAdapter(adapter);
        // Preselects the detected region, so a user who changes nothing gets the region from the
        // device country.
        spinner.setSelection(regionIndex);
        adapter.notifyDataSetChanged();

        // Set up language spinner
        String[] languageStrings = getResources().getStringArray(R.array.language_array);
        String appLanguage = LanguageUtils.getLanguageName(this);

        for (int i = 0; i < languageStrings.length; ++i) {
            if (languageStrings[i].equals(appLanguage)) {
                this.languageIndex = i;
                break;
            }
        }

        // Styled the same way as the region adapter: black text when closed, white in the
        // dropdown.
        final ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                languageStrings) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                return view;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.normal_font_size));
                return view;
            }
        };

        Spinner languageSpinner = (Spinner)findViewById(R.id.welcome_dialog_language_spinner);
        languageSpinner.setAdapter(languageAdapter);
        // Preselect the current app language without animation
        languageSpinner.setSelection(this.languageIndex, false);
        languageAdapter.notifyDataSetChanged();

        Button readyButton = (Button)findViewById(R.id.welcome_dialog_ready_button);
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadyClicked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the video that onPause paused.
        if (!videoView.isPlaying()) {
            videoView.start();
        }

        // The activity is attached before the handler resumes, so handled messages call into this
        // instance.
        handler.setActivity(this);
        handler.resume();
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, mirroring onResume, where the handler is resumed after
        // super.onResume.
        handler.pause();
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the reference so the handler no longer points at a destroyed activity.
        handler.setActivity(null);
        super.onDestroy();
    }

    /**
     * Gets whether the welcome dialog has been shown before.
     * @param ctx  Context to use for fetching preferences.
     * @return  Whether the welcome dialog has been shown before.
     */
    public static Boolean isWelcomeShown(Context ctx) {
        // Returns false when the flag has never been written.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("welcome_fragment_shown", false);
    }

    /**
     * Saves the region detected from the locale and the current app language as the
     * user's preferences and marks the welcome dialog as shown.
     * @param context  Context to use for fetching and saving preferences.
     */
    public static void saveRegionAndLanguage(Context context) {
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // Uses the region from the device country, not any spinner choice, and stores it as the
        // game data region.
        Platform detectedRegion = detectPlatform(context);
        String detectedLanguage = LanguageUtils.getSavedLanguage(context);

        gameData.setRegion(detectedRegion);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("welcome_fragment_shown", true);
        editor.putString("current_language", detectedLanguage);

        // commit writes synchronously, so the flag and language are stored when this method
        // returns.
        editor.commit();
    }

    /**
     * Static nested class, so it reaches the activity only through the activity field that
     * setActivity sets and clears.
     */
    private static class ResultHandler extends PausableMessageHandler {
        protected WelcomeActivity activity;

        final void setActivity(WelcomeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected boolean shouldQueue(Message message) {
            // Answers true for every message type, so all three result codes go through
            // handleQueued.
            return true;
        }

        @Override
        protected void handleQueued(Message message) {
            // Codes 10 and 11 are posted by summonerListener and 12 by apiKeyListener; any other
            // code is ignored.
            switch (message.what) {
                case 10:
                {
                    // The summoner crosses the handler as a Serializable bundle entry and is null
                    // when the lookup found nobody.
                    SummonerCachedData summoner = (SummonerCachedData)message.getData().getSerializable("cached_summoner_argument");
                    this.activity.onSummonerFetched(summoner);
                    break;
                }

                case 11:
                {
                    int errorCode = message.getData().getInt("summoner_fetch_error_argument");
                    this.activity.onSummonerFetchError(errorCode);
                    break;
                }

                case 12:
                {
                    String key = message.getData().getString("api_key");
                    this.activity.onApiKeyReceived(key);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Repository callbacks become handler messages instead of touching views, so the activity's
     * result methods run from handleQueued.
     */
    private SummonerListener summonerListener = new SummonerListener() {
        @Override
        public void onSummonerFetched(SummonerCachedData summonerData) {
            Message msg = new Message();
            msg.what = 10;

            Bundle bundle = new Bundle();
            bundle.putSerializable("cached_summoner_argument", summonerData);

            msg.setData(bundle);

            handler.sendMessage(msg);
        }

        @Override
        public void onSummonersLoaded(List<SummonerCachedData> summoners) { }

        @Override
        public void onSummonerFetchError(int responseCode) {
            Message msg = new Message();
            msg.what = 11;

            Bundle bundle = new Bundle();
            bundle.putInt("summoner_fetch_error_argument", responseCode);

            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    };

    /**
     * Only onKeyFetched forwards anything. Its string is posted as message 12 and handed to
     * onApiKeyReceived.
     */
    private UpdateListener apiKeyListener = new UpdateListener() {
        @Override
        public void onVersionFetched(String version) {
            // Ignore
        }

        @Override
        public void onProgress(RemoteUpdateProgress progress) {
            // Ignore
        }

        @Override
        public void onFinished(boolean success) {
            // Ignore
        }

        @Override
        public void onKeyFetched(String key) {
            Message msg = new Message();
            msg.what = 12;

            Bundle bundle = new Bundle();
            bundle.putString("api_key", key);

            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    };

    // Called when the Ready! button on the welcome dialog is clicked.
    private void onReadyClicked() {
        // save region and fetch summoner, if entered

        GameDataManager gameData = ((LolReadyUpApplication)getApplication()).getGameData();

        Spinner spinner = (Spinner)findViewById(R.id.welcome_dialog_region_spinner);
        // The spinner position indexes regions directly, since both adapter and list were filled
        // in the same order.
        gameData.setRegion(this.regions.get(spinner.getSelectedItemPosition()));

        EditText summonerText = (EditText)findViewById(R.id.welcome_dialog_summoner_edittext);
        // An empty name skips the lookup entirely and the chosen region alone is kept.
        if (summonerText.getText().toString().isEmpty()) {
            finishWelcome();
        } else {
            if (this.apiKey == null) {
                // Fetch the API key first; the summoner is fetched once it arrives.
                new KeyFetchTask(this, this.apiKeyListener).execute();
            } else {
                fetchSummoner();
            }
        }
    }

    /**
     * Shows the progress dialog under the tag that onSummonerFetched and onSummonerFetchError look
     * up to dismiss it, then starts the lookup by name with summonerListener receiving the result.
     */
    private void fetchSummoner() {
        SummonerRepository repo = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
        EditText summonerText = (EditText)findViewById(R.id.welcome_dialog_summoner_edittext);

        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this, GenericFragmentDialog.GenericFragmentDialogType.PROGRESS_DIALOG_TYPE);
        builder.setMessageRes(R.string.dialog_retrieving_summoner);
        builder.setProgressBar(true, true);

        GenericFragmentDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "summoner_fetch_progress_dialog");

        repo.loadSummonerByName(summonerText.getText().toString(), summonerListener);
    }

    // Called on the UI thread once the API key has been fetched.
    protected void onApiKeyReceived(String apiKey) {
        // Keeping the key here lets a second Ready click, for example after a not-found error,
        // reuse it without another fetch.
        this.apiKey = apiKey;

        LolReadyUpApplication app = ((LolReadyUpApplication)getApplication());
        // Installs a RiotApi built with this key on the application before the lookup that follows
        // uses the repository.
        app.setRiotApi(new RiotApi(new ApiConfig().setKey(this.apiKey)));

        fetchSummoner();
    }

    // Called on the UI thread when the summoner lookup finishes
    protected void onSummonerFetched(SummonerCachedData summoner) {
        // The progress dialog is found by tag and may already be gone, hence the null check.
        GenericFragmentDialog fragment = (GenericFragmentDialog)getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        if (summoner != null) {
            // Summoner was fetched by name; cache and select it, then continue
            SummonerRepository repository = ((LolReadyUpApplication)getApplication()).getGameData().getSummonerRepository();
            // The found summoner is both cached and selected before LoadingActivity starts.
            repository.cacheSummoner(summoner);
            repository.selectSummoner(summoner);

            finishWelcome();
        } else {
            // Summoner by the given name couldn't be found, notify user
            GenericFragmentDialog.newErrorDialog(this, R.string.dialog_summoner_not_found)
                .show(getSupportFragmentManager(), "error_dialog");
        }
    }

    // Called on the UI thread when the summoner lookup fails
    protected void onSummonerFetchError(int responseCode) {
        GenericFragmentDialog fragment = (GenericFragmentDialog)getSupportFragmentManager().findFragmentByTag("summoner_fetch_progress_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        // 499 shows connection_error_abort; 500 and 503 show riot_side_server_error; any other
        // code, for example 404, shows the not-found dialog.
        if (responseCode == 499) {
            GenericFragmentDialog.newErrorDialog(this, R.string.connection_error_abort)
                    .show(getSupportFragmentManager(), "error_dialog");
        } else if (responseCode == 500 || responseCode == 503) {
            // Show generic server error
            GenericFragmentDialog.newErrorDialogFromResId(this, R.string.riot_side_server_error)
                    .show(getSupportFragmentManager(), "error_dialog");
        } else {
            // Assume it couldn't be found
            GenericFragmentDialog.newErrorDialog(this, R.string.dialog_summoner_not_found)
                    .show(getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Marks the welcome dialog as shown, applies a changed language selection and
     * moves on to LoadingActivity.
     */
    private void finishWelcome() {
        // Save preferences
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("welcome_fragment_shown", true)
                .apply();

        // Did the user change the selected language?
        Spinner languageSpinner = (Spinner)findViewById(R.id.welcome_dialog_language_spinner);
        // language_array and locale_array are used as parallel arrays: the selected row picks the
        // locale id at the same position, and a row beyond locale_array's length applies nothing.
        if (languageSpinner.getSelectedItemPosition() != this.languageIndex) {
            String[] langIds = getResources().getStringArray(R.array.locale_array);
            int selectedRow = languageSpinner.getSelectedItemPosition();

            if (selectedRow < langIds.length) {
                String newLang = langIds[selectedRow];

                applyLanguage(newLang);
            }
        }

        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);

        // Finishing removes this screen, so going back from LoadingActivity does not return here.
        this.finish();
    }

    private static Platform detectPlatform(Context context) {
        // Starts as "USA" so that a failure reading the country keeps a value that falls through
        // every branch to NA.
        String locale = "USA";

        try {
            // Three-letter country code of the configuration locale; for example "BRA" maps to BR,
            // "DEU" to EUW, and an unlisted code such as "CAN" reaches the NA default.
            locale = context.getResources().getConfiguration().locale.getISO3Country().toUpperCase();
        } catch (Exception ex) { }

        if (locale.equals("BRA")) {
            return Platform.BR;
        }
        if (locale.equals("SWE") || locale.equals("NOR") || locale.equals("FIN")
                || locale.equals("GRC") || locale.equals("UKR") || locale.equals("POL")
                || locale.equals("BLR") || locale.equals("CZE") || locale.equals("HUN")) {
            return Platform.EUNE;
        }
        if (locale.equals("DEU") || locale.equals("FRA") || locale.equals("ESP")
                || locale.equals("ITA") || locale.equals("GBR") || locale.equals("IRL")
                || locale.equals("BEL") || locale.equals("NLD") || locale.equals("AUT")
                || locale.equals("CHE") || locale.equals("PRT")) {
            return Platform.EUW;
        }
        if (locale.equals("KOR")) {
            return Platform.KR;
        }
        if (locale.equals("ARG") || locale.equals("CHL") || locale.equals("PRY")
                || locale.equals("BOL") || locale.equals("URY")) {
            return Platform.LAS;
        }
        if (locale.equals("MEX") || locale.equals("NIC") || locale.equals("HND")
                || locale.equals("VEN") || locale.equals("COL") || locale.equals("ECU")
                || locale.equals("PER") || locale.equals("CRI") || locale.equals("GTM")) {
            return Platform.LAN;
        }
        if (locale.equals("AUS") || locale.equals("NZL")) {
            return Platform.OCE;
        }
        if (locale.equals("TUR")) {
            return Platform.TR;
        }
        if (locale.equals("RUS")) {
            return Platform.RU;
        }
        if (locale.equals("JPN")) {
            return Platform.JP;
        }

        return Platform.NA;
    }

    private void applyLanguage(String newLang) {
        LanguageUtils.applyLanguage(getApplicationContext(), newLang);

        // Reset the stored data version and remember the new language
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The stored version_key is set to "0.0.0" together with the new language id.
        prefsEditor.putString("version_key", "0.0.0");
        prefsEditor.putString("current_language", newLang);
        // commit finishes before finishWelcome starts LoadingActivity, so the new values are
        // already stored when it opens.
        prefsEditor.commit();
    }
}
