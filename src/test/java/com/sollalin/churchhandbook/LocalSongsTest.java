/*
 * Runs the local songs feature end to end: a registered user adds a song on the add screen, then
 * the test reads it back from the Local songs list, the song screen, the local Database and the
 * stub server. The second test saves a song on the server directly and checks that syncing the
 * Local songs list fetches it. server sends one contactServer SOAP request carrying this device's
 * user id and a version. serverSong searches the server's song list for a title.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local songs — add one, list it, read it, comment, like, share, bookmark; sync on a new device. */
@RunWith(RobolectricTestRunner.class)
public class LocalSongsTest {

    /**
     * The application context that UserFunctions and Database read preferences and tables through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aSongAddedIsListedReadCommentedLikedSharedAndBookmarked() throws Exception {
        // Registers without hymns, so the test needs no hymn book installed.
        Host.register("Cantor", false);
        Activity settings = Host.launch(Settings.class, null);
        Host.tap(Host.find(settings.getWindow().getDecorView(), "Local songs"));
        Activity songs = Host.startNext();
        // The floating button opens the add screen, taken by startNext below.
        Host.tap(songs.findViewById(R.id.fab_button));

        Activity add = Host.startNext();
        View form = add.getWindow().getDecorView();
        // nanoTime keeps the title unique on the stub server, which is shared by all tests in the
        // JVM.
        String title = "Harvest song " + System.nanoTime();
        ((EditText) Host.find(form, "Song title")).setText(title);
        ((EditText) Host.find(form, "Stanza")).setText("We plough the fields");
        // The add screen's button adds a second stanza field, so index 1 of the "Stanza" fields
        // below is the new one.
        Host.tap(add.findViewById(R.id.fab_button));
        ((EditText) Host.findAll(form, "Stanza").get(1)).setText("All good gifts around us");
        shadowOf(add).clickMenuItem(R.id.action_done);
        // Polls for the toast, since saving ends after the menu click returns.
        Host.waitFor(() -> "Song saved".equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, Local songs lists it; a tap opens it.
        View list = Host.launch(LocalSongs.class, null).getWindow().getDecorView();
        Host.waitFor(() -> Host.find(list, title) != null);
        Host.tap(Host.find(list, title));
        Activity song = Host.startNext();
        View page = song.getWindow().getDecorView();
        String shown = Host.screen(page);
        assertTrue(shown, shown.contains("We plough the fields") && shown.contains("All good gifts around us"));
        // The "number" extra is the song's id, which keys its like preference and its bookmark
        // row.
        String id = song.getIntent().getStringExtra("number");

        ((EditText) Host.find(page, "Write a comment")).setText("Sung it at harvest");
        Host.tap(song.findViewById(R.id.ivSend));
        // The cleared field shows the comment was sent.
        Host.waitFor(() -> Host.find(page, "Write a comment") != null
                && ((EditText) Host.find(page, "Write a comment")).getText().length() == 0);

        shadowOf(song).clickMenuItem(R.id.action_like);
        // The like is kept as a preference keyed by the song id, LOCALSONGS and LIKE, holding the
        // icon's drawable id.
        Host.waitFor(() -> new UserFunctions(app).getPref(id + StaticVariables.LOCALSONGS + StaticVariables.LIKE, 0) == R.drawable.likedicon);

        shadowOf(song).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Stanza 1\n\nWe plough the fields") && text.contains("Stanza 2\n\nAll good gifts around us"));

        shadowOf(song).clickMenuItem(R.id.action_bookmark);
        Database db = new Database(app).open();
        Cursor marks = db.getBookMark_local();
        // The bookmark lands in the local table, with the song's id as its server id.
        assertEquals(1, marks.getCount());
        marks.moveToFirst();
        assertEquals(id, marks.getString(marks.getColumnIndex(Database.SERVER_ID)));
        db.close();

        // The server keeps the song, its view, comment and like.
        JSONObject kept = serverSong(title);
        assertEquals(1, kept.getInt("totalLikes"));
        // At least one, since opening the song sent a view.
        assertTrue(kept.getInt("views") >= 1);
        assertEquals("Sung it at harvest", kept.getJSONArray("comments").getJSONObject(0).getString("comment"));
    }

    @Test
    public void syncOnANewDeviceListsTheSongsOthersAdded() throws Exception {
        Host.register("Newcomer", false);
        String title = "Thanksgiving song " + System.nanoTime();
        JSONObject song = new JSONObject().put("title", title)
                .put("songLyrics", new JSONArray().put(new JSONObject().put("lyrics", "Come, ye thankful people, come")));
        // Saved straight on the server rather than through this device's screens, so only the sync
        // can bring it into the list.
        JSONObject saved = server(new JSONObject().put("type", "saveLocalSong").put("localSong", song));
        assertEquals(saved.toString(), 1, saved.getInt("status"));

        View list = Host.launch(LocalSongs.class, null).getWindow().getDecorView();
        Host.tap(Host.find(list, "Sync local songs"));
        Host.waitFor(() -> Host.find(list, title) != null);
        // The list shows the song's lyric line as well as its title.
        assertNotNull(Host.find(list, "Come, ye thankful people, come"));
    }

    /** The song as the server lists it to any device. */
    private JSONObject serverSong(String title) throws Exception {
        // Asked from update id 0, so the reply's list includes the song saved by this test.
        JSONArray all = server(new JSONObject().put("type", "getLocalSongs").put("localSongsUpdateID", "0"))
                .getJSONArray("localSongs");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.getJSONObject(i).getString("title"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("the server has no song " + title);
    }

    /** One contactServer request from this device's user, as the app sends it. */
    private JSONObject server(JSONObject request) throws Exception {
        request.put("userID", new UserFunctions(app).getPref(StaticVariables.USER_ID, "")).put("version", "3.4");
        SoapObject soap = new SoapObject("http://beans.chb.example/", "contactServer");
        PropertyInfo p = new PropertyInfo();
        p.setName("request");
        p.setValue(request.toString());
        p.setType(String.class);
        soap.addProperty(p);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soap);
        new HttpTransportSE(StaticVariables.URL).call("http://beans.chb.example/ChbWS/contactServer", envelope);
        return new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
    }
}
