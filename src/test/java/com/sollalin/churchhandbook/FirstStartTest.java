/*
 * Drives the app from its first launch through the onboarding slides to the register page and on
 * to service selection, using the Host helpers and a stub server. Registration is checked three
 * ways: field-by-field validation, what it keeps in preferences, and finishing even when its page
 * is destroyed before the reply comes.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start (database copy, slides) and registering. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartCopiesTheHymnDatabaseAndShowsTheSlidesThenTheRegisterPage() throws Exception {
        Host.startServer();
        // Home, with no one registered, hands over to MainActivity; the test then waits until the
        // copied hymn database's creed table has its three rows.
        Host.launch(Home.class, null);
        Activity main = Host.startNext();
        assertTrue(main instanceof MainActivity);
        Host.waitFor(() -> creeds(main) == 3);
        View root = main.getWindow().getDecorView();
        // Each slide title must be on screen before Next moves on; after four taps the register
        // fields are shown.
        for (String slide : new String[] {"Carols and hymns", "Add and edit hymns", "Keep notes", "Update hymn books"}) {
            assertTrue(slide, Host.screen(root).contains(slide));
            Host.tap(Host.find(root, "Next"));
        }
        assertTrue(Host.screen(root).contains("[Name]\n[Email]\n[Denomination]"));
    }

    @Test
    public void registerAsksForEachMissingFieldAndSendsNothingUntilAllAreGiven() throws Exception {
        Activity main = registerPage().get();
        View root = main.getWindow().getDecorView();
        // Two views read Register; the second one is tapped.
        View register = Host.findAll(root, "Register").get(1);
        Host.tap(register);
        // Each tap reports only the first missing item, in order: name, email, gender, then hymn
        // type, the last two as toasts.
        assertEquals("Enter your username", ((EditText) Host.find(root, "Name")).getError().toString());
        ((EditText) Host.find(root, "Name")).setText("  Kwame ");
        Host.tap(register);
        assertEquals("Enter your email", ((EditText) Host.find(root, "Email")).getError().toString());
        ((EditText) Host.find(root, "Email")).setText("kwame@example.org");
        ((EditText) Host.find(root, "Denomination")).setText("Methodist");
        Host.tap(register);
        assertEquals("Select your gender", ShadowToast.getTextOfLatestToast());
        Host.tap(Host.find(root, "Female"));
        Host.tap(register);
        assertEquals("Select your hymn type", ShadowToast.getTextOfLatestToast());
        // With a field still missing, the page stays open and nothing is marked registered.
        assertFalse(main.isFinishing());
        assertFalse(new UserFunctions(main).getPref(StaticVariables.HASREGISTERED, false));
    }

    @Test
    public void registerKeepsTheUserAndOpensTheServicesToChooseFrom() throws Exception {
        // Registering with hymns keeps the registered flag, a non-empty user id, the name and hymn
        // type C. It then opens SelectService listing the stub server's services, the first with
        // an unticked box.
        Activity select = Host.register("Ama", true);
        assertTrue(select instanceof SelectService);
        UserFunctions prefs = new UserFunctions(select);
        assertTrue(prefs.getPref(StaticVariables.HASREGISTERED, false));
        assertFalse(prefs.getPref(StaticVariables.USER_ID, "").isEmpty());
        assertEquals("Ama", prefs.getPref(StaticVariables.USERNAME, ""));
        assertEquals("C", prefs.getPref(StaticVariables.HYMNTYPE, ""));
        assertTrue(Host.screen(select.getWindow().getDecorView()).contains("Sunday Worship\n"
                + "Times, readings and news for the main Sunday service.\n[ ]\nYouth Fellowship"));
    }

    /** The page is left (its screen closed) while the server answers: the person is registered all the same. */
    @Test
    public void registerGoesOnWhenThePageIsLeftBeforeTheServerAnswers() throws Exception {
        ActivityController<MainActivity> page = registerPage();
        View root = page.get().getWindow().getDecorView();
        Host.fillIn(root, "Yaw", false);
        // The paused executor holds the register request until runAll, so the page is destroyed
        // first; the flag is still set afterwards and SelectService is still started.
        PausedExecutorService sending = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sending);
        Host.tap(Host.findAll(root, "Register").get(1));
        page.pause().stop().destroy();
        sending.runAll();
        Host.waitFor(() -> new UserFunctions(page.get()).getPref(StaticVariables.HASREGISTERED, false));
        assertTrue(Host.startNext() instanceof SelectService);
    }

    private static ActivityController<MainActivity> registerPage() throws Exception {
        Host.startServer();
        Host.launch(Home.class, null);
        // The MainActivity that Home asked for is built from the very intent Home started, then
        // tapped past the four slides.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        for (int i = 0; i < 4; i++) {
            Host.tap(Host.find(main.get().getWindow().getDecorView(), "Next"));
        }
        return main;
    }

    /** The creeds in the copied hymn database, 0 while it is not there yet. */
    private static int creeds(Activity a) {
        // Opened read-only and closed by try-with-resources; a missing file or table throws, and
        // returning 0 keeps waitFor polling.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("HymnBook.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, "creed");
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
