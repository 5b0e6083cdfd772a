/*
 * Covers the glossary screens reached from the title menu: searching terms as text is typed,
 * switching the language spinner, opening a term's details and adding a term. Searches start from
 * text changes on term_et and are answered off the main thread, so search waits for the progress
 * bar to go before reading the screen. Two tests hold a background task in a list to control when
 * its answer lands. The add-term tests check the form's field checks one by one, the server's
 * refusal of a duplicate, and that an added term is then found.
 */
package com.sytetor.lolreadyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The glossary from the title screen's sliding menu: search, term details, add a term. */
@RunWith(RobolectricTestRunner.class)
public class GlossaryScreensTest {
    private final AppHost host = new AppHost();

    @After
    public void leaveApp() {
        host.closeAll();
    }

    private void openGlossary() {
        host.startToTitle();
        host.menu(R.id.btn_glossary);
        assertTrue(host.top() instanceof GlossaryActivity);
    }

    /** Types into the search field and waits for the answer (a list or "not found"). */
    private List<String> search(String text) {
        ((EditText) host.view(R.id.term_et)).setText(text);
        // Waits up to 5000 ms until terms_pb is no longer found, then settles so the result views
        // are drawn before the text is read.
        host.waitFor(() -> host.view(R.id.terms_pb) == null, 5000);
        host.settle(20);
        return host.text();
    }

    private void setField(int id, String text) {
        ((EditText) host.view(id)).setText(text);
    }

    /** Taps the only row of the result list. */
    private List<String> openOnlyRow() {
        ListView list = (ListView) host.view(R.id.terms_lv);
        // Guards the tap: with more than one row the test would open whichever row happened to be
        // first.
        assertEquals(1, list.getCount());
        // Position 0 and id 0 address the single row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle(50);
        assertTrue(host.top() instanceof GlossaryDetailsActivity);
        return host.text();
    }

    @Test
    public void searchListsTermsOfTheLanguageAndOnlyTheNewestAnswer() {
        openGlossary();
        // The spinner's first entry is in force, so only the English term shows and the German
        // form must not appear yet.
        List<String> shown = search("farm");
        assertTrue(shown.containsAll(Arrays.asList("Farm", "To collect gold by killing minions and monsters.")));
        assertFalse(shown.contains("Farmen"));

        ((Spinner) host.view(R.id.language_spinner)).setSelection(1); // Deutsch
        // Changing the language runs the search again without retyping the term.
        host.waitFor(() -> host.text().contains("Farmen"), 5000);
        assertTrue(host.text().contains("Gold sammeln, indem man Vasallen und Monster tötet."));
        assertFalse(host.text().contains("Farm"));

        // A search in flight is overtaken by clearing the field: its late answer is not shown
        List<Runnable> held = new ArrayList<>();
        // The gank search is queued rather than run, so it is still pending when the field is
        // cleared.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        setField(R.id.term_et, "gank");
        ShadowPausedAsyncTask.overrideExecutor(null);
        search("");
        // The late answer only arrives after the empty search has settled. terms_lv staying absent
        // shows that the answer was dropped.
        held.get(0).run();
        host.settle(50);
        assertNull(host.view(R.id.terms_lv));
        assertTrue(host.text().contains("Type a term above to look it up."));

        List<String> none = search("zzz");
        assertTrue(none.contains("No definition found for this term."));
        // The not-found state offers the add button, which the add-term tests start from.
        assertNotNull(host.view(R.id.add_term_button));
    }

    @Test
    public void detailsShowDescriptionsAndAttribution() {
        openGlossary();
        search("last");
        // Rows are term, definition, description, then attribution. An entry with no credited
        // summoner is signed Anonymous with its region.
        assertEquals(Arrays.asList("Last hit", "The final blow on a minion or monster, which gives the gold.",
                "Only the player who deals the killing blow gets the gold for a minion, so timing the last attack matters more than dealing the most damage.",
                "- Anonymous (NA)"), openOnlyRow());
        // Returns to the list before the next search, since search types into the list screen's
        // term_et.
        host.top().onBackPressed();
        host.settle(20);
        search("kite");
        assertTrue(openOnlyRow().contains("- Quiet Comet (EUW)"));
    }

    @Test
    public void addedTermIsFoundAndAnExistingOneIsRefused() {
        openGlossary();
        search("Baron");
        host.click(R.id.add_term_button);
        assertTrue(host.top() instanceof GlossaryAddTermActivity);
        // The add form is prefilled with the searched text, keeping its capital B.
        assertEquals("Baron", ((EditText) host.view(R.id.term_et)).getText().toString());
        // Expects 1 from recreate after the configuration change, so the rebuilt screen must not
        // stack a second form.
        assertEquals("one form after a rotation", 1, host.recreate());
        setField(R.id.definition_et, "The strongest neutral monster.");
        setField(R.id.description_et, "Killing it empowers the whole team for a while.");
        host.click(R.id.submit_button);
        host.waitFor(() -> host.text().contains("Term added"), 5000);
        host.click(R.id.btn_neutral);
        // Closing the success dialog returns to the glossary list.
        assertTrue(host.top() instanceof GlossaryActivity);
        // A lower-case search finds the new term, so matching ignores case.
        assertTrue(search("baron").contains("The strongest neutral monster."));
        assertTrue(openOnlyRow().contains("- Anonymous (NA)"));

        host.top().onBackPressed();
        host.settle(20);
        search("zzz");
        host.click(R.id.add_term_button);
        // gank is already in the glossary, so after the local checks pass the server refuses it
        // with the duplicate message.
        setField(R.id.term_et, "gank");
        setField(R.id.definition_et, "x");
        setField(R.id.description_et, "y");
        host.click(R.id.submit_button);
        host.waitFor(() -> host.text().contains("This term is already in the glossary."), 5000);
    }

    /** Submits the add-term form and expects the error dialog with this message, then closes it. */
    private void assertRefused(String message) {
        host.click(R.id.submit_button);
        List<String> shown = host.text();
        // Only the last three lines are compared, because the form stays on screen under the
        // dialog.
        assertEquals(Arrays.asList("Error", message, "OK"), shown.subList(shown.size() - 3, shown.size()));
        host.click(R.id.btn_neutral);
    }

    @Test
    public void addTermChecksFieldsInOrderBeforeSending() {
        openGlossary();
        search("zzz");
        host.click(R.id.add_term_button);
        // Each field that is filled in lets the next check fire, which shows the order: term,
        // definition, description, summoner credit, connection.
        setField(R.id.term_et, "");
        assertRefused("Please enter the term.");
        setField(R.id.term_et, "Baron");
        assertRefused("Please enter a short definition.");
        setField(R.id.definition_et, "Monster");
        assertRefused("Please enter a full description.");
        setField(R.id.description_et, "Big monster");
        ((CheckBox) host.view(R.id.attribute_cb)).setChecked(true); // no summoner is set on a first run
        assertRefused("Set your summoner in Settings to be credited, or untick the box.");
        ((CheckBox) host.view(R.id.attribute_cb)).setChecked(false);
        // A null active network makes the connection check fail last, once every field check
        // passes with the box unticked.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertRefused("No internet connection. Connect and try again.");
    }
}
