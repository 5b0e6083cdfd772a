package com.sytetor.gdpr;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.sytetor.lolreadyup.R;

/**
 * One consent question shown as a card with title, explanation, optional note and accept/decline
 * buttons, keyed by permissionKey.
 */
class ConsentCard {
    private final String title;
    private final String explanation;
    private final String optional;
    final String permissionKey;
    private boolean isFirstCard;
    private TextView explanationView;
    private TextView optionalView;
    private View dividerView;

    /**
     * Starts true so the first expand() in bind() flips it; answered stays false until a choice is
     * made or restored.
     */
    boolean collapsed = true;
    boolean answered;

    CardView cardView;
    TextView titleView;
    Button acceptButton;
    Button declineButton;
    ImageView collapseButton;

    private static final int iconCollapse = R.drawable.baseline_arrow_drop_up_black_24;
    private static final int iconExpand = R.drawable.baseline_arrow_drop_down_black_24;

    /**
     * isFirstCard is true only for the first card added; that card gets focus and stays expanded
     * after bind().
     */
    ConsentCard(String title, String explanation, String optional, String permissionKey, boolean isFirstCard) {

        this.title = title;
        this.explanation = explanation;
        this.optional = optional;
        this.permissionKey = permissionKey;
        this.isFirstCard = isFirstCard;
        answered = false;
    }

    void bind(CardView cardView) {
        this.cardView = cardView;
        titleView = cardView.findViewById(R.id.textViewCardTitle);
        explanationView = cardView.findViewById(R.id.textViewCardExplanation);
        optionalView = cardView.findViewById(R.id.textViewCardOptional);
        acceptButton = cardView.findViewById(R.id.buttonAcceptCard);
        declineButton = cardView.findViewById(R.id.buttonDeclineCard);
        collapseButton = cardView.findViewById(R.id.imageButtonCollapseCardView);
        dividerView = cardView.findViewById(R.id.divider);

        // Show the title in bold italic while it has focus, bold otherwise
        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD_ITALIC);
                } else {
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                }
            }
        });

        applyTexts();

        // The first card is expanded with its accept button focused, and the flag is cleared so a
        // later bind does not take focus again.
        if (isFirstCard) {
            acceptButton.getParent().requestChildFocus(acceptButton, acceptButton);
            acceptButton.requestFocus();
            isFirstCard = false;
            expand();
        }
        else {
            // Expanding first puts every view into its shown state, so collapse() then hides only
            // what it should.
            expand();
            collapse();
        }
    }

    private void applyTexts() {
        titleView.setText(title);
        explanationView.setText(explanation);
        optionalView.setText(optional);
        // An empty optional text hides its view entirely.
        if (optional.isEmpty()) ViewUtils.hide(optionalView);
        else ViewUtils.show(optionalView);
    }

    private void setIcon(int icon) {
        collapseButton.setImageResource(icon);
    }

    void toggleCollapsed() {

        if (collapsed) animateExpand(false);
        else animateCollapse();
    }

    /**
     * Instant collapse with no animation. Answered cards keep their buttons and divider visible so
     * the choice stays on show, and the optional note appears only after a decline.
     */
    void collapse() {
        collapsed = true;
        ViewUtils.hide(explanationView);
        if (!answered) {
            ViewUtils.hide(acceptButton);
            ViewUtils.hide(declineButton);
            ViewUtils.hide(dividerView);
        }
        if (declineButton.isSelected() && !optional.isEmpty()) {
            ViewUtils.show(optionalView);
        }
        else {
            ViewUtils.hide(optionalView);
        }
        setIcon(iconExpand);
    }

    void expand() {
        collapsed = false;
        ViewUtils.show(explanationView);
        if (!optional.isEmpty()) ViewUtils.show(optionalView);
        ViewUtils.show(acceptButton);
        ViewUtils.show(declineButton);
        ViewUtils.show(dividerView);
        setIcon(iconCollapse);
    }

    /**
     * Animated collapse. collapsed is set at once so a toggle during the animation sees the new
     * state.
     */
    void animateCollapse() {
        collapsed = true;
        final Runnable hideDivider = new Runnable() {
            @Override
            public void run() {
                ViewUtils.hide(dividerView);
            }
        };
        final Runnable showHideOptionText = new Runnable() {
            @Override
            public void run() {
                if (declineButton.isSelected() && !optional.isEmpty()) ViewUtils.expand(optionalView, null);
                else ViewUtils.collapse(optionalView, null);
            }
        };

        ViewUtils.collapse(explanationView, new Runnable() {
            @Override
            public void run() {
                // Unanswered cards fold the buttons away. The optional text is updated after the
                // decline button finishes collapsing, and the divider goes 200 ms after that.
                if (!answered) {
                    acceptButton.clearFocus();
                    declineButton.clearFocus();
                    ViewUtils.collapse(acceptButton, null);
                    ViewUtils.collapse(declineButton, showHideOptionText);
                    new Handler().postDelayed(hideDivider, 200);
                }
                else {
                    showHideOptionText.run();
                }
            }
        });
        setIcon(iconExpand);
    }
    
    /**
     * Sections expand one after another: explanation, then buttons, then the optional text. When
     * animate is true, the accept button takes focus once the buttons are shown.
     */
    void animateExpand(final boolean animate) {
        collapsed = false;
        ViewUtils.show(dividerView);
        ViewUtils.expand(explanationView, new Runnable() {
            @Override
            public void run() {
                ViewUtils.expand(acceptButton, null);
                ViewUtils.expand(declineButton, new Runnable() {
                    @Override
                    public void run() {
                        if (animate) {
                            acceptButton.getParent().requestChildFocus(acceptButton, acceptButton);
                            acceptButton.requestFocus();
                        }
                        if (!optional.isEmpty()) ViewUtils.expand(optionalView, null);
                    }
                });
            }
        });
        setIcon(iconCollapse);
    }

    /**
     * Accept and decline are kept mutually exclusive through the selected state, which the dialog
     * reads as the answer.
     */
    void selectAccept() {
        acceptButton.setSelected(true);
        declineButton.setSelected(false);
        acceptButton.clearFocus();
    }

    void selectDecline() {
        declineButton.setSelected(true);
        acceptButton.setSelected(false);
        declineButton.clearFocus();
    }
}
