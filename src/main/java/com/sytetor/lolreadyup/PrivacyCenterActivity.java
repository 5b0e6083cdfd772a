/*
 * Shows the user's GDPR permission choices as a list of rows, lets them change consent through a
 * dialog, and applies the result to the analytics and advertising SDKs. onCreate wires the two
 * buttons and calls refreshPermissionList, which builds one row per entry of
 * GdprManager.getPermissions() and binds it by key. When the consent dialog is dismissed, the list
 * is rebuilt with SDK updates switched on, applyConsentToSdks runs, and a message with what == 1
 * goes to the PrivacyHandler. The handler turns that message into the restart dialog. onResume
 * attaches and resumes the handler, onPause pauses it, and onDestroy detaches it.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytetor.advertising.AdvertisingInfoLoader;
import com.sytetor.gdpr.ConsentDialog;
import com.sytetor.gdpr.GdprManager;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PrivacyCenterActivity extends BaseActivity
{
    /**
     * One handler for the activity's lifetime, shared by the dismiss listener and the lifecycle
     * methods. It reaches the activity only through the reference set in onResume and cleared in
     * onDestroy.
     */
    private PrivacyHandler handler = new PrivacyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When BaseActivity has flagged a redirect, no layout, listeners or list are set up.
        if (redirecting) {
            return;
        }

        setContentView(R.layout.privacy_center);

        // Taken once at creation and captured by the click listener, so the consent dialog's cards
        // follow the keys present at onCreate, not a later refresh.
        final HashMap<String, Boolean> permissions = GdprManager.getPermissions();

        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.buttonChangeConsent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                ConsentDialog dialog = new ConsentDialog();

                // HashMap iteration order is unspecified, so the card order follows the map. Keys
                // other than the two known ones add no card.
                for (String permission : permissions.keySet()) {
                    switch (permission) {
                        case "app_analytics":
                            dialog.addCard(getResources().getStringArray(R.array.app_analytics));
                            break;
                        case "personalized_advertising":
                            dialog.addCard(getResources().getStringArray(R.array.personalized_advertising));
                            break;
                    }
                }

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // True here, unlike the initial build, so bindAnalyticsItem also pushes
                        // the analytics opt-in or opt-out to the SDKs.
                        refreshPermissionList(true);
                        applyConsentToSdks();

                        // Sent through the handler rather than calling showRestartDialog directly.
                        // handleQueued maps what == 1 to that dialog, so the two values must stay
                        // in step.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });

                dialog.show(getFragmentManager(), "gdprDialog");
            }
        });

        findViewById(R.id.buttonPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example-app.example/privacy/app")));
            }
        });

        // False so that opening the screen only displays the current state and leaves the SDK
        // settings untouched.
        refreshPermissionList(false);
    }

    public void onResume()
    {
        super.onResume();

        // The activity is attached before resume, so any message the handler delivers has a live
        // activity to call showRestartDialog on.
        handler.setActivity(this);
        handler.resume();
    }

    public void onPause()
    {
        super.onPause();

        handler.pause();
    }

    public void onDestroy()
    {
        super.onDestroy();

        // Cleared so the handler holds no reference to the destroyed activity.
        handler.setActivity(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up simply finishes this activity and returns to whatever screen is beneath it.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRestartDialog()
    {
        // An info dialog with only a dismiss button, shown under the tag "restart_dialog".
        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(
                this, GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);

        builder.setTitle(getString(R.string.restart_recommended));
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setMessage(getString(R.string.restart_recommended_msg));
        builder.setDismissButton(getString(R.string.ok));

        builder.build().show(getSupportFragmentManager(), "restart_dialog");
    }

    private void refreshPermissionList(boolean applySdks)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final HashMap<String, Boolean> permissions = GdprManager.getPermissions();
        LinearLayout list = findViewById(R.id.itemList);
        // Old rows are cleared first, so a repeated refresh after the consent dialog replaces the
        // rows instead of appending duplicates.
        list.removeAllViews();

        // A key that matches neither case still gets a row, but it is added unbound and shows the
        // item layout's default text.
        for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
            ConstraintLayout itemLayout = createItemLayout(inflater);

            switch (permission.getKey()) {
                case "app_analytics":
                    bindAnalyticsItem(itemLayout, permission.getValue(), applySdks);
                    break;
                case "personalized_advertising":
                    bindAdvertisingItem(itemLayout, permission.getValue());
                    break;
            }

            list.addView(itemLayout);
        }

        // The timestamp label is refreshed on every rebuild, so it reflects
        // GdprManager.lastModified after a consent change.
        updateLastModified();
    }

    private void applyConsentToSdks()
    {
        // The Google Analytics opt-out flag is set to the inverse of the analytics permission.
        if (GdprManager.isPermitted(getString(R.string.permission_app_analytics))) {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setAppOptOut(false);
        } else {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setAppOptOut(true);
        }

        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        assert personalInfoManager != null;

        // If personalized ads are permitted, the MoPub consent dialog is loaded and shown once it
        // loads, and a load failure does nothing. If not permitted, GDPR is forced to apply and
        // consent is revoked.
        if (GdprManager.isPermitted(getString(R.string.permission_personalized_advertising))) {
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded()
                {
                    personalInfoManager.showConsentDialog();
                }

                @Override
                public void onConsentDialogLoadFailed(MoPubErrorCode errorCode)
                {

                }
            });
        } else {
            personalInfoManager.forceGdprApplies();
            personalInfoManager.revokeConsent();
        }
    }

    private void updateLastModified()
    {
        // Formats as abbreviated month, day and year, then a literal "at", then a 12-hour time
        // with the AM/PM marker directly after the minutes, using the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, y 'at' h:mma");
        String formatted = formatter.format(GdprManager.lastModified);
        TextView lastModifiedView = (TextView) findViewById(R.id.textViewLastModified);
        lastModifiedView.setText(formatted);
    }

    private ConstraintLayout createItemLayout(LayoutInflater inflater)
    {
        // A new ConstraintLayout serves as the parent. The two-argument inflate with a non-null
        // root attaches the item's views into it, so the ids are found inside itemLayout.
        ConstraintLayout itemLayout = new ConstraintLayout(this);
        inflater.inflate(R.layout.privacy_center_item, itemLayout);

        return itemLayout;
    }

    private void bindAdvertisingItem(final ConstraintLayout layout, boolean accepted)
    {
        ((TextView) layout.findViewById(R.id.textViewPermissionName)).setText(R.string.personalized_advertising);
        styleStateView((TextView) layout.findViewById(R.id.textViewState), accepted);

        // Holds the label plus a space. The identifier or the "unknown" text is appended later in
        // the asynchronous callback.
        final StringBuilder builder = new StringBuilder()
                .append(getString(R.string.ad_identifier))
                .append(" ");

        if (accepted) {
            // The ad identifier is loaded asynchronously. Either callback writes into this row's
            // own data view, captured through the final layout parameter.
            AdvertisingInfoLoader.load(this, new AdvertisingInfoLoader.AdvertisingInfoListener() {
                @Override
                public void onLoaded(AdvertisingInfoLoader.AdvertisingInfo info)
                {
                    builder.append(info.getId());
                    ((TextView)layout.findViewById(R.id.textViewData)).setText(builder.toString());
                }

                @Override
                public void onFailed(Exception e)
                {
                    builder.append(getString(R.string.unknown));
                    ((TextView)layout.findViewById(R.id.textViewData)).setText(builder.toString());
                }
            });
        } else {
            ((TextView)layout.findViewById(R.id.textViewData)).setText("");
        }
    }

    /**
     * Accepted shows the accepted text in the focused colour. Anything else shows the declined
     * text in the declined colour.
     */
    private void styleStateView(TextView view, boolean accepted)
    {
        if (accepted) {
            view.setText(getString(R.string.accepted));
            view.setTextColor(getResources().getColor(R.color.text_focused));
        } else {
            view.setText(getString(R.string.declined));
            view.setTextColor(getResources().getColor(R.color.text_declined));
        }
    }

    private void bindAnalyticsItem(ConstraintLayout layout, boolean accepted, boolean applySdks)
    {
        ((TextView) layout.findViewById(R.id.textViewPermissionName)).setText(R.string.app_analytics);
        styleStateView((TextView) layout.findViewById(R.id.textViewState), accepted);

        if (accepted) {
            // Reads the tracker's "&cid" field, which is shown next to the device's ANDROID_ID,
            // labelled Crashlytics, only while analytics is accepted.
            String gaClientId = ((LolReadyUpApplication)getApplication()).getAnalyticsTracker().get("&cid");

            final String crashlyticsClientId =
                    Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            ((TextView)layout.findViewById(R.id.textViewData)).setText("Google Analytics: " + gaClientId +
                    "\nCrashlytics: " + crashlyticsClientId);
        } else  {
            ((TextView)layout.findViewById(R.id.textViewData)).setText("");
        }

        // Only when called after a consent change. Google Analytics, Firebase collection and
        // Facebook automatic event logging are switched together to match the permission.
        if (applySdks) {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setAppOptOut(!accepted);

            if (accepted) {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
                com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
            } else {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
                com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(false);
            }
        }
    }

    /**
     * Static, so it keeps no implicit reference to the activity. The activity field is the only
     * link, and it is set and cleared explicitly.
     */
    private static class PrivacyHandler extends PausableMessageHandler
    {
        protected PrivacyCenterActivity activity;

        final void setActivity(PrivacyCenterActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected boolean shouldQueue(Message msg)
        {
            // Every message is queued, so delivery goes through handleQueued.
            return true;
        }

        @Override
        protected void handleQueued(Message msg)
        {
            // Only what == 1 is acted on, and it relies on the activity having been attached
            // through setActivity.
            if (msg.what == 1) {
                activity.showRestartDialog();
            }
        }
    }
}
