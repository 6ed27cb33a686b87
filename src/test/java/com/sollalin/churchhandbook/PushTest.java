/*
 * Tests push registration, the two push types ("updateContent" and "notification") and the sending
 * of survey answers. A test registers a user, then hands GCMIntentService intents shaped like push
 * deliveries through push(). It then polls with Host.waitFor until the database, preferences or
 * notification manager show the result. hymnOnServer first posts a hymn over SOAP, so an
 * updateContent push has content to fetch. Some tests put a PausedExecutorService behind AsyncTask
 * so background work waits until the test runs it.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, the two kinds of push, and sending survey answers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application context used for services, preferences, the database and the notification
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Home.doReg, GCMIntentService.onRegistered, the "gcm" broadcast, MyReceiver's addGcm, pref deviceID. */
    @Test
    public void homeRegistersForPushAndKeepsTheIdTheServerTook() throws Exception {
        Activity select = Host.register("Pusher", false);
        Host.tap(Host.find(select.getWindow().getDecorView(), "Done"));
        Host.waitFor(select::isFinishing);
        // Once the selection screen finishes, the next activity started must be Home.
        assertTrue(Host.startNext() instanceof Home);
        // Runs the services Home started, where push registration takes place.
        Host.runStartedServices();
        // Registration is done when GCMRegistrar holds a non-empty id.
        Host.waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
        String regId = GCMRegistrar.getRegistrationId(app);
        // Passes once the id stored under StaticVariables.GCM is that same id.
        Host.waitFor(() -> regId.equals(pref(StaticVariables.GCM)));
    }

    /**
     * A push of type updateContent fetches the content (retrieveContent) into recent_update;
     * only with Notifications ticked does a notification tell of it, and it opens Home.
     */
    @Test
    public void updateContentPushKeepsTheServersHymn() throws Exception {
        Host.register("Reviewer", false);
        // The server's contentID for the posted hymn becomes the push's contentID, so the fetch
        // finds it.
        String contentId = hymnOnServer("7070", "Praise him, all creatures here below");
        push("type", "updateContent", "contentID", contentId);
        Database db = new Database(app).open();
        // The fetch happens in the background, so the test polls until a row arrives.
        Host.waitFor(() -> db.getAllRecentUpdate().getCount() > 0);
        Cursor c = db.getAllRecentUpdate();
        c.moveToFirst();
        // The stored row keeps the server's id, type "H" as sent in requestType, and "ChbWS" as
        // reviewer.
        assertEquals(contentId, c.getString(c.getColumnIndex(Database.SERVER_ID)));
        assertEquals("H", c.getString(c.getColumnIndex(Database.CONTENT_TYPE)));
        assertEquals("ChbWS", c.getString(c.getColumnIndex(Database.REVEIWBY)));
        assertTrue(c.getString(c.getColumnIndex(Database.JSONSTRING)).contains("Praise him, all creatures here below"));
        db.close();

        // Only this second push is sent with Notifications ticked.
        new UserFunctions(app).setPref(StaticVariables.NOTIFICATION, true);
        push("type", "updateContent", "contentID", contentId);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(nm).size() > 0);
        // The pushes are fetched one after the other: the first, unticked, gave none.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hymn update reviewed", shadowOf(n).getContentTitle().toString());
        // Tapping the notification opens Home.
        assertEquals(Home.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** An update pushed before registering has no user to fetch it for: it is dropped, and the service does not fail. */
    @Test
    public void updateContentPushBeforeRegisteringIsDropped() throws Exception {
        // The server is up, but nobody has registered, so there is no user to fetch for.
        Host.startServer();
        PausedExecutorService fetching = new PausedExecutorService();
        // Background tasks now wait in fetching until runAll, so the test can see the fetch queued
        // and then run it.
        ShadowPausedAsyncTask.overrideExecutor(fetching);
        push("type", "updateContent", "contentID", "1");
        // The service has queued the fetch.
        Host.waitFor(fetching::hasQueuedTasks);
        fetching.runAll(); // the fetch's failure stays in its task
        Database db = new Database(app).open();
        // The dropped push leaves recent_update empty.
        assertEquals(0, db.getAllRecentUpdate().getCount());
        db.close();
    }

    /** A second survey's notification opens the second survey. */
    @Test
    public void aLaterSurveysNotificationOpensThatSurvey() throws Exception {
        Host.register("Twice", false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "notification", "id", "1", "title", "Sunday service feedback");
        Host.waitFor(() -> shadowOf(nm).size() > 0);
        push("type", "notification", "id", "2", "title", "Youth camp");
        // Waits until the first listed notification carries the second survey's title.
        Host.waitFor(() -> "Youth camp".equals(String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText())));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's saved intent is launched as a tap would launch it, and must show the
        // second survey's question.
        Activity survey = Host.launch(SurveyMain.class, shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(Host.screen(survey.getWindow().getDecorView()).contains("What should the youth camp offer?"));
    }

    /** A survey push, notification, the four question types with Prev/Next, then sendAnswers and DisplayDialog. */
    @Test
    public void surveyPushIsAnsweredAndTheAnswersReachTheServer() throws Exception {
        Host.register("Surveyed", false);
        push("type", "notification", "id", "1", "title", "Sunday service feedback");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(nm).size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The content text carries the push's title extra.
        assertEquals("Sunday service feedback", shadowOf(n).getContentText().toString());

        // The person taps the notification.
        Activity survey = Host.launch(SurveyMain.class, shadowOf(n.contentIntent).getSavedIntent());
        // The survey's questions are all shown in this one screen, which Prev and Next change.
        View root = survey.getWindow().getDecorView();
        assertTrue(Host.screen(root).contains("What did you enjoy most about today's service?"));
        ((EditText) Host.find(root, "Your answer")).setText("The choir");
        // First question is free text, second a single choice, third a drop-down, fourth check
        // boxes.
        Host.tap(Host.find(root, "Next"));

        assertTrue(Host.screen(root).contains("How often do you attend Sunday worship?"));
        Host.tap(Host.find(root, "Once or twice a month"));
        Host.tap(Host.find(root, "Next"));

        assertTrue(Host.screen(root).contains("Which service time suits you best?"));
        ((Spinner) survey.findViewById(R.id.spSpin)).setSelection(2);
        // Lets the Spinner report its new selection before Next reads the answer.
        Host.idle();
        Host.tap(Host.find(root, "Next"));

        String checkboxes = Host.screen(root);
        // An unticked box shows as "[ ] " before its label and a ticked one as "[x] ".
        assertTrue(checkboxes, checkboxes.contains("Which ministries would you like to join?") && checkboxes.contains("[ ] Choir"));
        Host.tap(Host.find(root, "Choir"));
        Host.tap(Host.find(root, "Outreach"));
        // Back and forth: each question shows the answer already given.
        Host.tap(Host.find(root, "Prev"));
        // The selection at index 2 reads "11:00 am" and is stored below as optionID 33.
        assertEquals("11:00 am", ((Spinner) survey.findViewById(R.id.spSpin)).getSelectedItem());
        Host.tap(Host.find(root, "Next"));
        String last = Host.screen(root);
        // Both ticks survive going back and forward, and the box left alone stays unticked.
        assertTrue(last, last.contains("[x] Choir") && last.contains("[ ] Sunday school") && last.contains("[x] Outreach"));
        // The last answer sends them all, with a progress dialog. The system has DisplayDialog up while the
        // answers are on their way (here a local server could answer first), so the send waits for it.
        PausedExecutorService sending = new PausedExecutorService();
        // The send's background work waits in sending, so DisplayDialog is up before it runs.
        ShadowPausedAsyncTask.overrideExecutor(sending);
        Host.tap(Host.find(root, "Next"));
        // The progress screen must be the next activity started.
        Activity progress = Host.startNext();
        assertTrue(progress instanceof DisplayDialog);
        // Now the answers go, and the test waits for the finished message in the dialog.
        sending.runAll();
        Host.waitFor(() -> Host.dialog() != null
                && Host.screen(Host.dialog().getWindow().getDecorView()).contains("Data syncing finished with no errors"));

        Database db = new Database(app).open();
        // Every answer is marked as synced.
        assertEquals(0, db.getUnsyncedAnswers().getCount());
        assertEquals("The choir", answer(db, "1"));
        // Choice answers are stored as JSON arrays of option ids; two ticked boxes give two
        // entries, in the order ticked.
        assertEquals("[{\"optionID\":\"22\"}]", answer(db, "2"));
        assertEquals("[{\"optionID\":\"33\"}]", answer(db, "3"));
        assertEquals("[{\"optionID\":\"41\"},{\"optionID\":\"44\"}]", answer(db, "4"));
        db.close();
    }

    /**
     * Reads a stored preference, with "" when it is absent.
     */
    private String pref(String key) {
        return new UserFunctions(app).getPref(key, "");
    }

    private static String answer(Database db, String questionId) {
        Cursor c = db.getAnswer(questionId);
        // Exactly one row per question, so going back and forth replaced answers and did not add
        // duplicates.
        assertEquals("answers stored for question " + questionId, 1, c.getCount());
        c.moveToFirst();
        return c.getString(c.getColumnIndex("answerText"));
    }

    /** A push as the push service delivers it: the message's extras, started on GCMIntentService. */
    private void push(String... extras) throws Exception {
        // The intent the push service uses for a message, aimed at the app's GCMIntentService.
        Intent intent = new Intent(GCMBaseIntentService.ACTION_MESSAGE).setClass(app, GCMIntentService.class);
        // Extras come as key, value pairs: ("type", "updateContent", "contentID", "7") puts two
        // extras. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.startService(intent);
        // Robolectric only records startService, so the started service is run here.
        Host.runStartedServices();
    }

    /** The hymn a person sends with AddHymn (operation updateContent); returns the server's contentID. */
    private String hymnOnServer(String number, String lyrics) throws Exception {
        // The hymn as AddHymn would send it: number, denomination "C", type "H" and one stanza
        // with the given lyrics.
        JSONObject data = new JSONObject().put("hymnNumber", number).put("denomination", "C").put("requestType", "H")
                .put("stanzers", new org.json.JSONArray().put(new JSONObject().put("stanzer_num", 1).put("lyrics", lyrics)));
        SoapObject request = new SoapObject("http://beans.chb.example/", "updateContent");
        // userID is the stored user id as an int, so a user must be registered first; with no id
        // stored, parseInt throws on "".
        request.addProperty(property("userID", Integer.parseInt(pref(StaticVariables.USER_ID))));
        request.addProperty(property("dataString", data.toString()));
        request.addProperty(property("requestType", "H"));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The SOAP action is the namespace followed by the service path and the operation name.
        new HttpTransportSE(StaticVariables.URL).call("http://beans.chb.example/ChbWS/updateContent", envelope);
        // The reply is a JSON string in the body's first property, and status 1 means the server
        // took the hymn.
        JSONObject reply = new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply.getString("contentID");
    }

    private static PropertyInfo property(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        // The type comes from the value's class, so an Integer goes out as an int and a String as
        // a string. A null value throws NullPointerException.
        p.setType(value.getClass());
        return p;
    }
}
