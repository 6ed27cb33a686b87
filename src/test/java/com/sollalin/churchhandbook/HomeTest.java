/*
 * Checks Home's tabs after registering with or without hymns, and which floating buttons each tab
 * shows. Each test registers, confirms SelectService with Done and takes the Home started next.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home's tabs and which of its add/search buttons each tab shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void withHymnsHomeHasSongsServicesAndNotesTabsEachWithItsButtons() throws Exception {
        Home home = home("Esi", true);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.materialup_tabs);
        assertEquals(3, tabs.getTabCount());
        assertTrue(Host.screen(home.getWindow().getDecorView()).contains("Install Catholic Hymn"));
        // The songs tab shows search only, services no button, and notes add; Host.idle lets each
        // tab change settle before the screen is read.
        assertEquals("search", buttons(home));
        tabs.getTabAt(1).select();
        Host.idle();
        assertEquals("", buttons(home));
        tabs.getTabAt(2).select();
        Host.idle();
        assertEquals("add", buttons(home));
    }

    @Test
    public void withoutHymnsHomeHasServicesAndNotesTabsEachWithItsButtons() throws Exception {
        Home home = home("Yaw", false);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.materialup_tabs);
        // Without hymns there is no songs tab, so services is tab 0 and notes tab 1.
        assertEquals(2, tabs.getTabCount());
        assertEquals("services tab, as Home opens", "", buttons(home));
        tabs.getTabAt(1).select();
        Host.idle();
        assertEquals("add", buttons(home));
        tabs.getTabAt(0).select();
        Host.idle();
        assertEquals("", buttons(home));
    }

    /** The floating buttons a person sees on Home. */
    private static String buttons(Home home) {
        String screen = Host.screen(home.getWindow().getDecorView());
        // Yields search, add, both as "search add", or an empty string; trim drops the space left
        // when only search is shown.
        return ((screen.contains("(Search)\n") ? "search " : "") + (screen.contains("(Add)\n") ? "add" : "")).trim();
    }

    /** Registers, taps Done on SelectService and returns the Home that opens. */
    private static Home home(String name, boolean hymns) throws Exception {
        Activity select = Host.register(name, hymns);
        Host.tap(Host.find(select.getWindow().getDecorView(), "Done"));
        // Waiting for SelectService to finish ensures Home has been started before it is fetched.
        Host.waitFor(select::isFinishing);
        return (Home) Host.startNext();
    }
}
