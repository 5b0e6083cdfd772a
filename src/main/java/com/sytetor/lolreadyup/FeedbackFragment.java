package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.remote.CompletionCallback;
import com.sytetor.lolreadyup.remote.FeedbackSubmitter;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.util.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment for collecting and sending in-app feedback
 */
public class FeedbackFragment extends Fragment implements CompletionCallback {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        final RatingBar feedbackRatingBar = (RatingBar) rootView.findViewById(R.id.feedback_rb);
        final EditText emailEditText = (EditText) rootView.findViewById(R.id.feedback_email_et);
        final EditText feedbackEditText = (EditText) rootView.findViewById(R.id.feedback_comment_et);

        final Button submitButton = (Button) rootView.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent the submit button from being clicked twice
                submitButton.setEnabled(false);

                // Get the success rating
                int rating = (int) (feedbackRatingBar.getRating() * 20);
                if (rating == 0) {
                    // If there is no rating, we have to tell the user with an error dialog
                    GenericFragmentDialog errorDialog = GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.feedback_error_select_one_star);
                    errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
                    submitButton.setEnabled(true);
                    return;
                }

                String email = emailEditText.getText().toString();
                String comment = feedbackEditText.getText().toString();

                // Validate the email address
                if (email != null && !email.isEmpty() && !isValidEmail(email)) {
                    GenericFragmentDialog errorDialog = GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.feedback_error_invalid_email);
                    errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
                    submitButton.setEnabled(true);
                    return;
                }

                // Check for connection before trying to connect
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    GenericFragmentDialog errorDialog = GenericFragmentDialog.newErrorDialog(getActivity(),
                            R.string.server_error_connection);
                    errorDialog.show(getActivity().getSupportFragmentManager(), "error_dialog");
                    submitButton.setEnabled(true);
                    return;
                }

                // We have valid feedback data, so display a progress dialog
                GenericFragmentDialog progressDialog = GenericFragmentDialog.newProgressDialog(
                        getActivity(), R.string.sending_feedback);
                // This tag must match the lookup in onCompleted that dismisses the dialog.
                progressDialog.show(getActivity().getSupportFragmentManager(), "feedback_progress_dialog");

                // Submit the feedback to the server
                new FeedbackSubmitter(getActivity(), rating, email, comment, FeedbackFragment.this)
                        .execute();
            }
        });

        return rootView;
    }

    /**
     * Checks the given string to see that it is a valid email address
     *
     * @param emailAddress Email address to check
     * @return True if the address matches the email pattern; false otherwise
     */
    public boolean isValidEmail(String emailAddress) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher mat = pattern.matcher(emailAddress);
        return mat.matches();
    }

    @Override
    public void onCompleted() {
        // The answer can come after the user has left the screen; then there is nothing to show.
        if (getActivity() == null) {
            return;
        }

        // The dialog is dismissed before the view check, so it closes even when the view is
        // already gone.
        DialogFragment progressDialog = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("feedback_progress_dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (getView() == null) {
            return;
        }

        // Re-enable the submit button
        Button submitButton = (Button) getView().findViewById(R.id.submit_btn);
        submitButton.setEnabled(true);

        RatingBar feedbackRatingBar = (RatingBar) getView().findViewById(R.id.feedback_rb);
        // Read again from the bar, not taken from the value that was sent.
        int rating = (int) (feedbackRatingBar.getRating() * 20);

        // If the rating is high, show the store-specific positive thank-you message.
        // The "Other" version gets no yes/no choice.
        if (rating >= 80) {
            GenericFragmentDialog.Builder infoDialogBuilder = new GenericFragmentDialog.Builder(
                    getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
            infoDialogBuilder.setTitleRes(R.string.thank_you);

            if (Constants.DEFAULT_VERSION == Constants.Version.GOOGLE) {
                infoDialogBuilder.setMessageRes(R.string.feedback_thank_you_positive_google);
            } else if (Constants.DEFAULT_VERSION == Constants.Version.AMAZON) {
                infoDialogBuilder.setMessageRes(R.string.feedback_thank_you_positive_amazon);
            } else {
                infoDialogBuilder.setMessageRes(R.string.feedback_thank_you_positive_other);
            }

            // If it's the "Other" version, just one button - an OK button to dismiss the dialog
            if (Constants.DEFAULT_VERSION == Constants.Version.OTHER) {
                infoDialogBuilder.setNeutralButton(getActivity().getString(R.string.ok));
            } else {
                infoDialogBuilder.setPositiveButton(getActivity().getString(R.string.yes));
                infoDialogBuilder.setNegativeButton(getActivity().getString(R.string.no));
            }
            GenericFragmentDialog infoDialog = infoDialogBuilder.build();
            infoDialog.show(getActivity().getSupportFragmentManager(), "rating_dialog");
        } else {
            // For lower ratings, just thank the user
            GenericFragmentDialog.Builder infoDialogBuilder = new GenericFragmentDialog.Builder(
                    getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
            infoDialogBuilder.setTitleRes(R.string.thank_you);
            infoDialogBuilder.setMessageRes(R.string.feedback_thank_you_negative);
            infoDialogBuilder.setNeutralButton(getActivity().getString(R.string.ok));
            GenericFragmentDialog infoDialog = infoDialogBuilder.build();
            infoDialog.show(getActivity().getSupportFragmentManager(), "rating_dialog");
        }
    }
}
