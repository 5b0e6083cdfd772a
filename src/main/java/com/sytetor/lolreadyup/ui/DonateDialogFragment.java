/*
 * Shows a donation dialog that cannot be cancelled. Its donate button shows the price of the
 * ad-free feature, its donate and restore taps are forwarded to the hosting activity through
 * DonateListener, and its close button dismisses it. When billing reports a past donation, the
 * text becomes a thank-you and the donate button is hidden.
 */
package com.sytetor.lolreadyup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.billing.BillingChecker;
import com.sytetor.lolreadyup.billing.Feature;

public class DonateDialogFragment extends DialogFragment {

    public static DonateDialogFragment newInstance() {
        return new DonateDialogFragment();
    }

    public DonateDialogFragment() {
        // Back presses and taps outside the dialog do not close it, so the user leaves through the
        // close button.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style means the dialog's look comes from its layout and the app's dialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_donate, container);

        Button donate = (Button) v.findViewById(R.id.donate_dialog_donate_button);
        // The price returned by BillingChecker is inserted into a format resource as a string.
        donate.setText(String.format(getString(R.string.donate_amount), BillingChecker.getPrice(Feature.AD_FREE)));
        // The host activity must implement DonateListener, or the cast throws ClassCastException
        // when the button is tapped. The restore text below relies on the same rule.
        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DonateListener) getActivity()).onDonateClicked();
            }
        });

        TextView restorePurchases = (TextView) v.findViewById(R.id.restore_purchases_text);
        restorePurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DonateListener) getActivity()).onRestorePurchasesClicked();
            }
        });

        Button closeButton = (Button) v.findViewById(R.id.donate_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This is checked only when the view is created, so a donation made while the dialog is
        // open shows only once the view is created again.
        if (BillingChecker.hasDonated()) {
            ((TextView) v.findViewById(R.id.donate_text)).setText(R.string.donate_thank_you);
            donate.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Implemented by the hosting activity; the dialog only forwards the two taps to it and does
     * nothing else.
     */
    public interface DonateListener {
        void onDonateClicked();
        void onRestorePurchasesClicked();
    }
}
