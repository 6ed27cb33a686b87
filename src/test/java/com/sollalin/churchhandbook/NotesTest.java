/*
 * Drives Home's Notes tab as a person would, under Robolectric: register, open Home at the Notes
 * tab, add notes with the Add button, edit them by tapping a row or through the row's overflow
 * popup, and delete them through that popup. The field home is shared by the helpers. opened
 * pauses and stops it when a notes screen starts, and save brings it back, so each add or edit
 * must end in save. The tests read results back from the screen's text through notes().
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes on Home's Notes tab, in the three-tab and the two-tab layout. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Set by notesTab. opened and save move it to the background and back around each notes
     * screen.
     */
    private ActivityController<Home> home;

    @Test
    public void withHymnsNotesAreAddedEditedAndOnlyTheChosenOneDeleted() throws Exception {
        // With hymns the layout has three tabs and Notes is the third, index 2, since tabs are
        // zero-based.
        notesTab("Kofi", true, 2);
        Activity notes = add();
        // Done with an empty title must leave the screen open, and the same screen is then filled
        // in by save.
        shadowOf(notes).clickMenuItem(R.id.action_done);
        assertFalse("a note needs a title", notes.isFinishing());
        save(notes, "Sermon", "Faith and works");
        save(add(), "Choir", "Practice at six");
        // The expected order puts the note added later first.
        assertEquals("Choir, Sermon", notes());

        Host.tap(Host.find(root(), "Sermon"));
        Activity edit = opened();
        // Tapping a row opens that note with its fields filled in, title above body, each in
        // brackets in the screen text.
        assertTrue(Host.screen(edit.getWindow().getDecorView()).contains("[Sermon]\n[Faith and works]"));
        save(edit, "Sermon notes", "Faith and works");
        assertEquals("Choir, Sermon notes", notes());

        // Only the chosen row goes: the other note must stay.
        overflow("Choir", "Delete");
        assertEquals("Sermon notes", notes());
    }

    @Test
    public void withoutHymnsNotesAreAddedEditedFromTheMenuAndDeleted() throws Exception {
        // Without hymns there are two tabs, and Notes is the second, index 1.
        notesTab("Adwoa", false, 1);
        // An empty body is accepted.
        save(add(), "Prayer list", "");
        overflow("Prayer list", "Edit");
        save(opened(), "Prayer requests", "");
        assertEquals("Prayer requests", notes());
        overflow("Prayer requests", "Delete");
        // With no titles left, notes() gives the empty string.
        assertEquals("", notes());
    }

    /** Registers, then opens Home at the given tab. */
    private void notesTab(String name, boolean hymns, int tab) throws Exception {
        Activity select = Host.register(name, hymns);
        Host.tap(Host.find(select.getWindow().getDecorView(), "Done"));
        // The selection screen must be finishing before the activity it started, Home, is taken
        // from the application's queue.
        Host.waitFor(select::isFinishing);
        // Home is built from the intent the app started, so it gets that intent's extras; setup
        // takes it through create, start and resume.
        home = Robolectric.buildActivity(Home.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TabLayout) home.get().findViewById(R.id.materialup_tabs)).getTabAt(tab).select();
        // Lets the tab change take effect before the screen is read.
        Host.idle();
    }

    private View root() {
        return home.get().getWindow().getDecorView();
    }

    /** Home's add button, as a person sees it on this tab. */
    private Activity add() throws Exception {
        View add = Host.find(root(), "Add");
        assertNotNull("add button shown", add);
        Host.tap(add);
        return opened();
    }

    /** The Notes screen Home asked for, with Home moving to the background. */
    private Activity opened() throws Exception {
        // Home goes to the background first, in the order Android uses when a new screen covers
        // it.
        home.pause().stop();
        return Host.startNext();
    }

    private void save(Activity notes, String title, String body) {
        ((EditText) notes.findViewById(R.id.etTitle)).setText(title);
        ((EditText) notes.findViewById(R.id.etBody)).setText(body);
        shadowOf(notes).clickMenuItem(R.id.action_done);
        assertTrue(notes.isFinishing());
        // Home returns through restart, start and resume, as it would when the notes screen
        // closes.
        home.restart().start().resume();
        Host.idle();
    }

    /** Taps the row's overflow icon, then the popup menu's item. */
    private void overflow(String note, String item) {
        View row = Host.find(root(), note);
        // Climbs from the title's view to the row that is the list's direct child, so the overflow
        // icon found belongs to that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Host.tap(row.findViewById(R.id.ivOverFlow));
        // The overflow popup is the latest popup shown, and its content is a ListView of the menu
        // items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every item whose text equals item is clicked, matched by its adapter item's toString.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
            }
        }
        Host.idle();
    }

    /** The note titles listed on the Notes tab, top to bottom (dates and buttons left out). */
    private String notes() {
        StringBuilder titles = new StringBuilder();
        for (String line : Host.screen(root()).split("\n")) {
            // Drops empty lines, the toolbar title, any line with a digit (such as a date) and any
            // line starting with "(", so "Choir" is kept and "Saved 12" is not; a title with a
            // digit would be dropped too.
            if (!line.isEmpty() && !line.equals("Church Handbook") && !line.matches(".*\\d.*|\\(.*")) {
                // A comma goes only between titles, so one title gives "Sermon notes" and none
                // gives "".
                titles.append(titles.length() > 0 ? ", " : "").append(line);
            }
        }
        return titles.toString();
    }
}
