/*
 * Drives the feedback form from the title screen's menu: it fills stars, e-mail and comment,
 * submits, and checks the answering dialog and the lines the server side wrote to a temporary file
 * for each test. A system property set before each test points that storage at the file. The
 * teardown clears the property and deletes the file, so no test sees another's feedback. Each
 * stored line is a JSON object whose rating is stars times 20, so the tests compare exact text.
 * One test holds the background task in a list so its answer arrives after the screen has been
 * left.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Feedback from the title screen's sliding menu: stars, e-mail, comment, sent to the server and kept there. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host, which
     * leaveApp closes.
     */
    private final AppHost host = new AppHost();
    private File stored;

    @Before
    public void keepFeedbackInTempFile() throws Exception {
        // A fresh empty file for each test, so storedLines starts at zero lines and the assertions
        // can compare the whole list.
        stored = File.createTempFile("feedback", ".txt");
        System.setProperty("standin.feedback.file", stored.getPath());
    }

    @After
    public void leaveApp() {
        // Clearing the property keeps later tests from writing into this test's file after it is
        // removed.
        System.clearProperty("standin.feedback.file");
        stored.delete();
        host.closeAll();
    }

    private void openFeedback() {
        host.startToTitle();
        host.menu(R.id.btn_feedback);
        assertTrue(host.top() instanceof FeedbackActivity);
    }

    private void fill(int stars, String email, String comment) {
        ((RatingBar) host.view(R.id.feedback_rb)).setRating(stars);
        ((EditText) host.view(R.id.feedback_email_et)).setText(email);
        ((EditText) host.view(R.id.feedback_comment_et)).setText(comment);
    }

    private List<String> storedLines() throws Exception {
        // Reads every line on each call, so the list holds all submissions so far in the order
        // they were written.
        return Files.readAllLines(stored.toPath());
    }

    /** The message of the dialog on top: the line before its buttons. */
    private List<String> submitAndWaitForDialog() {
        host.click(R.id.submit_btn);
        // Either button marks a dialog: btn_neutral closes the errors and the plain thanks, and
        // btn_positive is the store prompt's Yes. The wait gives up after 5000 ms.
        host.waitFor(() -> host.view(R.id.btn_neutral) != null || host.view(R.id.btn_positive) != null, 5000);
        return host.text();
    }

    @Test
    public void feedbackIsKeptAndAHighRatingAsksForTheStore() throws Exception {
        openFeedback();
        // Five stars is stored as rating 100, since each star counts 20 percent, and the ampersand
        // in the comment is kept as it is in the JSON.
        fill(5, "first.last@mail.example.com", "Great app & more");
        List<String> shown = submitAndWaitForDialog();
        assertTrue(shown.containsAll(Arrays.asList("Thank you!", "Thanks! Would you rate the app on Google Play too?", "No", "Yes")));
        assertEquals(Collections.singletonList("{\"rating\":100,\"email\":\"first.last@mail.example.com\",\"comment\":\"Great app & more\"}"),
                storedLines());

        // Yes opens the store page with a VIEW intent on the market scheme, and the feedback
        // screen then falls back to the title screen.
        host.view(R.id.btn_positive).performClick();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sytetor.lolreadyup", store.getDataString());
        host.settle(20);
        assertTrue(host.top() instanceof TitleActivity);
    }

    @Test
    public void starsAreSentAsPercentAndTheEmailIsChecked() throws Exception {
        openFeedback();
        // With no stars the submission is refused with the star message before anything is stored.
        fill(0, "", "");
        assertTrue(submitAndWaitForDialog().contains("Please choose at least one star."));
        host.click(R.id.btn_neutral);
        // Each malformed address is refused, while an empty address (used below) is accepted. The
        // size check after the loop shows none of these attempts reached the file.
        for (String email : new String[] {"john@", "john@example", "john doe@example.com", "john@example.c", "@example.com"}) {
            fill(1, email, "");
            assertTrue(email, submitAndWaitForDialog().contains("That email address does not look right."));
            host.click(R.id.btn_neutral);
        }
        assertEquals(0, storedLines().size());

        // Three stars gives 3 × 20 = 60, which is below the store prompt, so only a thanks with no
        // Yes button is shown.
        fill(3, "", "ok");
        List<String> low = submitAndWaitForDialog();
        assertTrue(low.contains("Thanks for your feedback. We will use it to make the app better."));
        assertFalse(low.contains("Yes"));
        host.click(R.id.btn_neutral); // the thank-you closes the screen
        assertTrue(host.top() instanceof TitleActivity);
        host.click(R.id.btn_feedback);
        // Four stars gives 80, which brings the store prompt, and an address with underscore,
        // hyphen, plus and a two-part domain passes the check.
        fill(4, "a_b-c+app@my-mail.co.uk", "");
        assertTrue(submitAndWaitForDialog().contains("Thanks! Would you rate the app on Google Play too?"));
        assertEquals(Arrays.asList("{\"rating\":60,\"email\":\"\",\"comment\":\"ok\"}",
                "{\"rating\":80,\"email\":\"a_b-c+app@my-mail.co.uk\",\"comment\":\"\"}"), storedLines());
    }

    @Test
    public void leavingBeforeTheAnswerStillSendsTheFeedback() throws Exception {
        openFeedback();
        fill(2, "", "bye");
        List<Runnable> held = new ArrayList<>();
        // The submission queues its Runnable here instead of running it, so the answer is withheld
        // until held.get(0).run().
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        host.click(R.id.submit_btn);
        // Restored right after the click, so the tasks that follow run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        host.top().onBackPressed();
        host.settle(20);
        assertTrue(host.top() instanceof TitleActivity);
        held.get(0).run(); // the answer arrives after the feedback screen is gone
        host.settle(50);
        // Two stars gives 40. The line is written even though the screen that sent it is gone, and
        // no dialog is left over the title screen.
        assertEquals(Collections.singletonList("{\"rating\":40,\"email\":\"\",\"comment\":\"bye\"}"), storedLines());
        assertTrue(host.top() instanceof TitleActivity);
    }
}
