package com.sollalin.churchhandbook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a prebuilt SQLite file shipped in assets as DB_NAME. The schema comes from that file, so
 * every query here assumes the songs, canticles, creed, regions and towns tables already exist in
 * it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private final Context myContext;
    private static String DB_PATH;
    public static final int DATABASE_VERSION = 3;
    public static String DB_NAME = "HymnBook.sqlite";
    // //////////////////////////////////////////////////////////////////////////////////////////
    // table name constants
    private static final String TABLE_SONGS = "songs";
    private static String CANTICLES = "canticles";
    private static final String TABLE_CREED = "creed";
    private static final String TABLE_NOTES = "notes";
    public static final String DATABASE_NAME = "HymnBook";

    // common column name across tables
    public static final String ID = "_id";
    public static final String DATE = "date";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String NAME = "name";
    public static final String VERSE = "verse";
    public static final String HYMN_NUMBER = "hymnnumber";
    public static final String STANZA_NUMBER = "stanzanumber";
    public static final String DENOMINATION = "denomination";

    public static final String LYRICS = "lyrics";

    // creed column name
    public static final String CREED = "site";
    public static final String TYPE = "type";

    // canticle column
    public static final String CANTICLE_NUMBER = "cnumber";

    public static final String REGION_TABLE = "regions";
    public static final String TOWN_TABLE = "towns";
    public static final String REGION ="region";
    public static final String TOWN ="town";
    public static final String REGION_ID ="reg_id";

    private static String PACKAGE_NAME;
    private SQLiteDatabase ourDatabase;



    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DataBaseHelper(Context context, String dbname, int version) {

        // The version passed here is what SQLiteOpenHelper compares, not DATABASE_VERSION.
        super(context, dbname, null, version);
        this.myContext = context;
        // DB_PATH is static and set by each constructor call. checkDataBase, copyDataBase and
        // openDataBase all read it, so a helper must be constructed first. It is the folder of the
        // context's database path plus "/", e.g. "/data/data/com.sollalin.churchhandbook/databases/".
        PACKAGE_NAME = myContext.getPackageName();
        DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";

    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void createDataBase() throws IOException {

        // Presence is tested by opening the file read-write. Any SQLiteException, whether the file
        // is missing or unopenable, counts as absent and leads to a fresh copy from assets.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // do nothing - database already exist
        }

        else {
            // By calling this method and empty database will be created into
            // the default system path
            // of your application so we are going to be able to overwrite that
            // database with our database.

            this.getReadableDatabase();

            try {

                // The getReadableDatabase() call above makes the databases directory and an empty
                // file exist, so the FileOutputStream below has a place to write.
                copyDataBase();

            } catch (IOException e) {

                e.printStackTrace();
                // An unchecked Error is thrown, so a caller catching the declared IOException will
                // not catch this failure.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read() returns -1 at end of stream. The copy moves at most 1024 bytes per pass.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Left empty because the tables arrive with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * The schema and data are not touched, so a version change leaves the existing file as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("****************************************");

    }

    public void openDataBase() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // This connection is separate from the one SQLiteOpenHelper manages, and every query
        // method uses it. openDataBase() must run before any of them.
        ourDatabase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // The null check lets close() run even when openDataBase() was never called.
        if (ourDatabase != null)
            ourDatabase.close();

        super.close();

    }

    // /////////////////////////////////////////////////////////////////////

    /*
         This method is used for adding songs to song table. where hymnNo is hymn number,
         stanzano is stanza number, deno is church denomination e.g. mfm,ewa etc and
         lyrics is the song words
         */
    public void insertIntoStanza(int hymnNo, int stanzano, String deno, String lyrics) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(HYMN_NUMBER, hymnNo);
        cv.put(STANZA_NUMBER, stanzano);
        cv.put(DENOMINATION, deno);
        cv.put(LYRICS, lyrics);

        // SQLiteDatabase.insert reports a failure as -1 instead of throwing, so this returns
        // normally even when nothing was stored.
        ourDatabase.insert(TABLE_SONGS, null, cv);
    }

    /*
     This method is for retrieving all the available hymns for a particular denomination
     from the database
     */
    public Cursor getAllHymns(String denomination) throws SQLException {

        // The inner query sorts each hymn's stanzas by stanzanumber descending, then GROUP BY
        // returns one row per hymnnumber. "number" is the stanza count, so a hymn stored with
        // stanzas 1, 2 and 3 gives number = 3. _id and lyrics are taken from one row of that
        // group. denomination uses LIKE, so an ASCII case difference still matches, and % or _ in
        // the argument act as wildcards.
        String q = "SELECT t._id,t.hymnnumber, COUNT(t.stanzanumber) AS number, t.lyrics " +
                " FROM (SELECT * FROM songs WHERE denomination LIKE ?" +
                " ORDER BY stanzanumber DESC)t GROUP BY hymnnumber  ORDER BY hymnnumber ASC";

        Cursor c = ourDatabase.rawQuery(q, new String[]{denomination});
        return c;
    }

/*
This method returns an array of songs that are like the number/word i.e
params
1. hymnnumber/word to match e.g. 1
2. church denomination e.g mfm, ewa etc
 */
    public Cursor like(String s, String denomination) throws SQLException {

        String q = "SELECT t._id,t.hymnnumber, COUNT(t.stanzanumber) AS number, t.lyrics " +
                " FROM (SELECT * FROM songs WHERE denomination LIKE ?" +
                " AND (CAST(hymnnumber AS TEXT)LIKE ? OR lyrics LIKE ?) " +
                "ORDER BY stanzanumber DESC)t GROUP BY hymnnumber ORDER BY hymnnumber ASC";

        // The hymn number is matched as a prefix and the lyrics anywhere. s = "1" matches hymns 1,
        // 10 and 120, plus any hymn whose lyrics contain "1". An empty s matches every hymn of the
        // denomination.
        Cursor c = ourDatabase.rawQuery(q, new String[]{denomination, s + "%", "%" + s + "%"});
        return c;

    }

    /*
        This is also like the above method
        Params:
        1. word/number to search for
        2. church denomination
     */
    public Cursor likeAdvance(String searchText, String denomination) throws SQLException {

        String q = "SELECT t._id,t.hymnnumber, COUNT(t.stanzanumber) AS number, t.lyrics " +
                " FROM (SELECT * FROM songs WHERE denomination LIKE ?" +
                " AND (CAST(hymnnumber AS TEXT)LIKE ? OR lyrics LIKE ?) " +
                "ORDER BY stanzanumber DESC)t GROUP BY hymnnumber ORDER BY hymnnumber ASC";

        // Same query and matching rules as like().
        Cursor c = ourDatabase.rawQuery(q,
                new String[]{denomination, searchText + "%", "%" + searchText + "%"});

        return c;
    }

    /*
      //This method is used when you wanna add the song of a particular church
             * params:
             * 1. hymn number
             * 2. denomination
             * 3. stanza number
             * 4. lyrics
             */
    public void insertIntoLyrics(int hymnNumber, String denomination, int stanzanumber, String lyrics) throws SQLException {

        // look up an existing row for this hymn stanza
        String[] columns = new String[]{ID};

        // hymnNumber and stanzanumber are ints, so concatenating them can only produce numeric
        // comparisons. The denomination is bound as a parameter.
        Cursor c = ourDatabase.query(TABLE_SONGS, columns, "hymnnumber = "
                        + hymnNumber + " AND " + DENOMINATION
                        + " LIKE ?  AND stanzanumber = " + stanzanumber,
                new String[]{denomination}, null, null, null);

        ContentValues cv = new ContentValues();
        cv.put(HYMN_NUMBER, hymnNumber);
        cv.put(DENOMINATION, denomination);
        cv.put(STANZA_NUMBER, stanzanumber);
        cv.put(LYRICS, lyrics);

        // Acts as an upsert keyed on hymn number, denomination and stanza. If a row already
        // exists, the first match is overwritten by its _id. Repeating the call with the same key
        // leaves one row, not two.
        if (c.getCount() > 0) {
            c.moveToFirst();
            long hymn_id = c.getLong(c.getColumnIndex(ID));
            ourDatabase.update(TABLE_SONGS, cv, ID + " = " + hymn_id, null);
        } else {
            ourDatabase.insert(TABLE_SONGS, null, cv);
        }
        c.close();
    }

    public void deleteAllHymnsForDenomination(String deno) {
        ourDatabase.delete(TABLE_SONGS, DENOMINATION + "= ?", new String[]{deno});
        System.out.println("**************************************************  deleted " + deno);

    }

    /**
     * Inserts each object of stanzas as one songs row under deno and broadcasts progress after
     * every row. An object that fails to read or insert is logged and skipped, and the remaining
     * rows are still committed.
     */
    public void insertBulkLyrics(JSONArray stanzas, String deno) throws SQLException {

        try {

            String sql = "INSERT INTO songs(hymnnumber, denomination, stanzanumber, lyrics) " +
                    "VALUES (?,?,?,?) ;";

            // Compiled once and reused for every row. clearBindings() drops the previous row's
            // values before the new ones are bound.
            SQLiteStatement statement = ourDatabase.compileStatement(sql);
            // A single transaction for the whole array means one commit, not one commit per
            // insert.
            ourDatabase.beginTransaction();
            int total = stanzas.length();
            StaticVariables sv = new StaticVariables();

            for (int i = 0; i < stanzas.length(); i++) {
                // The per-row catch keeps one bad object from stopping the loop or the commit.
                try {
                    JSONObject c = stanzas.getJSONObject(i);
                    statement.clearBindings();

                    statement.bindString(1, sv.getString2("hymnNo", c));
                    statement.bindString(2, deno);
                    statement.bindString(3, sv.getString2("stanza", c));
                    statement.bindString(4, sv.getString2(LYRICS, c));
                    statement.execute();

                    // send progress to display activity
                    Intent it = new Intent(StaticVariables.MESSAGE_SONGFRAGMENT);
                    it.putExtra("type", "progress");
                    // position is zero-based, so 500 records report 0 through 499 against a total
                    // of 500.
                    it.putExtra("position", i);// current number of records
                    it.putExtra("total", total);
                    System.out.println("********************************** " + i);
                    myContext.sendBroadcast(it);
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

    }


    /*
    This method is for retrieving lyrics or song for a particular denomination and hymn number
     */
    public Cursor getLyrics(String hymnNumber, String denomination)
            throws SQLException {
        // Parsing throws NumberFormatException for a non-numeric hymnNumber before the string
        // reaches the selection.
        int h = Integer.parseInt(hymnNumber);
        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};
        Cursor c = ourDatabase.query(TABLE_SONGS, columns, HYMN_NUMBER + " = "
                        + hymnNumber + " AND " + DENOMINATION
                        + " LIKE ?",
                new String[]{denomination}, null, null, null);

        return c;

    }

    public int getNumberOfStanza(String hymnNumber, String denomination) throws SQLException {

        // Same parse check as getLyrics, so only a numeric hymnNumber reaches the selection.
        int h = Integer.parseInt(hymnNumber);
        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};
        Cursor c = ourDatabase.query(TABLE_SONGS, columns, HYMN_NUMBER + "= "
                        + hymnNumber + " AND " + DENOMINATION
                        + " LIKE ?",
                new String[]{denomination}, null, null, null);
        int count = c.getCount();
        c.close();
        return count;

    }

    /*
     * This method is for retrieving hymns without theit hymn number e.g 18
     * thrilling, thrilling...
     * this can return several hymns for several churches depending on the
     * lyrics
     */
    public Cursor advanceSearchAll(String lyrics) throws SQLException {

        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};

        // Searches every denomination and groups by hymnnumber and denomination. Hymn 5 from two
        // denominations therefore comes back as two rows, one per denomination.
        String q = "SELECT t._id,t.hymnnumber, t.denomination, COUNT(t.stanzanumber) AS number, t.lyrics " +
                " FROM (SELECT * FROM songs WHERE lyrics LIKE ?" +
                " ORDER BY stanzanumber DESC)t GROUP BY hymnnumber, denomination ORDER BY hymnnumber ASC";

        Cursor c = ourDatabase.rawQuery(q, new String[]{"%" + lyrics + "%"});
        return c;
    }

    /*
    * This method is for retrieving hymns without theit hymn number e.g 18
     * thrilling, thrilling... Returns an array of lyrics for a specific church
    */
    public Cursor advanceSearchSpecific(String lyrics, String denomination)
            throws SQLException {

        String q = "SELECT t._id,t.hymnnumber, t.denomination, COUNT(t.stanzanumber) AS number, t.lyrics " +
                " FROM (SELECT * FROM songs WHERE lyrics LIKE ?" +
                " AND denomination LIKE ?" +
                " ORDER BY stanzanumber DESC)t GROUP BY hymnnumber ORDER BY hymnnumber ASC";

        Cursor c = ourDatabase.rawQuery(q, new String[]{"%" + lyrics + "%", denomination});
        return c;
    }

    /*
    This method is for getting a hymn using only it id.
     */
    public Cursor getHymnInfo(long rowId) throws SQLException {
        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};

        Cursor c = ourDatabase.query(TABLE_SONGS, columns, ID + " = " + rowId,
                null, null, null, null);

        return c;
    }

    public int getNumberOfLyrics(String denomination, int hymnNumber) throws SQLException {
        String[] columns = new String[]{LYRICS};
        Cursor c = ourDatabase.query(TABLE_SONGS, columns,
                HYMN_NUMBER + " = " + hymnNumber + " AND " + DENOMINATION
                        + " LIKE ?", new String[]{denomination}, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public String getFirstLyrics(String denomination, int hymnNumber) throws SQLException {
        String[] columns = new String[]{LYRICS};
        Cursor c = ourDatabase.query(TABLE_SONGS, columns,
                HYMN_NUMBER + " = " + hymnNumber + " AND " + DENOMINATION
                        + " LIKE ?",
                new String[]{denomination}, null, null, null);

        // Requires at least one matching row. With none, moveToFirst() returns false and getString
        // throws.
        c.moveToFirst();
        String l = c.getString(c.getColumnIndex(LYRICS));
        c.close();
        return l;
    }

    public Cursor test(String denomination) throws SQLException {

        String q = "SELECT _id, hymnnumber, COUNT(stanzanumber) AS number, lyrics FROM songs " +
                "WHERE denomination LIKE ? GROUP BY hymnnumber";
        Cursor c = ourDatabase.rawQuery(q, new String[]{denomination});
        return c;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // METHOD FOR CANTICLES TABLE
    // //////////////////////////////////////////////////////////////////////////////////////////////

    /*
    This method is for getting all canticles..other than using ID and get it by canticlenumber
     */
    public Cursor getAllCANTICLES() throws SQLException {
        // One row per canticle number, with number holding its verse count, in ascending canticle
        // order.
        String q = "SELECT cnumber, COUNT(verse) AS number, lyrics FROM " + CANTICLES +
                " GROUP BY cnumber ORDER BY cnumber ASC";
        Cursor c = ourDatabase.rawQuery(q,null);

        return c;
    }

    public Cursor getAllCanticleProperly() throws SQLException {

        String[] columns = new String[]{ID, CANTICLE_NUMBER, VERSE, LYRICS};

        Cursor c = ourDatabase.query(CANTICLES, columns, null, null, null, null, null);

        return c;
    }

    public Cursor getCanticlesLyrics(String hymnNumber) throws SQLException {
        // h is a parsed int, so only a number is concatenated into the selection.
        int h = Integer.parseInt(hymnNumber);
        String[] columns = new String[]{ID, CANTICLE_NUMBER, VERSE, LYRICS};
        Cursor c = ourDatabase.query(CANTICLES, columns, CANTICLE_NUMBER + " = "
                        + h,
                null, null, null, null);

        return c;

    }

    /*
    This method is for adding canticles to the canticle table
    Params:
    1. canticle number e.g 1
    2. canticle verse
    3. canticle lyrics
     */
    public void insertIntoCanticle(int canticle_number, int verse, String lyrics) throws SQLException {
        // Acts as an upsert keyed on canticle number and verse, following the same rule as
        // insertIntoLyrics.
        String[] columns = new String[]{ID};
        Cursor c = ourDatabase.query(CANTICLES, columns,
                CANTICLE_NUMBER + " = " + canticle_number + " AND " + VERSE
                        + " = " + verse, null, null, null, null);

        ContentValues cv = new ContentValues();
        cv.put(CANTICLE_NUMBER, canticle_number);
        cv.put(VERSE, verse);
        cv.put(LYRICS, lyrics);

        if (c.getCount() > 0) {
            c.moveToFirst();
            long id = c.getLong(c.getColumnIndex(ID));
            ourDatabase.update(CANTICLES, cv, ID + " = " + id, null);
        } else {
            ourDatabase.insert(CANTICLES, null, cv);
        }
        c.close();
    }
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS FOR CHURCH STYLE
    // /////////////////////////////////////////////////////////////////////////////////////////////

    // This method is for returning all songs in the songs table
    // it is not grouped by hymn number so the same hymnnumber can appear several times.
    // if you want one row per hymn number, use getAllHymns(String denomination)
    public Cursor getAllHymns() throws SQLException {
        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};

        Cursor c = ourDatabase.query(TABLE_SONGS, columns, null, null, null,
                null, null);
        return c;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Methods for handling Churches Creed or statement of faith of particular church
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /*
    The document store creed of some churches as per the relevant site.
    for fetching creed
     */

    public void insertIntoCreed(String name, String creed) throws SQLException {
        String[] columns = new String[]{ID, NAME, CREED};
        // Insert-only: when the name already matches (by LIKE), the stored creed is kept and the
        // new text is dropped.
        Cursor c = ourDatabase.query(TABLE_CREED, columns, NAME + " LIKE ?",
                new String[]{name}, null, null, null);

        if (c.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put(NAME, name);
            cv.put(CREED, creed);

            ourDatabase.insert(TABLE_CREED, null, cv);
        }

    }

    public Cursor getCreed(String name) throws SQLException {
        String[] columns = new String[]{ID, NAME, CREED};

        Cursor c = ourDatabase.query(TABLE_CREED, columns, NAME + " LIKE ?", new String[]{name}, null, null, null, null);

        return c;
    }
// ///////////////////////////////////////////END///////////////////////////////////////

    /*
    Methods for retrieving region and town
     */
    public Cursor getAllRegions() throws  SQLException{
        String[] columns = new String[]{ ID,REGION};
        Cursor c = ourDatabase.query(REGION_TABLE,columns,null,null,null,null,null,null);
        return c;

    }


    public Cursor getAllTown(long region_id) throws  SQLException{
        String[] columns = new String[]{ ID,REGION_ID,TOWN};
        // region_id is a long, so the selection can only compare numbers.
        Cursor c = ourDatabase.query(TOWN_TABLE,columns,REGION_ID +" = "+region_id,null,null,null,null,null);
        return  c;
    }

    /**
     * Returns the total row count of songs. 0 means no hymns have been loaded yet.
     */
    public int isSong() throws SQLException {
        String[] columns = new String[]{ID, HYMN_NUMBER,
                STANZA_NUMBER, DENOMINATION, LYRICS};

        Cursor c = ourDatabase.query(TABLE_SONGS, columns, null, null, null,
                null, null);
        return c.getCount();
    }

}
