package com.sytetor.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.sytetor.lolreadyup.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Non-cancelable dialog with one card per addCard call; Done appears only once every card has an
 * answer.
 */
public class ConsentDialog extends DialogFragment {
    private Activity activity;
    private int cardCount = 0;
    private boolean doneClicked = false;
    private Button doneButton;
    private HashSet<String> answeredKeys;
    DialogInterface.OnDismissListener dismissListener;
    private ArrayList<ConsentCard> cardList = new ArrayList<>();
    private ConsentCard[] cards;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Dismissals before Done is clicked are ignored, so the listener fires only after consent is
     * complete.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismissed dialog is no longer resized with the activity.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (doneClicked) {
            super.onDismiss(dialog);
            if (dismissListener != null) dismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Initiates dialog box.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Retaining the instance keeps cardList across configuration changes, since cards come
        // only from addCard and are not saved in the bundle.
        setRetainInstance(true);
        setCancelable(false);

        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assert inflater != null;

        // Cards are indexed in addCard order, and the saved state arrays use the same indexes.
        cards = cardList.toArray(new ConsentCard[cardList.size()]);
        // Rebuilt empty on each dialog creation; restoreState refills it from saved answers.
        answeredKeys = new HashSet<>();

        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        String appName = getString(activity.getApplicationInfo().labelRes);
        dialog.setTitle(getString(R.string.gdpr_consent_title, appName));
        dialog.setContentView(R.layout.gdpr_dialog);
        dialog.setCancelable(false);

        TextView titleView = dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Size the window for the current screen and orientation.
        configureWindow (dialog);

        // Resizes on every global layout of the activity, so rotation and window size changes are
        // picked up, until the dialog is dismissed.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener (layoutListener = new ViewTreeObserver.OnGlobalLayoutListener () {

            @Override
            public void onGlobalLayout () {
                configureWindow (dialog);
            }
        });

        TextView textViewGDPRExplanation = dialog.findViewById(R.id.textViewGDPR_explanation);
        textViewGDPRExplanation.setClickable(true);
        textViewGDPRExplanation.setMovementMethod(LinkMovementMethod.getInstance());
        String text = String.format (activity.getString (R.string.gdpr_consent_overview),
                "https://www.appstudio.example/privacy/app");
        textViewGDPRExplanation.setText(Html.fromHtml(text));

        doneButton = dialog.findViewById(R.id.buttonDone);
        // With no cards, Done is shown at once; otherwise it stays hidden until all cards are
        // answered.
        if (cardCount != 0) doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the dialog as seen and sets doneClicked before dismiss so onDismiss passes
                // it on. Queued permitted actions run afterwards.
                GdprManager.setHasNotSeenDialog(false);
                doneClicked = true;
                dialog.dismiss();
                GdprManager.onReady();
            }
        });

        final LinearLayout scrollLayout = dialog.findViewById(R.id.gdprScrollViewLinearLayout);

        // Each card gets its own CardView, and the inflated layout must hold the ids that bind()
        // looks up.
        for (final ConsentCard card : cards) {

            CardView cardView = new CardView(activity);

            cardView.setCardBackgroundColor(getResources().getColor(R.color.off_white));
            cardView.setCardElevation(9);
            cardView.setUseCompatPadding(true);

            inflater.inflate(R.layout.gdpr_consent_card, cardView);
            card.bind(cardView);

            View.OnClickListener toggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.toggleCollapsed();
                }
            };
            card.collapseButton.setOnClickListener(toggleListener);
            card.titleView.setOnClickListener(toggleListener);

            card.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.selectAccept();
                    card.animateCollapse();
                    // The answer is stored before the next card opens, so expandNextPending skips
                    // this one.
                    onCardAnswered(card);
                    expandNextPending();
                }
            });
            card.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.selectDecline();
                    card.animateCollapse();
                    onCardAnswered(card);
                    expandNextPending();
                }
            });

            scrollLayout.addView(cardView);
        }
        Space space = new Space(activity);
        space.setMinimumWidth(10);
        space.setMinimumHeight(10);
        scrollLayout.addView(space);

        // Saved answers are reapplied only after all cards are bound, since restoreState indexes
        // into cards.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        return dialog;
    }

    /**
     * Missing arrays read as all false, which leaves every card expanded and unanswered.
     */
    private boolean[] defaultIfNull(boolean[] b) {
        return (b == null ? new boolean[cardCount] : b);
    }

    /**
     * Relies on cardCount matching the saved array lengths; the retained instance keeps both in
     * step.
     */
    private void restoreState(Bundle savedState) {
        boolean[] collapsed = defaultIfNull(savedState.getBooleanArray("collapsed"));
        boolean[] accepted = defaultIfNull(savedState.getBooleanArray("accepted"));
        boolean[] declined = defaultIfNull(savedState.getBooleanArray("declined"));

        for (int i = 0; i < cardCount; i++) {
            if (accepted[i]) {
                cards[i].selectAccept();
                onCardAnswered(cards[i]);
                cards[i].answered = true;
            }
            else if (declined[i]) {
                cards[i].selectDecline();
                onCardAnswered(cards[i]);
                cards[i].answered = true;
            }

            if (collapsed[i]) {
                // Make sure everything but the text is visible and correct first
                cards[i].expand();
                // Then collapse only the text
                cards[i].collapse();
            }
            else {
                cards[i].expand();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Per-card flags by index. accepted and declined come from the buttons' selected state, so
        // a card with neither set is unanswered.
        boolean[] collapsed = new boolean[cardCount];
        boolean[] accepted = new boolean[cardCount];
        boolean[] declined = new boolean[cardCount];

        for (int i = 0; i < cardCount; i++) {
            collapsed[i] = cards[i].collapsed;
            accepted[i] = cards[i].acceptButton.isSelected();
            declined[i] = cards[i].declineButton.isSelected();
        }

        outState.putBooleanArray("collapsed", collapsed);
        outState.putBooleanArray("accepted", accepted);
        outState.putBooleanArray("declined", declined);

        super.onSaveInstanceState(outState);
    }

    /**
     * Orientation and Screen size changes
     * @param dialog initialized dialog you want to configure
     */
    private void configureWindow (Dialog dialog) {

        Window window = dialog.getWindow();

        assert window != null;

        // Sizes come from the activity's decor view; before its first layout both are 0, which
        // gives MATCH_PARENT.
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();

        int maxWidth;
        int maxHeight;

        /*
            Reached maximum if the screen is big enough,
            so you would have same size no matter what phone you use
         */
        if (width > height) {
            maxWidth = ViewUtils.dpToPx(800);
            maxHeight = ViewUtils.dpToPx(600);
        }
        else {
            maxWidth = ViewUtils.dpToPx(600);
            maxHeight = ViewUtils.dpToPx(800);
        }

        window.setLayout(
                width > maxWidth ? maxWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                height > maxHeight ? maxHeight - getNavigationBarHeight() : ViewGroup.LayoutParams.MATCH_PARENT);

        window.setGravity(Gravity.CENTER);
    }

    /**
     * Height of the system navigation bar from the platform dimen resource, or 0 when detached or
     * the resource is absent.
     */
    public int getNavigationBarHeight() {
        if (getActivity() == null) {
            return 0;
        }
        Resources resources = getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Stores the choice at once. answeredKeys is a set, so answering a card again does not count
     * twice. Permission keys must be distinct across cards, or the count never reaches cardCount.
     */
    private void onCardAnswered(ConsentCard card) {

        answeredKeys.add(card.permissionKey);
        GdprManager.setPermitted(card.permissionKey, card.acceptButton.isSelected());
        if (answeredKeys.size() == cardCount) {
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setSelected(true); //only use selected state after it has been made visible
            doneButton.requestFocus();
        }
        card.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.very_light_green));
        card.answered = true;
    }

    /**
     * Opens the first unanswered card in addCard order, with focus; does nothing when all cards
     * are answered.
     */
    private void expandNextPending() {
        for (int i = 0; i < cardCount; i++) {
            if (!cards[i].answered) {
                cards[i].animateExpand(true);
                break;
            }
        }
    }

    /**
     * details must be {title, explanation, optional, permissionKey}, and any other length throws.
     * Cards must be added before the dialog is created.
     */
    public ConsentDialog addCard(String[] details) {

        if (details.length != 4) throw new ArrayIndexOutOfBoundsException("Card length must be 4");

        String title = details[0];
        String explanation = details[1];
        String optional = details[2];
        String permissionKey = details[3];

        ConsentCard card = new ConsentCard(title, explanation, optional, permissionKey, cardList.size() == 0);
        cardList.add(card);
        cardCount++;
        return this;
    }
}
