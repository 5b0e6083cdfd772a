/*
 * Runs the app's startup screen: it routes first launches to the welcome flow and handles deep
 * links, plays a looping video and music, settles GDPR consent and then fetches an API key and
 * data version. Results from KeyFetchTask and ResourceUpdater come back through
 * remoteUpdateListener, which wraps each one in a Message with what 10 to 13. MessageHandler hands
 * these to onVersionReceived, onApiKeyReceived, onUpdateFinished and onUpdateProgress on the
 * current activity instance. The flow ends by loading game data through assetLoadListener and
 * opening TitleActivity, or by showing a dialog whose button leads onButtonClick to finish,
 * download or continue.
 */
package com.sytetor.lolreadyup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytetor.gdpr.ConsentDialog;
import com.sytetor.gdpr.GdprManager;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.LoadListener;
import com.sytetor.lolreadyup.data.SettingsPrefs;
import com.sytetor.lolreadyup.remote.KeyFetchTask;
import com.sytetor.lolreadyup.remote.RemoteUpdateProgress;
import com.sytetor.lolreadyup.remote.ResourceUpdater;
import com.sytetor.lolreadyup.remote.UpdateListener;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.sytetor.lolreadyup.util.Md5Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

import java.io.File;
import java.util.Locale;

import net.rithms.riot.api.ApiConfig;
import net.rithms.riot.api.RiotApi;

public class LoadingActivity extends BaseActivity implements DialogInterface.OnDismissListener,
        GenericFragmentDialog.GenericFragmentDialogListener {
    /**
     * Static, but reassigned in every onCreate; onVersionReceived reads the saved data version and
     * recorded app version from it.
     */
    private static SharedPreferences preferences = null;

    private VideoView videoView;
    private ImageView errorImageView;
    private MediaPlayer backgroundMusic;
    private TextView messageText;
    private ProgressBar progressBar;

    /**
     * Start times for the asset load and the remote update; each is set just before its work
     * begins and subtracted when the matching analytics timing event is sent.
     */
    private long loadStartTime;
    private long updateStartTime;
    private Uri deepLinkUri;

    /**
     * Version reported by the server, kept so the download and the later preference write both use
     * the same value.
     */
    private String remoteVersion = "";
    /**
     * Set only in onCreate from the incoming intent; when true, deepLinkUri is forwarded to
     * TitleActivity and updates download without asking.
     */
    private boolean hasDeepLink = false;

    /**
     * Created with the activity, but only given the activity reference in onResume and cleared
     * again in onDestroy.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Receives GameDataManager callbacks and drives the progress UI, then leaves for the title
     * screen once all data is loaded.
     */
    private LoadListener assetLoadListener = new LoadListener() {
        @Override
        public void onDataProgress(GameDataManager.ProgressUpdate progressUpdate) {
            messageText.setText(progressUpdate.getMessage());
            progressBar.setProgress(progressUpdate.getProgress());
        }

        @Override
        public void onDataLoaded() {
            // Elapsed milliseconds since loadAll was called, cast to int for the analytics event
            // and also logged in seconds, e.g. 2350 ms is logged as 2.35.
            long loadTime = System.currentTimeMillis() - loadStartTime;
            AnalyticsTracker.trackValueEvent(LoadingActivity.this, "timing", "asset_load", "load_time", (int) loadTime);
            Log.d("LoLReadyUp", String.format("Loaded in %.02f", loadTime / 1000.0f));

            Intent myIntent = new Intent(LoadingActivity.this, TitleActivity.class);
            if (hasDeepLink) {
                myIntent.putExtra("deeplink_data_argument", deepLinkUri.toString());
            }
            startActivity(myIntent);
            // Finishing removes the loading screen from the back stack, so Back on the title
            // screen does not return here.
            LoadingActivity.this.finish();
        }
    };

    /**
     * Every callback is posted to messageHandler as a Message instead of touching the UI directly;
     * the what codes 10 to 13 must match the cases in MessageHandler.handleQueued.
     */
    private UpdateListener remoteUpdateListener = new UpdateListener() {
        @Override
        public void onVersionFetched(String version) {

            Message msg = new Message();
            msg.what = 10;

            Bundle updateData = new Bundle();
            updateData.putString("version_key", version);
            msg.setData(updateData);

            messageHandler.sendMessage(msg);
        }

        @Override
        public void onKeyFetched(String api_key) {
            Message msg = new Message();
            msg.what = 11;

            Bundle updateData = new Bundle();
            updateData.putString("api_key", api_key);
            msg.setData(updateData);

            messageHandler.sendMessage(msg);
        }

        @Override
        public void onFinished(boolean status) {
            Message msg = new Message();
            msg.what = 12;

            Bundle updateData = new Bundle();
            updateData.putBoolean("update_complete_status", status);
            msg.setData(updateData);

            messageHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(RemoteUpdateProgress progress) {
            Message msg = new Message();
            msg.what = 13;

            Bundle updateData = new Bundle();
            updateData.putSerializable("update_progress_status", progress);
            msg.setData(updateData);

            messageHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_loading);

        // Initialize MoPub SDK
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID");
        SdkConfiguration configuration = builder.build();
        // Skips initialization when the SDK is already up, e.g. when this activity is recreated;
        // the ad preload runs only after initialization finishes.
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(this, configuration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    getAdManager().preload();
                }
            });
        }

        // Google Analytics starts opted out; applyAnalyticsConsent turns it back on only when the
        // analytics permission is granted.
        GoogleAnalytics.getInstance(this).setAppOptOut(true);

        // The manager is built for its side effects on the static GdprManager state that the
        // following whenPermitted calls and startConsentOrUpdate use.
        new GdprManager(preferences, this, null);
        GdprManager.whenPermitted(getString(R.string.permission_app_analytics), new Runnable() {
            @Override
            public void run() {
                applyAnalyticsConsent();
            }
        });
        GdprManager.whenPermitted(getString(R.string.permission_personalized_advertising), new Runnable() {
            @Override
            public void run() {
                applyAdsConsent();
            }
        });

        videoView = (VideoView) findViewById(R.id.loading_vv);
        messageText = (TextView) findViewById(R.id.loading_message_textview);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        // Read any data from the deep link
        Intent incomingIntent = getIntent();
        String action = incomingIntent.getAction();
        // A deep link means a non-null action together with either ACTION_VIEW or attached data; a
        // plain launcher start with no data gives none.
        if (action != null &&
                (action.equals(Intent.ACTION_VIEW) || incomingIntent.getData() != null)) {
            hasDeepLink = true;
            deepLinkUri = incomingIntent.getData();

            // Clear any notifications
            NotificationHelper.cancelAllNotifications(this);
        }

        // A first run from a deep link skips the welcome screen
        if (hasDeepLink && !WelcomeActivity.isWelcomeShown(this)) {
            WelcomeActivity.saveRegionAndLanguage(this);
        }

        // Only a first launch without a deep link goes to WelcomeActivity; a deep link always
        // proceeds here, having saved region and language just above.
        if (!WelcomeActivity.isWelcomeShown(this) && !hasDeepLink) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            // Looping is set once the player is prepared, so the loading video repeats until the
            // activity leaves.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });

            // Try to load the video from resources
            Uri videoUri = Uri.parse("android.resource://com.sytetor.lolreadyup/2131755009");
            // If this video cannot be played, the error listener below swaps in a still image
            // instead.
            videoView.setVideoURI(videoUri);
            videoView.start();

            // Video playback fallback
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Uri imageUri = Uri.parse("android.resource://com.sytetor.lolreadyup/2131755008");
                    errorImageView = (ImageView) LoadingActivity.this.findViewById(R.id.loading_iv);
                    errorImageView.setImageURI(imageUri);
                    errorImageView.setVisibility(ImageView.VISIBLE);

                    Log.d("video", "setOnErrorListener");
                    videoView.setVisibility(VideoView.INVISIBLE);

                    // Returning true marks the error as handled, so the VideoView does not show
                    // its own error dialog.
                    return true;
                }
            });

            backgroundMusic = MediaPlayer.create(this, R.raw.loading_loop_music);
            backgroundMusic.setLooping(true);

            // The music player is always created but only started when loading music is not muted;
            // onResume applies the same check.
            if (!SettingsPrefs.isLoadingMusicMuted(this)) {
                backgroundMusic.start();
            }

            messageText.setText(R.string.initializing);
            progressBar.setProgress(0);

            // Called last, after the views and media are set, because the consent and update
            // callbacks write to messageText and progressBar.
            startConsentOrUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the video after a pause.
        if (!videoView.isPlaying()) {
            videoView.start();
        }

        if (backgroundMusic != null && !backgroundMusic.isPlaying() && !SettingsPrefs.isLoadingMusicMuted(this)) {
            backgroundMusic.start();
        }

        // The handler gets this activity before resume, so messages handled on resume reach the
        // current instance.
        messageHandler.setActivity(this);
        messageHandler.resume();
    }

    @Override
    protected void onPause() {
        // Paused first, before the media stops, so no message is handled while the activity is in
        // the background.
        messageHandler.pause();

        videoView.pause();
        if (backgroundMusic != null) {
            backgroundMusic.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clear the reference
        messageHandler.setActivity(null);
        // Released here because the music player is only paused in onPause; the null check covers
        // the welcome path, where it is never created.
        if (backgroundMusic != null) {
            backgroundMusic.release();
        }

        super.onDestroy();
    }

    private void startConsentOrUpdate() {
        // Outside the EU with no stored permissions, both analytics and personalized ads are
        // granted without asking.
        if (!GdprManager.isInEu() && GdprManager.getPermissions().isEmpty()) {
            GdprManager.setPermitted(getString(R.string.permission_app_analytics), true);
            GdprManager.setPermitted(getString(R.string.permission_personalized_advertising), true);
        }

        // Recreated (e.g. turned) while the retained dialog is up: it stays, and reports to this activity.
        ConsentDialog shownDialog = (ConsentDialog) getFragmentManager().findFragmentByTag("gdprDialog");
        // Looks up the consent dialog by its tag, so a dialog kept across recreation is re-wired
        // rather than shown twice.
        if (shownDialog != null) {
            shownDialog.setOnDismissListener(this);
        } else if (GdprManager.shouldShowDialog()) {
            ConsentDialog consentDialog = new ConsentDialog()
                    .addCard(getResources().getStringArray(R.array.personalized_advertising))
                    .addCard(getResources().getStringArray(R.array.app_analytics));
            consentDialog.setOnDismissListener(this);
            consentDialog.show(getFragmentManager(), "gdprDialog");
        } else {
            // No dialog needed: GDPR state is marked ready and the key fetch starts right away.
            GdprManager.onReady();
            new KeyFetchTask(this, remoteUpdateListener).execute();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The key fetch starts once the consent dialog closes, whatever was chosen in it.
        new KeyFetchTask(this, remoteUpdateListener).execute();
    }

    /**
     * Runs through GdprManager.whenPermitted once app analytics is permitted, turning on Firebase,
     * Google Analytics and Facebook automatic event logging.
     */
    private void applyAnalyticsConsent() {
        // Enable FirebaseAnalytics
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this)
                .setAnalyticsCollectionEnabled(true);

        GoogleAnalytics
                .getInstance(this)
                .setAppOptOut(false);

        com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    /**
     * Runs once personalized advertising is permitted; MoPub's own consent dialog is loaded, then
     * shown only if the SDK reports it should be, and a load failure is ignored.
     */
    private void applyAdsConsent() {
        // Load personal info manager and whether we should show the dialog
        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        assert personalInfoManager != null;
        if (personalInfoManager.shouldShowConsentDialog()) {
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    personalInfoManager.showConsentDialog();
                }

                @Override
                public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) { /* NOP */ }
            });
        }
    }

    /**
     * Picks one of three paths: load cached data, fall back or abort when no version arrived, or
     * start an update.
     */
    public void onVersionReceived(String version) {
        // Store data not in preferences
        remoteVersion = version;

        // Whether or not a load is necessary
        GameDataManager gameDataManager = ((LolReadyUpApplication) getApplication()).getGameData();

        // Ascertain if the saved version is the same
        String savedDataVersion = preferences.getString("version_key", "0.0.0");
        // App version recorded when the last data update was found
        String currentAppVersion = preferences.getString("current_app_version", "0.0.0");

        // Example: saved "1.2.3", fetched "1.2.3" and recorded app version "3.0.2" load data from
        // disk; a different recorded app version forces the update path even when the data version
        // matches.
        if (version.equals(savedDataVersion) && currentAppVersion.equals("3.0.2")) {
            loadStartTime = System.currentTimeMillis();
            gameDataManager.loadAll(assetLoadListener);
        } else if (version.isEmpty()) {
            // No version came back, so loading goes on only if all four core JSON files are on
            // disk; otherwise an abort dialog ends the activity.
            if (areAssetsCached()) {
                // Load regardless
                loadStartTime = System.currentTimeMillis();
                gameDataManager.loadAll(assetLoadListener);
            } else {
                // Notify about being unable to retrieve
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this,
                        GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleImage(R.drawable.inset_error_dialog);
                builder.setTitleRes(R.string.warning);
                builder.setMessage(getString(R.string.connection_error_abort));
                builder.setNeutralButton(getString(R.string.ok));
                builder.setCancelable(false);

                GenericFragmentDialog dialog = builder.build();
                dialog.show(getSupportFragmentManager(), "server_connection_abort_dialog_tag");
            }
        } else {
            // Update current app version
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Records the app version now, so the next launch with the same data version can take
            // the direct load path.
            editor.putString("current_app_version", "3.0.2");
            editor.apply();

            // Deep links download at once with the device locale; otherwise the user confirms
            // through the update dialog, handled in onButtonClick.
            if (hasDeepLink) {
                updateStartTime = System.currentTimeMillis();

                // If we're coming from a deep link, download without confirmation
                ResourceUpdater updater = new ResourceUpdater(this, remoteUpdateListener);
                updater.downloadUpdates(remoteVersion, getLocaleCode());
            } else {
                // Notify the user and ask to update if we're not coming from a deep link
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this,
                        GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleImage(R.drawable.inset_store);
                builder.setTitleRes(R.string.update_available);
                builder.setMessage(getString(R.string.update_available_msg));
                builder.setPositiveButton(getString(R.string.ok));
                builder.setCancelable(false);

                GenericFragmentDialog dialog = builder.build();
                dialog.show(getSupportFragmentManager(), "update_required_dialog_tag");
            }
        }
    }

    /**
     * A RiotApi is built in both branches with whatever key arrived; the branches differ only in
     * whether the user is warned first.
     */
    public void onApiKeyReceived(String read_api_key) {
        LolReadyUpApplication app = (LolReadyUpApplication) getApplication();

        // An empty key shows a yes/no dialog: yes continues through openTitleScreen, no finishes
        // the activity.
        if (read_api_key.isEmpty()) {
            // Generate the RiotApi object
            app.setRiotApi(new RiotApi(new ApiConfig().setKey(read_api_key)));

            // Warn the user that no API key was received
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this,
                    GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
            builder.setTitleImage(R.drawable.inset_error_dialog);
            builder.setTitleRes(R.string.warning);
            builder.setMessage(getString(R.string.key_error_msg));
            builder.setPositiveButton(getString(R.string.yes));
            builder.setNegativeButton(getString(R.string.no));
            builder.setCancelable(false);

            GenericFragmentDialog dialog = builder.build();
            dialog.show(getSupportFragmentManager(), "server_connection_key_dialog_tag");
        } else {
            // Generate the RiotApi object
            app.setRiotApi(new RiotApi(new ApiConfig().setKey(read_api_key)));

            // Jump to the title screen since the key was received
            openTitleScreen();
        }
    }

    public void onUpdateFinished(boolean status) {
        // Measured from updateStartTime, which is set by the deep-link download path and by
        // confirming the update dialog.
        AnalyticsTracker.trackValueEvent(this, "timing", "update", "update_time",
                (int) (System.currentTimeMillis() - updateStartTime));

        if (status) {
            // Commit the new version status to memory
            SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // The new version is saved only after a successful download, so a failed update leaves
            // the old version and is retried next launch.
            sharedPreferencesEditor.putString("version_key", remoteVersion);
            sharedPreferencesEditor.apply();

            // Reload assets
            GameDataManager gameDataManager = ((LolReadyUpApplication) getApplication()).getGameData();
            loadStartTime = System.currentTimeMillis();
            gameDataManager.loadAll(assetLoadListener);
        } else {
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this,
                    GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
            builder.setTitleImage(R.drawable.inset_error_dialog);
            builder.setTitleRes(R.string.warning);
            builder.setMessage(getString(R.string.update_error_msg));
            builder.setNeutralButton(getString(R.string.ok));
            builder.setCancelable(false);

            GenericFragmentDialog dialog = builder.build();
            // Reuses the abort tag, so the OK button finishes the activity through onButtonClick.
            dialog.show(getSupportFragmentManager(), "server_connection_abort_dialog_tag");
        }
    }

    public void onUpdateProgress(RemoteUpdateProgress progress) {
        messageText.setText(progress.getMessage());
        progressBar.setProgress(progress.getProgress());
    }

    /**
     * Goes straight to the title screen when game data is already in memory; otherwise it asks
     * ResourceUpdater for the current version, whose reply returns through onVersionReceived.
     */
    private void openTitleScreen() {
        LolReadyUpApplication app = (LolReadyUpApplication) getApplication();
        if (app.getGameData().isLoaded()) {
            Intent myIntent = new Intent(this, TitleActivity.class);
            if (hasDeepLink) {
                myIntent.putExtra("deeplink_data_argument", deepLinkUri.toString());
            }
            startActivity(myIntent);
            LoadingActivity.this.finish();
        } else {
            ResourceUpdater updater = new ResourceUpdater(this, remoteUpdateListener);
            updater.checkForUpdates();
        }
    }

    /**
     * True only when all four files exist under filesDir/resources; a single missing file makes
     * the whole cache count as absent.
     */
    private boolean areAssetsCached() {
        String resourcesPath = Md5Utils.joinPath(this.getFilesDir().getAbsolutePath(), "resources");

        return fileExists(Md5Utils.joinPath(resourcesPath, "champions/champions.json")) &&
                fileExists(Md5Utils.joinPath(resourcesPath, "items/items.json")) &&
                fileExists(Md5Utils.joinPath(resourcesPath, "runes_reforged/runes_reforged.json")) &&
                fileExists(Md5Utils.joinPath(resourcesPath, "summoner_spells/summoner-spells.json"));
    }

    private boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * Maps the device locale to one of the locale codes used when downloading updates, defaulting
     * to en_US.
     */
    private String getLocaleCode() {
        String localeCode = "";

        Locale currentLocale = this.getResources().getConfiguration().locale;

        // Order matters: exact matches come before prefix checks, so es_ES stays es_ES while es_CO
        // falls to the generic es prefix and becomes es_MX, pt_PT becomes pt_BR and en_CA gets the
        // en_US default.
        if (Locale.US.equals(currentLocale)) {
            // en_US
            localeCode = "en_US";
        } else if (Locale.UK.equals(currentLocale)) {
            // en_GB
            localeCode = "en_GB";
        } else if (currentLocale.toString().equals("en_AU")) {
            // en_AU
            localeCode = "en_AU";
        } else if (currentLocale.toString().equals("en_PH")) {
            // en_PH
            localeCode = "en_PH";
        } else if (currentLocale.toString().equals("en_SG")) {
            // en_SG
            localeCode = "en_SG";
        } else if (currentLocale.toString().startsWith("de")) {
            // de_DE
            localeCode = "de_DE";
        } else if (currentLocale.toString().startsWith("fr")) {
            // fr_FR
            localeCode = "fr_FR";
        } else if (currentLocale.toString().startsWith("it")) {
            // it_IT
            localeCode = "it_IT";
        } else if (currentLocale.toString().startsWith("ko")) {
            // ko_KR
            localeCode = "ko_KR";
        } else if (currentLocale.toString().startsWith("ru")) {
            // ru_RU
            localeCode = "ru_RU";
        } else if (currentLocale.toString().startsWith("tr")) {
            // tr_TR
            localeCode = "tr_TR";
        } else if (currentLocale.toString().startsWith("pt")) {
            // pt_BR
            localeCode = "pt_BR";
        } else if (currentLocale.toString().equals("es_MX")) {
            // es_MX
            localeCode = "es_MX";
        } else if (currentLocale.toString().equals("es_AR")) {
            // es_AR
            localeCode = "es_AR";
        } else if (currentLocale.toString().equals("es_ES")) {
            // es_ES
            localeCode = "es_ES";
        } else if (currentLocale.toString().startsWith("es")) {
            // es_MX
            localeCode = "es_MX";
        } else if (currentLocale.toString().startsWith("ja")) {
            // ja_JP
            localeCode = "ja_JP";
        } else {
            // en_US
            localeCode = "en_US";
        }

        return localeCode;
    }

    /**
     * Dismisses the tagged dialog if it still exists, then acts by tag: an abort finishes, an
     * update confirm starts the download, and the key dialog continues or finishes.
     */
    @Override
    public void onButtonClick(String fragmentTag, GenericFragmentDialog.GenericFragmentDialogButton button) {
        // Try to get the fragment from the fragment manager
        GenericFragmentDialog dialog = (GenericFragmentDialog) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (dialog != null) {
            // Handle close of this item
            dialog.dismiss();
        }

        if (fragmentTag.equals("server_connection_abort_dialog_tag")) {
            this.finish();
        } else if (fragmentTag.equals("update_required_dialog_tag")) {
            updateStartTime = System.currentTimeMillis();

            ResourceUpdater updater = new ResourceUpdater(this, remoteUpdateListener);
            updater.downloadUpdates(remoteVersion, getLocaleCode());
        } else if (fragmentTag.equals("server_connection_key_dialog_tag")) {
            // If the offline button was pressed
            if (button == GenericFragmentDialog.GenericFragmentDialogButton.POSITIVE_BUTTON) {
                // Positive means going on without a key; openTitleScreen either opens the title
                // screen or starts an update check.
                openTitleScreen();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Handler for threaded, queued message passing between the
     * asynchronous work in the LoadingActivity, the KeyFetchTask and the ResourceUpdater.
     */
    private static class MessageHandler extends PausableMessageHandler {
        /**
         * Null between onDestroy and the next setActivity call; handleQueued calls straight into
         * this field.
         */
        protected LoadingActivity activity;

        /**
         * Sets the activity that receives the messages
         */
        final void setActivity(LoadingActivity activity) {
            this.activity = activity;
        }

        /**
         * Every message is queued, so each one goes through handleQueued.
         */
        @Override
        protected boolean shouldQueue(Message message) {
            return true;
        }

        /**
         * Unknown what codes are ignored; each known code reads its bundle key and calls the
         * matching activity method.
         */
        @Override
        protected void handleQueued(Message message) {
            switch (message.what) {
                case 10:
                    // Pull the version data up from the bundle
                    String version = message.getData().getString("version_key");
                    // Continue the action
                    activity.onVersionReceived(version);
                    break;
                case 11:
                    // Pull the API key up from the bundle
                    String api_key = message.getData().getString("api_key");
                    // Continue the action
                    activity.onApiKeyReceived(api_key);
                    break;
                case 12:
                    // Pull the update status up from the bundle
                    boolean status = message.getData().getBoolean("update_complete_status");
                    // Continue the action
                    activity.onUpdateFinished(status);
                    break;
                case 13:
                    // Pull the update progress up from the bundle
                    RemoteUpdateProgress progress = (RemoteUpdateProgress) message.getData().getSerializable("update_progress_status");
                    // Continue the action
                    activity.onUpdateProgress(progress);
                    break;
            }
        }
    }
}
