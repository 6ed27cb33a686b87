/*
 * Stores the app's local data in one SQLite database: notes, a church choice, hymn bookmarks,
 * recent updates with a review status, surveys with questions and answers, services and their
 * child items, likes, comments and downloaded hymns. Callers build it with a Context and call
 * open(), which creates or upgrades the schema through the inner SQLiteOpenHelper. They then call
 * the CRUD methods and finally close(). Server data arrives as JSONArrays, and the bulk methods
 * bind fields read through StaticVariables.getString2 into one compiled statement inside a single
 * transaction. Unique server ids let those imports replace or skip rows instead of duplicating
 * them, and methods returning a Cursor leave closing it to the caller.
 */
package com.sollalin.churchhandbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ourDatabase stays null until open() runs, so every CRUD method below needs open() to have been
 * called on the same instance first.
 */
public class Database {

	/**
	 * Name of the SQLite file that the helper opens or creates in the app's database directory.
	 */
	private static final String DATABASE_NAME = "HymnBook";
	private static final String TABLE_NOTES = "notes" ;
	private static final String CHURCH = "church" ;
	public static final String CHURCH_INITIALS = "initials_church" ;
	private static final String BOOKMARK = "book_mark" ;
	private static final String BOOKMARK_LOCAL = "book_mark_local" ;
	private static final String RECENT_UPDATE = "recent_update" ;
	
	/**
	 * Set by open(); every CRUD method works through this one handle.
	 */
	private SQLiteDatabase ourDatabase;
	private final Context ourContext;
	private DbHandler ourHandler;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
	 * onUpgrade acts only on databases still at version 3.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * These column names are shared by several tables, such as id and server_id in most CREATE
	 * statements, and they are public so callers can look up Cursor columns by name.
	 */
	public static final String ID = "id";
	public static final String SERVER_ID = "server_id";
	public static final String TITLE = "title";
	public static final String LYRICS = "lyrics";
	public static final String STANZA_NUMBER = "stanzanumber";
	public static final String BODY = "body";
	public static final String HYMN_NUMBER = "hymnnumber";
	public static final String STATUS = "status" ;
	public static final String COMMENT = "comment" ;
	public static final String JSONSTRING = "jsonstring" ;
	public static final String READ = "reader" ;
	public static final String REVEIWBY = "reviewby" ;
	public static final String DATE = "date" ;
	public static final String TYPE = "type" ;
	public static final String DENOMINATION = "denomination" ;
	public static final String CONTENT_TYPE = "content_type" ;
	
	private static final String TABLE_SURVEY = "surveyTable" ;
	public static final String SURVEY_TITLE = "survey_title" ;
	public static final String SURVEYID = "serveyID" ;
	
	private static final String TABLE_QUESTIONS = "surveyQuestions" ;
	public static final String QUESTION_ID = "questionId" ;
	public static final String QUESTION_TITLE = "question_title" ;
	public static final String QUESTIONTYPE = "questionType" ;
	
	private static final String TABLE_SURVEYANSWRS = "surveyAnswers" ;
	public static final String ANSWERTEXT = "answerText" ;
	public static final String OPTIONID = "optionID";
	public static final String SENT_STATUS = "sent_status" ;
	
	private static final String TABLE_SERVICES = "table_services" ;
	public static final String SELECTED = "selected";
	public static final String FOLLOWING = "following";
	
	private static final String TABLE_SERVICES_CHILDREN = "services_children" ;
	public static final String SERVICEID = "serviceID" ;
	
	private static final String TABLE_LIKES = "table_likes" ;
	private static final String TABLE_LIKES_LOCAL = "table_likes_local" ;

	public static final String TOTALLIKES = "total_likes" ;
	public static final String ISLIKED = "isLiked" ;
	
	
	private static final String TABLE_COMMENT = "table_comment" ;
	public static final String USERNAME = "username" ;
	
	private static final String TABLE_COMMENT_LOCAL_SONGS = "table_comment_local_songs" ;
	public static final String LOCALSONGSERVERID = "serviceID_local" ;

	
	private static final String TABLE_LOCAL_HYMNS = "table_local_hymns" ;
	
	
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String CREED = "site";
	
	public static final String IMAGE = "image";

	
	/**
	 * Only stores the Context; no database work happens until open().
	 */
	public Database(Context c){
		ourContext = c;
	}
	
	/**
	 * getWritableDatabase runs onCreate on first use, or onUpgrade when the stored version is
	 * lower than DATABASE_VERSION. It returns this so calls can be chained, as in new
	 * Database(ctx).open().
	 */
	public Database open() throws SQLException{
		ourHandler = new DbHandler(ourContext, DATABASE_NAME, null, DATABASE_VERSION);
		ourDatabase = ourHandler.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the handle from open(); called before open(), it throws NullPointerException because
	 * ourDatabase is still null.
	 */
	public void close() throws SQLException{
		ourDatabase.close();
	}
	
	
	
	/**
	 * Owns the schema; SQLiteOpenHelper compares the stored version with DATABASE_VERSION to
	 * decide whether onCreate or onUpgrade runs.
	 */
	private class DbHandler extends SQLiteOpenHelper{

		public DbHandler(Context context,String DATABASE_NAME, SQLiteDatabase.CursorFactory factory, int DATABASE_VERSION) {
			// The factory argument is ignored and null is passed, so the default cursor factory is
			// used.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			System.out.println("************************************************ creating" );
	
			// insertChurch keeps this table to a single row by updating every existing row rather
			// than adding another.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ CHURCH + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ IMAGE + " INTEGER NOT NULL, "
					+ CHURCH_INITIALS + " TEXT NOT NULL" + ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_NOTES + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TITLE + " TEXT NOT NULL, "
					+ BODY + " TEXT NOT NULL, "
					+ DATE + " TEXT NOT NULL, "
					+ TYPE + " TEXT NOT NULL"+ ");");
			
			
			// Built-in hymn bookmarks are keyed by hymn number plus denomination, while bookmarks
			// for downloaded hymns go to book_mark_local keyed by server id.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ BOOKMARK + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ HYMN_NUMBER + " INTEGER NOT NULL, " 
					+ DENOMINATION + " TEXT NOT NULL"+ ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ BOOKMARK_LOCAL + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL"+ ");");
			
			// status holds the review state of each update: 0 when inserted, 1 after
			// deleteRecentUpdate and 2 after removeUpdate.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ RECENT_UPDATE + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ JSONSTRING + " TEXT NOT NULL, " 
					+ SERVER_ID + " TEXT NOT NULL, "
					+CONTENT_TYPE + " TEXT NOT NULL, "
					+ STATUS+ " INTEGER NOT NULL, " 
					+ REVEIWBY + " TEXT NOT NULL"+ ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_SURVEY + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SURVEYID + " TEXT NOT NULL UNIQUE, " 
					+ SURVEY_TITLE + " TEXT NOT NULL"+ ");");
			
			// The UNIQUE questionId lets insertQuestions use INSERT OR REPLACE, so re-importing a
			// survey overwrites its questions instead of duplicating them.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_QUESTIONS + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ QUESTION_ID + " TEXT NOT NULL UNIQUE, "
					+ QUESTIONTYPE + " TEXT NOT NULL, "
					+ SURVEYID + " TEXT NOT NULL, " 
					+ QUESTION_TITLE + " TEXT NOT NULL"+ ");");
			
			// answerText is the one nullable column, and questionId is not unique, so several
			// answer rows for one question can coexist.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_SURVEYANSWRS + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ QUESTION_ID + " TEXT NOT NULL, "
					+ ANSWERTEXT+ " TEXT  NULL, "
					+ SENT_STATUS + " INTEGER NOT NULL"+ ");");
			
			// following is 0 or 1. The UNIQUE server_id makes insertServices' INSERT OR IGNORE
			// keep an existing row, and its following value, when the same service arrives again.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_SERVICES + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ TITLE + " TEXT NOT NULL, "
					+ JSONSTRING + " TEXT NOT NULL, " 
					+ FOLLOWING+ " INTEGER NOT NULL, " 
					+ DESCRIPTION+ " TEXT NOT NULL"+ ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_SERVICES_CHILDREN + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ SERVICEID + " TEXT NOT NULL, "
					+ TITLE + " TEXT NOT NULL, "
					+ JSONSTRING + " TEXT NOT NULL, " 
					+ TYPE+ " TEXT NOT NULL, " 
					+ DESCRIPTION+ " TEXT NOT NULL"+ ");");
			
			// The composite UNIQUE constraint allows one row per hymn number and denomination
			// pair, which insertIntoLikes relies on for its INSERT OR REPLACE upsert.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_LIKES + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ HYMN_NUMBER + " INTEGER NOT NULL, "
					+ TOTALLIKES+ " INTEGER NOT NULL, " 
					+ ISLIKED+ " INTEGER NOT NULL, " 
					+ DENOMINATION+ " TEXT NOT NULL, "
					+ " CONSTRAINT dist_const UNIQUE (" + HYMN_NUMBER + " ," + DENOMINATION+")"+ ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_LIKES_LOCAL + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ TOTALLIKES+ " INTEGER NOT NULL, " 
					+ ISLIKED+ " INTEGER NOT NULL"+ ");");
			
			// hymnnumber is TEXT here but INTEGER in the bookmark and like tables, so
			// getHymnComments matches it as a string.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_COMMENT + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ COMMENT+ " TEXT NOT NULL, " 
					+ HYMN_NUMBER+ " TEXT NOT NULL, " 
					+ DENOMINATION+ " TEXT NOT NULL, "
					+ USERNAME  + " TEXT NOT NULL" + ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_COMMENT_LOCAL_SONGS + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ COMMENT+ " TEXT NOT NULL, " 
					+ LOCALSONGSERVERID+ " TEXT NOT NULL, "
					+ USERNAME  + " TEXT NOT NULL" + ");");
			
			// jsonstring holds the whole hymn object, and getAllLocalHymns searches this text.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_LOCAL_HYMNS + " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SERVER_ID + " TEXT NOT NULL UNIQUE, "
					+ TITLE + " TEXT NOT NULL, " 
					+ JSONSTRING+ " TEXT NOT NULL" + ");");
				
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Tables are created with IF NOT EXISTS, so re-running onCreate only adds the missing ones
			if(oldVersion == 3){
				System.out.println("************************************************ upgrading" );
				onCreate(db);
			}
			
		}
		
	}
	
	//CRUD methods

	public long createNote(String title, String body, String date, String type) throws SQLException {

		// insert returns the new row id, or -1 when it fails, for example when a null value meets
		// one of the NOT NULL columns.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TITLE, title);
		initialValues.put(BODY, body);
		initialValues.put(DATE, date);
		initialValues.put(TYPE, type);

		return ourDatabase.insert(TABLE_NOTES, null, initialValues);
	}

	/**
	 * Returns true only when a row with that id was removed; an unknown id gives false.
	 */
	public boolean deleteNote(long rowId) throws SQLException {
			return ourDatabase.delete(TABLE_NOTES, ID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllNotes() throws SQLException {
			// Newest notes come first, since AUTOINCREMENT ids grow with each insert.
			return ourDatabase.query(TABLE_NOTES, new String[] { ID, TITLE, BODY, DATE , TYPE}, null, null, null,
				null, ID +" DESC");
	}

	public Cursor fetchNote(long rowId) throws SQLException {
		// id is the primary key, so at most one row matches and the distinct flag changes nothing.
		Cursor mCursor=ourDatabase.query(true, TABLE_NOTES, new String[] {ID, TITLE, BODY, DATE , TYPE}, ID + "=" + rowId, null,
			null, null, null, null);
		// The cursor is moved onto its first row so callers can read columns directly; when no
		// note has that id, moveToFirst returns false and callers must check getCount before
		// reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
			} return mCursor;
	}
	
	public boolean updateNote(long rowId, String title, String body, String date, String type) throws SQLException {
		ContentValues args = new ContentValues();
		args.put(TITLE, title);
		args.put(BODY, body);
		args.put(DATE, date);
		args.put(TYPE, type);

		// Returns true when a note with that id existed; all four text columns are replaced
		// together.
		return ourDatabase.update(TABLE_NOTES, args, ID + "=" + rowId,
	null) > 0;

	}
	
	
	public void insertChurch(int image, String initials) throws SQLException{
		
		String[] column = {ID};
		ContentValues cv = new ContentValues();
		cv.put(CHURCH_INITIALS, initials);
		cv.put(IMAGE, image);
		// Any existing row leads to an update and none leads to an insert, so with only this
		// method writing, the table holds one row after the first call.
		Cursor c = ourDatabase.query(CHURCH, column, null, null, null, null, null);
		if (c.getCount()>0) {
			c.moveToFirst();
			c.getInt(c.getColumnIndex(ID));

			// A null where clause updates every row in the church table.
			ourDatabase.update(CHURCH, cv, null, null);
		} else {
			ourDatabase.insert(CHURCH, null, cv);
		}
		c.close();
	}
	
	public Cursor getChurch() throws SQLException{
		
		String[] column = {ID, IMAGE, CHURCH_INITIALS};
		Cursor c = ourDatabase.query(CHURCH, column, null, null, null, null, null);
		return c;
	}
	
	public void insertIntoBookMark(String denomination, int hymnNumber) throws SQLException{
		
		String[] column = {ID};
		
		
		// denomination is a bound argument compared with LIKE, which in SQLite ignores ASCII case
		// and treats % and _ in the value as wildcards. The int hymn number is concatenated into
		// the SQL.
		Cursor c = ourDatabase.query(BOOKMARK, column, DENOMINATION + " LIKE ? AND " +HYMN_NUMBER + " = " + hymnNumber, new String[] { String.valueOf(denomination) }, null, null, null);
		// Inserts only when no bookmark matches, so repeated calls for the same hymn leave a
		// single row.
		if (c.getCount()<=0) {
			ContentValues cv = new ContentValues();
			cv.put(HYMN_NUMBER, hymnNumber);
			cv.put(DENOMINATION, denomination);
			ourDatabase.insert(BOOKMARK, null, cv);
		}
		c.close();
	}
	
	public void insertIntoBookMark_local(String serverId) throws SQLException{
		
		String[] column = {ID};
		
		
		// Same duplicate check, by server id alone.
		Cursor c = ourDatabase.query(BOOKMARK_LOCAL, column, SERVER_ID + " LIKE ?", new String[] { String.valueOf(serverId) }, null, null, null);
		if (c.getCount()<=0) {
			ContentValues cv = new ContentValues();
			cv.put(SERVER_ID, serverId);
			ourDatabase.insert(BOOKMARK_LOCAL, null, cv);
		}
		c.close();
	}
	
	/**
	 * Returns every built-in bookmark; the caller closes the cursor.
	 */
	public Cursor getBookMark() throws SQLException{
		String[] column = {ID, HYMN_NUMBER, DENOMINATION};
		
		Cursor  c = ourDatabase.query(BOOKMARK, column, null, null, null, null, null);
		
		return c;
	}
	
	public Cursor getBookMark_local() throws SQLException{
		String[] column = {ID, SERVER_ID};
		
		Cursor  c = ourDatabase.query(BOOKMARK_LOCAL, column, null, null, null, null, null);
		
		return c;
	}
	
	
	

	/**
	 * Performs the same lookup and conditional insert into book_mark as insertIntoBookMark.
	 */
	public void Den(String denomination, int hymnNumber) throws SQLException{
		
		String[] column = {ID};
		
		
		Cursor c = ourDatabase.query(BOOKMARK, column, DENOMINATION + " LIKE ? AND " +HYMN_NUMBER + " = " + hymnNumber, new String[] { String.valueOf(denomination) }, null, null, null);
		if (c.getCount()<=0) {
			ContentValues cv = new ContentValues();
			cv.put(HYMN_NUMBER, hymnNumber);
			cv.put(DENOMINATION, denomination);
			ourDatabase.insert(BOOKMARK, null, cv);
		}
	}
	
	/**
	 * Deletes by the bookmark's own row id as read from getBookMark, not by hymn number.
	 */
	public void deleteBookMark(long id) throws SQLException{
		ourDatabase.delete(BOOKMARK, ID + " = " + id, null);
	}
	
	public void deleteBookMark_local(long id) throws SQLException{
		ourDatabase.delete(BOOKMARK_LOCAL, ID + " = " + id, null);
	}
	
	
	/**
	 * An update whose server id is already stored is skipped whatever its status, so a reviewed or
	 * removed update does not come back on a later download.
	 */
	public void insertUpdate(String server_id, String jsonString, String reviewby, String content_type) throws SQLException{
		String[] column = {ID};
		
		
		Cursor c = ourDatabase.query(RECENT_UPDATE, column, SERVER_ID + " LIKE ?", new String[] { String.valueOf(server_id) }, null, null, null);
		if (c.getCount()<=0) {
			ContentValues cv = new ContentValues();
			cv.put(SERVER_ID, server_id);
			cv.put(JSONSTRING, jsonString);
			cv.put(REVEIWBY, reviewby);
			cv.put(CONTENT_TYPE, content_type);
			// Each new update starts at status 0, which is the status getAllRecentUpdate lists.
			cv.put(STATUS, 0);
			ourDatabase.insert(RECENT_UPDATE, null, cv);
		}
		c.close();
		
	}
	
	public Cursor getAllRecentUpdate() throws SQLException{
		String[] column = {ID, JSONSTRING, SERVER_ID, REVEIWBY, CONTENT_TYPE};
		
		// Lists only pending updates, newest row first.
		Cursor  c = ourDatabase.query(RECENT_UPDATE, column, STATUS + " = 0", null, null, null, ID + " DESC");
		
		return c;
	}
	
	public Cursor getAllReviewed(String content_type) throws SQLException{
		String[] column = {ID, JSONSTRING, SERVER_ID, REVEIWBY, CONTENT_TYPE};
		
		// Returns reviewed items of one content type, with the type matched by LIKE like the other
		// text filters.
		Cursor  c = ourDatabase.query(RECENT_UPDATE, column, STATUS + " = 1" + " AND " + CONTENT_TYPE + " LIKE ?", new String[] { String.valueOf(content_type) }, null, null, null );
		
		return c;
	}
	
	// Marks the update as reviewed instead of deleting the row
	public void deleteRecentUpdate(long id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(STATUS, 1);
		
		ourDatabase.update(RECENT_UPDATE, cv, ID + " = " + id, null);
	}
	
	/**
	 * Status 2 keeps the row but leaves it out of both getAllRecentUpdate (status 0) and
	 * getAllReviewed (status 1); insertUpdate still finds it, so it is not added again.
	 */
	public void removeUpdate(long id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(STATUS, 2);
		
		ourDatabase.update(RECENT_UPDATE, cv, ID + " = " + id, null);
	}
	
	/**
	 * serveyID is UNIQUE, so inserting a known survey again makes insert return -1, which is
	 * discarded here, and the first title stays.
	 */
	public void insertIntoSurvey(String surverID, String title) throws SQLException{
		
		ContentValues cv = new ContentValues();
		cv.put(SURVEYID, surverID);
		cv.put(SURVEY_TITLE, title);
		
		ourDatabase.insert(TABLE_SURVEY, null, cv);
	}
	
	public void insertQuestions(String surverId, JSONArray questions)throws SQLException{
		 
		try{
			
		
	  	  // question_title receives the whole question JSON text bound at index 2, not a separate
	  	  // title field.
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_QUESTIONS + "(" + 
	  			QUESTION_ID + ", " +
	  			QUESTION_TITLE + ", " +
	  			QUESTIONTYPE + ", " +
	  			SURVEYID +") VALUES (?,?,?,?) ;";
	  	  
	  	  // The statement is compiled once and reused for every array element, and clearBindings
	  	  // resets it between rows.
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  // One transaction wraps all rows, so SQLite commits them together instead of once per
	  	  // insert.
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < questions.length(); i++) {
	  	  		// A failure on one element, such as a non-object entry or a missing field, is
	  	  		// printed and skipped, and the other questions are still committed.
	  	  		try{
	  	  			JSONObject c = questions.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, sv.getString2(StaticVariables.ID, c));
	  	  			statement.bindString(2, c.toString());
  	  				statement.bindString(3, sv.getString2(StaticVariables.QUESTIONTYPE, c));
  	  			
  	  				statement.bindString(4, surverId);
	  	  			
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	// Marking success makes endTransaction commit instead of rolling back.
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	public Cursor getAllSurveyQuestions(String surveyID) throws SQLException {
		// SELECT * returns every question column, including the stored JSON in question_title.
		String query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " +
                SURVEYID + " LIKE ?";
		
		String[] selectionArgs = { surveyID };
		Cursor  c = ourDatabase.rawQuery(query, selectionArgs);
		
		return c;
	}

	/**
	 * With update true, every answer row for that question id is rewritten; with false, a new row
	 * is appended without checking for an existing one.
	 */
	public void insertAnswerForText(Answers answer, boolean update) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(QUESTION_ID, answer.questionID);
		cv.put(ANSWERTEXT, answer.answer);
		// Saving by either path sets sent_status back to 0, so getUnsyncedAnswers returns the
		// answer again.
		cv.put(SENT_STATUS, 0);
		
		if(update){
			ourDatabase.update(TABLE_SURVEYANSWRS, cv, QUESTION_ID + " LIKE ?", new String[] { String.valueOf(answer.questionID) });
		} else {
			ourDatabase.insert(TABLE_SURVEYANSWRS, null, cv);
		}
	}
	
	public Cursor getAnswer(String questionId) throws SQLException {
		String query = "SELECT * FROM " + TABLE_SURVEYANSWRS + " WHERE " +
                QUESTION_ID + " LIKE ?";
		
		String[] selectionArgs = { questionId };
		return ourDatabase.rawQuery(query, selectionArgs);
	}

	public Cursor getUnsyncedAnswers() throws SQLException {
		
		// The LEFT JOIN keeps answers whose question is missing from surveyQuestions, and for
		// those rows questionType and serveyID come back null.
		String query = "SELECT " + TABLE_SURVEYANSWRS + ".*, " + TABLE_QUESTIONS + "." + QUESTIONTYPE + ", " + TABLE_QUESTIONS + "." + SURVEYID + 
				" FROM " + TABLE_SURVEYANSWRS + 
				" LEFT JOIN " + TABLE_QUESTIONS + " ON " + TABLE_SURVEYANSWRS + "." + 
				QUESTION_ID + " = " + TABLE_QUESTIONS + "." + QUESTION_ID + 
				" WHERE " + TABLE_SURVEYANSWRS + "." + SENT_STATUS + " = 0";
		
		return ourDatabase.rawQuery(query, null);
	}
	

	/**
	 * Marks every answer row as sent, with no filter, not only the rows getUnsyncedAnswers
	 * returned.
	 */
	public void updateAllAnswers() throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(SENT_STATUS, 1);
		
		ourDatabase.update(TABLE_SURVEYANSWRS, cv , null, null);
		
	}
	
	public void insertServices(JSONArray services)throws SQLException{
		 
		try{
			
		
	  	  // INSERT OR IGNORE leaves existing rows untouched, so re-downloading services never
	  	  // resets following to 0.
	  	  String sql = "INSERT OR IGNORE INTO " + TABLE_SERVICES + "(" + 
	  			SERVER_ID + ", " +
	  			TITLE + ", " +
	  			JSONSTRING + ", " +
	  			FOLLOWING + ", " +
	  			DESCRIPTION + 
	  			") VALUES (?,?,?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < services.length(); i++) {
	  	  		try{
	  	  			JSONObject c = services.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, sv.getString2(StaticVariables.SERVICESID, c));
	  	  			statement.bindString(2, sv.getString2(StaticVariables.SERVICENAME, c));
	  	  			statement.bindString(3, c.toString());
  	  				// New services start unfollowed; updateServices sets the flag later.
  	  				statement.bindString(4, "0");
  	  				statement.bindString(5, sv.getString2(StaticVariables.DESCRIPTION, c));

	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	/**
	 * Sets following to 1 for each listed id; services missing from the array keep their current
	 * value, so this never unfollows.
	 */
	public void updateServices(JSONArray servicesIDs)throws SQLException{
		 
		try{
			
	  	  String sql = "UPDATE " + TABLE_SERVICES + " SET " +
	  			FOLLOWING + " = 1 WHERE " +
	  			SERVER_ID + " = ?" ;
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < servicesIDs.length(); i++) {
	  	  		try{
	  	  			JSONObject c = servicesIDs.getJSONObject(i);
	  	  			System.out.println("---------------------- "+sv.getString2(StaticVariables.ID, c));
	  	  			statement.clearBindings();
	  	  			statement.bindString(1, sv.getString2(StaticVariables.ID, c));
	  	  			
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	/**
	 * Returns every service row with all columns, followed or not.
	 */
	public Cursor getAllServices() throws SQLException {
		String query = "SELECT * FROM " + TABLE_SERVICES;
		
		Cursor  c = ourDatabase.rawQuery(query, null);
		
		return c;
	}
	
	/**
	 * Only services whose following flag is 1.
	 */
	public Cursor getFollowingServices() throws SQLException {
		String query = "SELECT * FROM " + TABLE_SERVICES + " WHERE " +
                FOLLOWING + " = 1";
		
		Cursor  c = ourDatabase.rawQuery(query, null);
		
		return c;
	}
	
	/**
	 * Sets following for one service by server id, using the column name held in
	 * StaticVariables.FOLLOWING.
	 */
	public void updateServices(String serverID, int following) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(StaticVariables.FOLLOWING, following);
		
		ourDatabase.update(TABLE_SERVICES, cv , SERVER_ID + " = ?", new String[] { String.valueOf(serverID) });
	}
	
	public void insertIntoServiceChildren(String serviceId, JSONArray children)throws SQLException{
		 
		try{
			
		
	  	  // REPLACE rewrites a child already stored under the same server id, and moves it to the
	  	  // given service when its serviceID differs.
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_SERVICES_CHILDREN + "(" + 
	  			SERVER_ID + ", " +
	  			SERVICEID + ", " +
	  			TITLE + ", " +
	  			JSONSTRING + ", " +
	  			TYPE + ", " +
	  			DESCRIPTION + 
	  			") VALUES (?,?,?,?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < children.length(); i++) {
	  	  		try{
	  	  			JSONObject c = children.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, sv.getString2(StaticVariables.SERVICEDETAILSID, c));
	  	  			statement.bindString(2, serviceId);
  	  				statement.bindString(3, sv.getString2(StaticVariables.TITLE, c));
  	  				statement.bindString(4, c.toString());
  	  				statement.bindString(5, sv.getString2(StaticVariables.TYPE, c));
  	  				// The description column is filled from the message field of the child object.
  	  				statement.bindString(6, sv.getString2(StaticVariables.MESSAGE, c));
  	  			
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	/**
	 * SQLite reads LIMIT a,b as offset a and count b, so from is the offset and to is the page
	 * size: from = 20 and to = 10 return at most 10 rows starting with the 21st match.
	 */
	public Cursor getAllChildren(String serviceID, int to, int from) throws SQLException{
		String query = "SELECT * FROM " + TABLE_SERVICES_CHILDREN
				+ " WHERE " + SERVICEID + " = ?"
				+ " LIMIT " + from + "," + to;
		
		Cursor  c = ourDatabase.rawQuery(query, new String[] { String.valueOf(serviceID) });
		
		return c;
	}
	
	/**
	 * Counts by running the full query and taking getCount, then closes the cursor itself.
	 */
	public int getTotalChildren(String serviceID) throws SQLException{
		String query = "SELECT * FROM " + TABLE_SERVICES_CHILDREN
				+ " WHERE " + SERVICEID + " = ?";
		
		Cursor  c = ourDatabase.rawQuery(query, new String[] { String.valueOf(serviceID) });
		
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Upserts the like state of one built-in hymn; it uses the same statement and transaction
	 * pattern as the bulk imports, though only one row is written.
	 */
	public void insertIntoLikes(int hymNumber, String hymnType, int like, int totalLike) throws SQLException{
		 
		try{
			
		
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_LIKES + "(" + 
	  			HYMN_NUMBER + ", " +
	  			TOTALLIKES + ", " +
	  			ISLIKED + ", " +
	  			DENOMINATION +  
	  			") VALUES (?,?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  		try{
	  	  			statement.clearBindings();
	  	  			
	  	  			// Numbers are bound as strings, and the INTEGER column affinity stores text
	  	  			// such as "12" as the integer 12.
	  	  			statement.bindString(1, "" + hymNumber);
	  	  			statement.bindString(2, ""+totalLike);
  	  				statement.bindString(3, ""+like);
  	  				statement.bindString(4, hymnType);
	  	  	
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	
	/**
	 * Same upsert for a downloaded hymn, keyed on its unique server_id.
	 */
	public void insertIntoLikes_local(String serverid, int like, int totalLike) throws SQLException{
		 
		try{
			
		
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_LIKES_LOCAL + "(" + 
	  			SERVER_ID + ", " +
	  			TOTALLIKES + ", " +
	  			ISLIKED + 
	  			") VALUES (?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  		try{
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, "" + serverid);
	  	  			statement.bindString(2, ""+totalLike);
  	  				statement.bindString(3, ""+like);
	  	  	
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	/**
	 * Returns the like row for one hymn if it exists; zero rows means no like has been stored. The
	 * caller closes the cursor.
	 */
	public Cursor isLiked(String denomination, int hymnNumber){
		
		String query = "SELECT * FROM " + TABLE_LIKES
				+ " WHERE " + DENOMINATION + " LIKE ? AND "
				+ HYMN_NUMBER + " = ?";
		
		String[] selectionArgs = { denomination, "" + hymnNumber };
		return ourDatabase.rawQuery(query, selectionArgs);
	}
	
	/**
	 * Same lookup for a downloaded hymn, by server id.
	 */
	public Cursor isLiked_local(String serverID){
		
		String query = "SELECT * FROM " + TABLE_LIKES_LOCAL
				+ " WHERE " + SERVER_ID + " LIKE ?";
		
		String[] selectionArgs = { serverID };
		return ourDatabase.rawQuery(query, selectionArgs);
	}
	
	
	/**
	 * server_id is UNIQUE, so inserting an already stored comment makes insert return -1, which
	 * the print line shows.
	 */
	public void insertSingleComment(String serverId, String comment, String username, String hymnNum, String denomination) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(COMMENT, comment);
		cv.put(SERVER_ID, serverId);
		cv.put(USERNAME, username);
		cv.put(HYMN_NUMBER, hymnNum);
		cv.put(DENOMINATION, denomination);

		long id = ourDatabase.insert(TABLE_COMMENT, null, cv);
		System.out.println("singel COmment: " + id);
	}
	
	/**
	 * Both filters use LIKE, so hymn number "1" does not match "12", but case is ignored; comments
	 * come newest first.
	 */
	public Cursor getHymnComments(String hymnNum, String denomination){
		String query = "SELECT * FROM " + TABLE_COMMENT
				+ " WHERE " + DENOMINATION + " LIKE ? AND "
				+ HYMN_NUMBER + " LIKE ?"
				+ " ORDER BY " + ID + " DESC";
		
		String[] selectionArgs = { denomination, hymnNum };
		Cursor  c = ourDatabase.rawQuery(query, selectionArgs);
	
		return c;
	}
	
	
	
	
	/**
	 * Stores one comment on a downloaded hymn; insert reports a duplicate server id by returning
	 * -1 rather than throwing.
	 */
	public void insertSingleCommentLocalSongs(String serverId, String comment, String username, String localserverId) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(COMMENT, comment);
		cv.put(SERVER_ID, serverId);
		cv.put(USERNAME, username);
		cv.put(LOCALSONGSERVERID, localserverId);

		ourDatabase.insert(TABLE_COMMENT_LOCAL_SONGS, null, cv);
	}
	
	public void insertBulkComment(JSONArray comment, String denomination, String hymnNumber)throws SQLException{
		 
		try{
			
		
	  	  // OR IGNORE skips comments whose server id is already stored, so loading the same
	  	  // comments again does not duplicate them.
	  	  String sql = "INSERT OR IGNORE INTO " + TABLE_COMMENT + "(" + 
	  			SERVER_ID + ", " +
	  			COMMENT + ", " +
	  			HYMN_NUMBER + ", " +
	  			DENOMINATION + ", " +
	  			USERNAME + 
	  			") VALUES (?,?,?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < comment.length(); i++) {
	  	  		try{
	  	  			JSONObject c = comment.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, sv.getString2(StaticVariables.ID, c));
	  	  			statement.bindString(2, sv.getString2(StaticVariables.COMMENT, c));
  	  				// Every comment in the batch is filed under the hymn number and denomination
  	  				// passed in, not under values from the JSON.
  	  				statement.bindString(3, hymnNumber);
  	  				statement.bindString(4, denomination);
  	  				// The username is read with the USERNAMECOMMENT key, while
  	  				// insertBulkCommentLocalSong reads the USERNAME key.
  	  				statement.bindString(5, sv.getString2(StaticVariables.USERNAMECOMMENT, c));
  	  			
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	
	public void insertBulkCommentLocalSong(JSONArray comment, String serverId)throws SQLException{
		 
		try{
			
		
	  	  // Same ignore-on-duplicate import for comments on a downloaded hymn, all filed under the
	  	  // given serverId.
	  	  String sql = "INSERT OR IGNORE INTO " + TABLE_COMMENT_LOCAL_SONGS + "(" + 
	  			SERVER_ID + ", " +
	  			COMMENT + ", " +
	  			LOCALSONGSERVERID + ", " +
	  			USERNAME + 
	  			") VALUES (?,?,?,?) ;";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < comment.length(); i++) {
	  	  		try{
	  	  			JSONObject c = comment.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  			
	  	  			statement.bindString(1, sv.getString2(StaticVariables.ID, c));
	  	  			statement.bindString(2, sv.getString2(StaticVariables.COMMENT, c));
  	  				statement.bindString(3, serverId);
  	  				statement.bindString(4, sv.getString2(StaticVariables.USERNAME, c));
  	  			
	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	public void insertBulkLocalHymns(JSONArray hymns) throws SQLException{
		 
		try{
			
			
	  	  // REPLACE refreshes the title and JSON when a hymn with the same server id is downloaded
	  	  // again.
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_LOCAL_HYMNS + "("+
	  			SERVER_ID + ", " +
	  			TITLE+	", " +
	  			JSONSTRING + 
	  			") VALUES (?,?,?);";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	  int i = 0;
	  	  	StaticVariables sv = new StaticVariables();
	  	  	for (i = 0; i < hymns.length(); i++) {
	  	  		try{
	  	  			JSONObject c = hymns.getJSONObject(i);
	  	  			statement.clearBindings();
	  	  		
	  	  			// The server id comes from the LOCALSONGID field of each hymn object.
	  	  			statement.bindString(1, sv.getString2(StaticVariables.LOCALSONGID, c));
	  	  			statement.bindString(2, sv.getString2(StaticVariables.TITLE, c));
  	  				statement.bindString(3, c.toString());

	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	}
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	/**
	 * Single-hymn form of insertBulkLocalHymns; the server id comes from the id argument, not from
	 * the JSON object.
	 */
	public void insertSingleLocalHymn(JSONObject c, String id) throws SQLException{
		 
		try{
			
			
	  	  String sql = "INSERT OR REPLACE INTO " + TABLE_LOCAL_HYMNS + "("+
	  			SERVER_ID + ", " +
	  			TITLE+	", " +
	  			JSONSTRING + 
	  			") VALUES (?,?,?);";
	  	  
	  	  SQLiteStatement statement = ourDatabase.compileStatement(sql);
	  	  
	  	  ourDatabase.beginTransaction();  
	  	  	StaticVariables sv = new StaticVariables();
	  	  		try{
	  	  			statement.clearBindings();
	  	  		
	  	  			statement.bindString(1, id);
	  	  			statement.bindString(2, sv.getString2(StaticVariables.TITLE, c));
  	  				statement.bindString(3, c.toString());

	  	  			statement.execute();
	  	  		}catch(Exception e){
	  	  			e.printStackTrace();
	  	  		}
	  	  	
	  	  	ourDatabase.setTransactionSuccessful();
	  	 	ourDatabase.endTransaction();
	  	  }catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	}
	
	public Cursor getAllLocalHymns(String searchText) throws SQLException {
		String query = " SELECT * FROM " + TABLE_LOCAL_HYMNS +
                " WHERE " + JSONSTRING + " LIKE ?";
		
		// The search text is wrapped in % so it matches anywhere in the stored JSON, field names
		// included; "grace" matches a hymn whose JSON contains "Amazing Grace". A null searchText
		// becomes the literal pattern "%null%" through string concatenation.
		String[] selectionArgs = { "%"+searchText+"%" };
		Cursor c = ourDatabase.rawQuery(query, selectionArgs);
		
		return c;
	}
	
}
