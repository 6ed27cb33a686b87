/*
 * Checks, against real SQLite under Robolectric, the storage rules for hymn stanzas, service
 * messages, content pushes and survey answers. Each test opens its own helper or Database on the
 * application context and inserts rows. It reads them back through the column helper, which walks
 * and closes the cursor.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The storage rules the app's screens rest on (Database, DataBaseHelper). */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** StaticVariables.URL is read once a JVM; these rules load StaticVariables, so the stub's address must be set first. */
    @Before
    public void setServerAddressFirst() throws Exception {
        Host.startServer();
    }

    /** Adding a hymn keeps one row a stanza; the Songs search finds it by number prefix or words. */
    @Test
    public void hymnStanzasAreKeptOnceAndFoundByNumberPrefixOrWords() throws Exception {
        DataBaseHelper hymns = new DataBaseHelper(app, "HymnBook", 3);
        hymns.createDataBase();
        hymns.openDataBase();
        // Hymn 1 of book T gets stanza 1 twice, and the second text replaces the first, as the
        // getLyrics check shows. The M row shares number 1 to prove that searches stay within one
        // book.
        hymns.insertIntoLyrics(1, "T", 1, "Abide with me");
        hymns.insertIntoLyrics(1, "T", 1, "Abide with me, fast falls the eventide");
        hymns.insertIntoLyrics(1, "T", 2, "Swift to its close ebbs out life's little day");
        hymns.insertIntoLyrics(1, "M", 1, "Another book's first hymn");
        hymns.insertIntoLyrics(10, "T", 1, "Holy, holy, holy");
        hymns.insertIntoLyrics(21, "T", 1, "Rock of ages, cleft for me");

        assertEquals(Arrays.asList("Abide with me, fast falls the eventide", "Swift to its close ebbs out life's little day"),
                column(hymns.getLyrics("1", "T"), "lyrics"));
        // A number search matches by prefix: 1 finds hymns 1 and 10 but not 21, and one row comes
        // back per hymn.
        assertEquals(Arrays.asList("1", "10"), column(hymns.like("1", "T"), "hymnnumber"));
        // The number column reads 2 for hymn 1 and 1 for hymn 10, equal to their stanza counts
        // here.
        assertEquals(Arrays.asList("2", "1"), column(hymns.like("1", "T"), "number"));
        // Word searches ignore case: rock finds Rock of ages.
        assertEquals(Arrays.asList("21"), column(hymns.like("rock", "T"), "hymnnumber"));
        assertEquals(Arrays.asList("1"), column(hymns.like("book", "M"), "hymnnumber"));
        hymns.close();
    }

    /** A service's messages are kept once each and read a page at a time from the first. */
    @Test
    public void serviceMessagesAreKeptOnceAndPagedFromTheFirst() throws Exception {
        JSONArray messages = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            messages.put(new JSONObject().put("serviceDetailsID", "10" + i).put("title", "Message " + i)
                    .put("type", "text").put("message", "Body " + i));
        }
        Database db = new Database(app).open();
        // The same three messages are inserted twice; ids 101 to 103 are still counted once.
        db.insertIntoServiceChildren("1", messages);
        db.insertIntoServiceChildren("1", messages);
        db.insertIntoServiceChildren("2", new JSONArray().put(new JSONObject().put("serviceDetailsID", "201")
                .put("title", "Other").put("type", "text").put("message", "Other")));

        assertEquals(3, db.getTotalChildren("1"));
        // getAllChildren takes a page size and an offset: size 2 from offset 0 gives messages 1
        // and 2, and from offset 2 gives message 3.
        assertEquals(Arrays.asList("Message 1", "Message 2"), column(db.getAllChildren("1", 2, 0), "title"));
        assertEquals(Arrays.asList("Message 3"), column(db.getAllChildren("1", 2, 2), "title"));
        db.close();
    }

    /** An updateContent push delivered again does not store the content twice, nor bring back a reviewed one. */
    @Test
    public void aRepeatedContentPushIsKeptOnce() throws Exception {
        Database db = new Database(app).open();
        // Server id 5 of type H is pushed twice but leaves one pending row.
        db.insertUpdate("5", "{\"hymnNumber\":\"7\"}", "ChbWS", "H");
        db.insertUpdate("5", "{\"hymnNumber\":\"7\"}", "ChbWS", "H");
        Cursor pending = db.getAllRecentUpdate();
        assertEquals(1, pending.getCount());
        pending.moveToFirst();

        // Deleting the pending row does not forget the id: a third push of id 5 adds nothing, and
        // the reviewed list for H now holds it.
        db.deleteRecentUpdate(pending.getLong(pending.getColumnIndex(Database.ID)));
        db.insertUpdate("5", "{\"hymnNumber\":\"7\"}", "ChbWS", "H");
        assertEquals(0, db.getAllRecentUpdate().getCount());
        assertEquals(Arrays.asList("5"), column(db.getAllReviewed("H"), Database.SERVER_ID));
        db.close();
    }

    /** Survey answers go out with their question's type and survey, once; an edited answer goes out again. */
    @Test
    public void answersAreSentOnceAndAgainAfterAnEdit() throws Exception {
        Database db = new Database(app).open();
        db.insertIntoSurvey("9", "Survey");
        db.insertQuestions("9", new JSONArray()
                .put(new JSONObject().put("id", "91").put("TYPE", "1").put("question", "Why?"))
                .put(new JSONObject().put("id", "92").put("TYPE", "2").put("question", "Which?")));
        db.insertAnswerForText(answer("91", "Because"), false);
        db.insertAnswerForText(answer("92", "[{\"optionID\":\"921\"}]"), false);

        // Each check queries again because column closes the cursor it is given. Unsent answers
        // carry their question's TYPE and their survey's id.
        Cursor unsent = db.getUnsyncedAnswers();
        assertEquals(Arrays.asList("91", "92"), column(unsent, "questionId"));
        assertEquals(Arrays.asList("1", "2"), column(db.getUnsyncedAnswers(), "questionType"));
        assertEquals(Arrays.asList("9", "9"), column(db.getUnsyncedAnswers(), "serveyID"));

        // After updateAllAnswers marks them sent, no answer is returned.
        db.updateAllAnswers();
        assertEquals(0, db.getUnsyncedAnswers().getCount());

        // A second answer to question 91, given with true, replaces the first rather than adding a
        // row, and is unsent again.
        db.insertAnswerForText(answer("91", "Because I was asked"), true);
        assertEquals(Arrays.asList("Because I was asked"), column(db.getUnsyncedAnswers(), "answerText"));
        assertEquals(1, db.getAnswer("91").getCount());
        db.close();
    }

    private static Answers answer(String questionId, String text) {
        Answers a = new Answers();
        a.setQuestionID(questionId);
        a.setAnswer(text);
        return a;
    }

    /**
     * Collects one column of every row as strings, from the first row on, then closes the cursor.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            values.add(c.getString(c.getColumnIndex(name)));
        }
        c.close();
        return values;
    }
}
