/*
 * Tests choosing services, both after registering and from Settings, and the ServiceList screen
 * that lists a service's messages. home() registers, ticks services and keeps the Home that opens.
 * servicesTab reads titles off Home's second tab. open taps a row with raw touch events and
 * returns the ServiceList that starts, settle polls until the message count stops changing, and
 * pull ends a bottom refresh by calling the layout's private listener through reflection. The
 * message tests set ServiceList.counter to 1 first, since it is static.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing services, and the Services tab with each service's messages. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The Home kept by home(), read by servicesTab and open.
     */
    private ActivityController<Home> home;

    @Test
    public void servicesChosenAfterRegisterAreTheOnesOnTheServicesTab() throws Exception {
        home("Abena", "Sunday Worship", "Youth Fellowship");
        // Titles appear in the order the services were ticked.
        assertEquals("Sunday Worship, Youth Fellowship", servicesTab(home));
    }

    @Test
    public void servicesChangedInSettingsReplaceTheEarlierChoice() throws Exception {
        home("Akua", "Sunday Worship", "Youth Fellowship");
        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        home.pause().stop();
        Activity settings = Host.startNext();
        Host.tap(Host.find(settings.getWindow().getDecorView(), "Services"));
        // Sunday Worship was already ticked, so tapping it again unticks it: the result is Youth
        // Fellowship and Prayer Meeting.
        assertTrue(choose(Host.startNext(), "Sunday Worship", "Prayer Meeting").isFinishing());
        // Choosing from Settings must not start a second Home.
        assertNull("no second Home", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        settings.finish();
        // A new Home is built so it shows the services now stored.
        assertEquals("Youth Fellowship, Prayer Meeting", servicesTab(Robolectric.buildActivity(Home.class).setup()));
    }

    @Test
    public void aServiceOpensWithAllItsMessagesFromTheFirst() throws Exception {
        ServiceList.counter = 1;
        home("Kojo", "Sunday Worship");
        Activity list = open("Sunday Worship");
        String shown = Host.screen(list.findViewById(R.id.recyclerView));
        // The list's first entry is "Service time".
        assertTrue(shown, shown.startsWith("Service time\n"));
        assertEquals(5, messages(list));
    }

    @Test
    public void messagesAreListedOnceAfterPullingForMoreAndOpeningAgain() throws Exception {
        ServiceList.counter = 1;
        home("Efua", "Youth Fellowship");
        Activity list = open("Youth Fellowship");
        pull(list);
        int afterPull = settle(list);
        list.finish();
        // After a pull and a reopen the count is still 2, so no message was added twice.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(afterPull, messages(open("Youth Fellowship"))));
    }

    /** A service the server refuses: its stored messages still page on by twenty, and a pull past them ends. */
    @Test
    public void storedMessagesPageOnAndAPullTheServerRefusesEnds() throws Exception {
        ServiceList.counter = 1;
        Host.startServer();
        JSONArray stored = new JSONArray();
        // Ids run "901" for i = 1 to "9030" for i = 30, titles "Notice 1" to "Notice 30".
        for (int i = 1; i <= 30; i++) {
            stored.put(new JSONObject().put("serviceDetailsID", "90" + i).put("title", "Notice " + i).put("type", "text").put("message", "Body"));
        }
        Database db = new Database(RuntimeEnvironment.getApplication()).open();
        db.insertIntoServiceChildren("9", stored);
        db.close();
        Activity list = Host.launch(ServiceList.class, new Intent(RuntimeEnvironment.getApplication(), ServiceList.class)
                .putExtra(StaticVariables.ID, "9").putExtra(StaticVariables.TYPE, "Closed service"));
        // The first page shows 20 of the 30 stored messages.
        Host.waitFor(() -> messages(list) == 20);
        pull(list);
        // One pull shows the other 10 from storage.
        assertEquals(30, messages(list));
        pull(list); // asks the server for more, which refuses
    }

    /**
     * A pull, to its end. A pull ends in the layout's listener when its animation has played;
     * Robolectric draws no frames, so the listener is called here as the layout would call it.
     */
    private static void pull(Activity list) throws Exception {
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) list.findViewById(R.id.swipyrefreshlayout);
        // The refresh listener is private, so it is read through reflection.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait below sees the pull end when the listener sets it
        // back to false.
        swipy.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipy)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        Host.waitFor(() -> !swipy.isRefreshing());
    }

    /** Registers, ticks the given services, taps Done and keeps the Home that opens. */
    private void home(String name, String... follow) throws Exception {
        // Registers with hymns, so Home has three tabs.
        choose(Host.register(name, true), follow);
        home = Robolectric.buildActivity(Home.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static Activity choose(Activity select, String... services) {
        // The services list has loaded once its adapter is set.
        Host.waitFor(() -> ((SelectService) select).recyclerView.getAdapter() != null);
        View root = select.getWindow().getDecorView();
        for (String service : services) {
            // Ticks the check box in that service's row, not the title itself.
            Host.tap(row(Host.find(root, service)).findViewById(R.id.cbSelect));
        }
        Host.tap(Host.find(root, "Done"));
        Host.waitFor(select::isFinishing);
        return select;
    }

    /** The titles on the Services tab (the second of three): every other line after the toolbar's. */
    private static String servicesTab(ActivityController<Home> home) {
        ((TabLayout) home.get().findViewById(R.id.materialup_tabs)).getTabAt(1).select();
        Host.idle();
        // Lines in parentheses are removed before splitting. Titles are then taken from odd
        // indices: for lines "Church Handbook", "Sunday Worship", X, "Youth Fellowship", indices 1
        // and 3 give the titles.
        String[] lines = Host.screen(home.get().getWindow().getDecorView()).replaceAll("\\(.*\\)\n", "").split("\n");
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i < lines.length; i += 2) {
            titles.append(i > 1 ? ", " : "").append(lines[i]);
        }
        return titles.toString();
    }

    /** A tap (touch down and up) on the service's row on the Services tab; returns its messages screen. */
    private Activity open(String service) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second since the last tap: not a double tap
        servicesTab(home);
        View row = row(Host.find(home.get().getWindow().getDecorView(), service));
        // The row's centre, in its list's coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        Host.idle();
        Activity list = Host.startNext();
        // The messages screen is titled with the service's name.
        assertEquals(service, list.getTitle().toString());
        settle(list);
        return list;
    }

    /** Waits until the list shows messages and has stopped changing (the server's reply is in). */
    private static int settle(Activity list) throws InterruptedException {
        Host.waitFor(() -> messages(list) > 0);
        // Idles and sleeps 500 ms between reads until two reads agree: counts 2, 5, 5 end at 5.
        for (int n = -1; n != messages(list); Host.idle()) {
            n = messages(list);
            Thread.sleep(500);
        }
        return messages(list);
    }

    private static int messages(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        // 0 until an adapter is set.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(View v) {
        // Climbs to the view that is the list's direct child, the whole row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
