package com.sollalin.churchhandbook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void registerOpensSelectServiceWithTheServersServices() throws Exception {
        Activity select = Host.register("Ama", true);
        assertTrue(select instanceof SelectService);
        UserFunctions functions = new UserFunctions(select);
        assertTrue(functions.getPref(StaticVariables.HASREGISTERED, false));
        assertEquals("C", functions.getPref(StaticVariables.HYMNTYPE, ""));
        Host.waitFor(() -> ((SelectService) select).recyclerView.getAdapter() != null);
        System.out.println(Host.screen(select.getWindow().getDecorView()));
    }
}
