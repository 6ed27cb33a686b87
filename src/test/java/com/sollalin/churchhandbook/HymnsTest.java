/*
 * Drives the app's hymn screens under Robolectric against the stub server that Host starts,
 * checking what a person would see on screen. Most tests get a registered Home from
 * homeController, which registers a user over SOAP and writes the preferences that registering
 * leaves. They then install the Catholic book and open hymns by tapping rows, with Host.startNext
 * starting the screen each tap asked for. ask and call send the same SOAP requests as the app to
 * StaticVariables.URL, so the server's counts can be read directly. back hands a closed screen's
 * result to the screen below it.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.*;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static com.sollalin.churchhandbook.Host.root;
import static com.sollalin.churchhandbook.Host.seen;
import static com.sollalin.churchhandbook.Host.tap;
import static com.sollalin.churchhandbook.Host.tapInDialog;
import static org.robolectric.Shadows.shadowOf;

/** Searching the hymns; reading, liking, bookmarking and commenting on one; updating the books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: whole lists and hymns are on it
public class HymnsTest {

    @Before
    public void server() throws Exception {
        // Host.startServer only starts a server when the chb.url property is unset, so calling it
        // before every test starts one server per JVM.
        Host.startServer(); // before an app class reads StaticVariables.URL
    }

    @Test
    public void searchButtonFindsHymnsByWordsAndByNumberPrefix() throws Exception {
        Activity home = home();
        DataBaseHelper db = new DataBaseHelper(home, "HymnBook", 3); // a hymn 12, stored as an added one is
        db.createDataBase();
        db.openDataBase();
        // Hymn 12 is there so the number search can show that "1" matches by prefix: the result
        // must be hymns 1 and 12, not 1 alone.
        db.insertIntoLyrics(12, "C", 1, "Sing praise to him who reigns above");
        db.close();
        install(home);

        Host.tap(home.findViewById(R.id.flSearch));
        ((EditText) Host.find(root(home), "Search")).setText("THANK");
        Host.idle();
        // The word is typed in capitals but hymn 3's text has "thank" in lower case, so the search
        // must ignore case.
        assertEquals("Hymn 3", seen(home, "Hymn \\d+"));
        // The "123" button switches the search to the hymn number field.
        tap(home, "123");
        ((EditText) Host.find(root(home), "Hymn Number")).setText("1");
        Host.idle();
        assertEquals("Hymn 1, Hymn 12", seen(home, "Hymn \\d+"));

        Host.tap(home.findViewById(R.id.flSearch));
        // The second tap closes the search; idling the looper for a simulated second lets delayed
        // posts run before the full list, with hymn 12 last, is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hymn 1, Hymn 2, Hymn 3, Hymn 4, Hymn 12", seen(home, "Hymn \\d+"));
    }

    /** Home, back from another screen, still handles a row's tap once: one hymn opens. */
    @Test
    public void homeThatComesBackOpensOneHymnPerTap() throws Exception {
        ActivityController<Home> controller = homeController();
        install(controller.get());
        // A full stop and restart cycle, so a click handler registered again on resume would show
        // up as two started screens.
        controller.pause().stop().restart().start().resume();
        Host.idle();
        tap(controller.get(), "Hymn 2");
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first read takes the one started screen; a second, non-null start would mean the tap
        // was handled twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rowOpensTheHymnWhichSharesAndCountsItsView() throws Exception {
        Activity home = home();
        install(home);
        String view = "{type:'hymnViewed',denomination:'C',hymnNumber:'3'}";
        // The server's view count before opening, since the stub server is shared by all tests in
        // the JVM and earlier tests may have viewed this hymn.
        int before = ask(view).getInt("views");

        Activity lyrics = open(home, "Hymn 3");
        // The title has two spaces between "Hymn" and the number, so the pattern needs them too.
        assertEquals("Catholic Hymn  3", seen(lyrics, ".* Hymn  \\d+"));
        View stanzas = lyrics.findViewById(R.id.recyclerView);
        assertTrue(Host.screen(stanzas).startsWith("1\nNow thank we all our God,\nWith heart and hands and voices,\n"));
        // Only the stanza number lines match "\d+", so this shows the hymn has three stanzas on
        // screen.
        assertEquals("1, 2, 3", seen(stanzas, "\\d+"));

        shadowOf(lyrics).clickMenuItem(R.id.action_share);
        String text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text gives each stanza as "Stanza N", a blank line, then its lines, with two
        // blank lines between stanzas.
        assertTrue(text, text.matches("Stanza 1\n\nNow thank we all our God,\n(.|\n)*\n\n\nStanza 3\n\nAll praise and thanks(.|\n)*"));

        RecyclerView comments = lyrics.findViewById(R.id.recyclerViewComment);
        Host.waitFor(() -> comments.getAdapter() != null); // read after the view was sent
        assertEquals(before + 2, ask(view).getInt("views")); // this view, and the one asked here
    }

    @Test
    public void likeTogglesAndTheServersTotalShows() throws Exception {
        Activity home = home();
        install(home);
        Activity lyrics = open(home, "Hymn 1");
        like(lyrics);
        // likedicon is the icon of a liked hymn; bookmark_white, checked below, is the icon after
        // a second like takes it back.
        assertEquals(R.drawable.likedicon, likeIcon(lyrics));
        back(lyrics, home);
        // Read from Home's row after back, so it is the total Home got from the server.
        int liked = Integer.parseInt(likes(home, "Hymn 1")); // the server's total

        Activity again = open(home, "Hymn 1");
        assertEquals("" + liked, likes(again, "Likes"));
        assertEquals(R.drawable.likedicon, likeIcon(again));
        like(again);
        assertEquals(R.drawable.bookmark_white, likeIcon(again));
        // The second like takes back this user's like, so both screens must show one less.
        assertEquals("Likes on the hymn's screen", "" + (liked - 1), likes(again, "Likes"));
        back(again, home);
        assertEquals("" + (liked - 1), likes(home, "Hymn 1"));
    }

    @Test
    public void bookmarksAreListedOpenedAndOnlyTheCheckedOnesDeleted() throws Exception {
        Bookmarks.show = false;
        Activity home = home();
        install(home);
        for (String hymn : new String[]{"Hymn 1", "Hymn 2", "Hymn 3"}) {
            Activity lyrics = open(home, hymn);
            shadowOf(lyrics).clickMenuItem(R.id.action_bookmark);
            back(lyrics, home);
        }
        // Only the latest toast is kept, so this is the third bookmark's.
        assertEquals("Hymn added to bookmark ", ShadowToast.getTextOfLatestToast());
        shadowOf(home).clickMenuItem(R.id.action_bookmark);
        Activity marks = Host.startNext();
        // Waits for the last of the three rows, since the list fills after the screen starts.
        Host.waitFor(() -> seen(marks, ".* Hymn \\d+").contains("Hymn 3"));
        assertEquals("Catholic Hymn 1, Catholic Hymn 2, Catholic Hymn 3", seen(marks, ".* Hymn \\d+"));

        shadowOf(marks).clickMenuItem(R.id.cancel); // delete mode
        Host.waitFor(() -> Host.screen(root(marks)).contains("[ ]"));
        // beside finds the checkbox in the same row as that title, so the right rows get ticked.
        Host.tap(beside(marks, "Catholic Hymn 1", R.id.cbDelete));
        Host.tap(beside(marks, "Catholic Hymn 3", R.id.cbDelete));
        shadowOf(marks).clickMenuItem(R.id.action_done);
        Host.waitFor(() -> !Host.screen(root(marks)).contains("[ ]"));
        assertEquals("Catholic Hymn 2", seen(marks, ".* Hymn \\d+"));

        new UserFunctions(home).setPref(StaticVariables.HYMNTYPE, "M"); // another book chosen since
        // The row is still a Catholic hymn, so the screen must open it in its own book, not the
        // book set just now.
        Activity lyrics = open(marks, "Catholic Hymn 2");
        assertEquals("Catholic Hymn  2", seen(lyrics, ".* Hymn  \\d+"));
        like(lyrics);
        back(lyrics, marks);
        // The likes on Bookmarks' row must match the hymn screen's after the like, read from the
        // row's own book.
        assertEquals("the row's own book's likes", likes(lyrics, "Likes"), likes(marks, "Catholic Hymn 2"));

        shadowOf(marks).clickMenuItem(R.id.cancel);
        Host.waitFor(() -> Host.screen(root(marks)).contains("[ ]"));
        marks.onBackPressed(); // leaves delete mode, not the screen
        Host.waitFor(() -> !Host.screen(root(marks)).contains("[ ]"));
        assertFalse(marks.isFinishing());
        assertFalse(((Toolbar) marks.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_done).isVisible());
        shadowOf(marks).clickMenuItem(android.R.id.home); // Up tells Home the bookmarks changed, as Back does
        // RESULT_OK is what Home is given to reload its bookmark state.
        assertEquals(Activity.RESULT_OK, shadowOf(marks).getResultCode());
    }

    @Test
    public void commentsAreReadAndPostedInTheSlidingPanel() throws Exception {
        Activity home = home();
        install(home);
        String me = new UserFunctions(home).getPref(StaticVariables.USER_ID, "");
        // Posted directly, as this same user, so the panel has one comment to show before any is
        // typed.
        ask("{type:'updateHymnComments',denomination:'C',hymnNumber:'4',comment:'Sung at Easter',userID:" + me + "}");

        Activity lyrics = open(home, "Hymn 4");
        SlidingUpPanelLayout panel = lyrics.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED); // a person drags it up; its frames:
        // Up to 100 frames of 20 ms, each advanced by computeScroll, until the panel settles
        // expanded.
        for (int i = 0; i < 100 && panel.getPanelState() != PanelState.EXPANDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
        View comments = lyrics.findViewById(R.id.recyclerViewComment);
        // Each comment shows as the user's name, two spaces, then the text.
        Host.waitFor(() -> Host.screen(comments).equals("Kofi  Sung at Easter\n"));

        Host.tap(lyrics.findViewById(R.id.ivSend)); // nothing typed: nothing sent
        ((EditText) Host.find(root(lyrics), "Write a comment")).setText("Lovely hymn");
        Host.tap(lyrics.findViewById(R.id.ivSend)); // kept here once the server took it
        // The new comment is listed above the older one.
        Host.waitFor(() -> Host.screen(comments).equals("Kofi  Lovely hymn\nKofi  Sung at Easter\n"));
        // An emptied entry field shows as its hint, so this proves the field was cleared after
        // sending.
        assertEquals("[Write a comment]\n", Host.screen(lyrics.findViewById(R.id.etMessage)));
    }

    @Test
    public void updateStoresEachChosenBooksChangeIdFromTheServer() throws Exception {
        Activity home = home();
        for (String book : new String[]{"C", "M"}) {
            // Adds hymn 90 to both books on the server, so each has a change newer than the
            // installed one.
            call("updateContent", "userID", new UserFunctions(home).getPref(StaticVariables.USER_ID, ""), "requestType", "H",
                    "dataString", "{hymnNumber:'90',denomination:'" + book + "',stanzers:[{stanzer_num:1,lyrics:'New'}]}");
        }
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = Host.startNext();
        tap(settings, "Update hymn books");
        tapInDialog("Ok");
        // Ok with no book ticked shows this toast and keeps the dialog, so the same dialog can be
        // ticked next.
        assertEquals("Select at least one hymn", ShadowToast.getTextOfLatestToast());
        tapInDialog("Catholic");
        tapInDialog("Methodist");
        tapInDialog("Ok");
        UserFunctions prefs = new UserFunctions(settings);
        // The wait ends only once book M's change id is stored and no dialog shows.
        Host.waitFor(() -> prefs.getPref(StaticVariables.CHANGEID + "M", null) != null && Host.dialog() == null);
        for (String book : new String[]{"C", "M"}) { // the server's newest change of that book
            // Asked from change 0, the server returns its newest change id for that book, which
            // must equal the stored one.
            assertEquals(ask("{type:'updateHymnBook',changeID:'0',denomination:'" + book + "'}").getString("changeID"),
                    prefs.getPref(StaticVariables.CHANGEID + book, null));
        }
        // The toast text starts with the letter of the book it refers to.
        assertEquals("MUpdated successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Kofi, registered (on the server; prefs as registering leaves them), opens Home: Catholic book, not installed. */
    private static Activity home() throws Exception {
        return homeController().get();
    }

    private static ActivityController<Home> homeController() throws Exception {
        // A new server user each call, so every test has its own user id and likes.
        String id = ask("{type:'registerUser',name:'Kofi',email:'k@x.org',gender:'Male',denomination:'C'}").getString("userID");
        new UserFunctions(RuntimeEnvironment.getApplication()).pref.edit().putBoolean(StaticVariables.HASREGISTERED, true)
                .putString(StaticVariables.USER_ID, id).putString(StaticVariables.USERNAME, "Kofi").putString(StaticVariables.HYMNTYPE, "C")
                .putString(StaticVariables.GCM, "id").putBoolean(StaticVariables.FACEBOODIALOG, true).commit();
        // setup runs create, start and resume, so Home is on screen when returned.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        Host.idle();
        return home;
    }

    private static void install(Activity home) {
        // The button's text names the chosen book, here Catholic.
        tap(home, "Install Catholic Hymn");
        // Installed once any "Hymn N" row shows.
        Host.waitFor(() -> !seen(home, "Hymn \\d+").isEmpty());
    }

    private static Activity open(Activity list, String row) throws Exception {
        tap(list, row);
        // The screen the tap started, or null if it started none.
        return Host.startNext();
    }

    private static void back(Activity from, Activity to) {
        from.onBackPressed();
        // Gives the result to the lower screen as onActivityResult would, with the closed screen's
        // intent as the request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle();
    }

    private static void like(Activity lyrics) {
        shadowOf(lyrics).clickMenuItem(R.id.action_like);
        // The like is sent in the background; the wait ends when Lyrics clears its sending flag.
        Host.waitFor(() -> !((Lyrics) lyrics).sending);
    }

    private static int likeIcon(Activity lyrics) {
        Toolbar bar = lyrics.findViewById(R.id.tool_bar);
        // getCreatedFromResId gives the drawable resource the menu icon was loaded from.
        return shadowOf(bar.getMenu().findItem(R.id.action_like).getIcon()).getCreatedFromResId();
    }

    private static String likes(Activity activity, String beside) {
        return ((TextView) beside(activity, beside, R.id.tvLike)).getText().toString();
    }

    private static View beside(Activity activity, String text, int id) {
        View view = Host.find(root(activity), text);
        // Climbs from the view with that text until an ancestor holds the id, so the view returned
        // is the one in the same row.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static JSONObject ask(String request) throws Exception {
        return call("contactServer", "request", request);
    }

    private static JSONObject call(String operation, String... namesAndValues) throws Exception {
        SoapObject call = new SoapObject("http://beans.chb.example/", operation);
        // The arguments alternate name and value; each pair becomes one string property of the
        // SOAP call.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            PropertyInfo property = new PropertyInfo();
            property.setName(namesAndValues[i]);
            property.setValue(namesAndValues[i + 1]);
            property.setType(String.class);
            call.addProperty(property);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(call);
        // The SOAP action is the service path followed by the operation name.
        new HttpTransportSE(StaticVariables.URL).call("http://beans.chb.example/ChbWS/" + operation, envelope);
        // The reply's first property is JSON text.
        return new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
    }
}
