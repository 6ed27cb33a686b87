/*
 * Holds the app's shared string keys, broadcast action names, server addresses and numeric codes.
 * It also has small helpers that read org.json values with a default and broadcast a text message.
 * The survey screens use its action strings to talk to each other: SurveyMain sends
 * DISPLAY_MESSAGE_ANSWER to the shown question fragment, and the fragment replies with
 * DISPLAY_MESSAGE_QUESTION. The helpers keep no state, yet getString2 and getInt are instance
 * methods, so callers create a throwaway instance to use them.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticVariables {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String CONTACTSERVER="contactServer";
	public static final String CHECKUPDATE="checkUpdates";
	public static final String GETSINGLEHYMNUPDATE="retrieveContent";
	public static final String ADDHYMN="updateContent";
	/**
	 * Holds the same value as CONTACTSERVER, so the two names are interchangeable wherever the
	 * string is sent or compared.
	 */
	public static final String REGISTER="contactServer";
	/**
	 * Receivers match an action by exact string, so sender and IntentFilter must share this value,
	 * not the constant's name; displayMessage below sends with it.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE";
	public static final String DISPLAY_MESSAGE_ADD =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_ADD";
	public static final String DISPLAY_MESSAGE_FEEDBACK =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_FEEDBACK";
	public static final String DISPLAY_MESSAGE_BOOKMARKS =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_BOOKMARKS";
	/**
	 * SurveyMain broadcasts this with a "type" extra of "save" or "back", and a question fragment
	 * such as SurveyCheckBoxSample listens for it to store its answer.
	 */
	public static final String DISPLAY_MESSAGE_ANSWER =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_ANSWER";
	/**
	 * The reply path: a question fragment sends this with type "next" after saving, and
	 * SurveyMain's receiver then moves to the next question.
	 */
	public static final String DISPLAY_MESSAGE_QUESTION=
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_QUESTION";
	public static final String DISPLAY_MESSAGE_SERVICES =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_SERVICES";
	public static final String MESSAGE_FRAGMENT =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_FRAGMENT";
	/**
	 * Same action string as MESSAGE_FRAGMENT, so an IntentFilter built from either one also
	 * matches broadcasts sent with the other.
	 */
	public static final String MESSAGE_SONGFRAGMENT =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_FRAGMENT";
	public static final String MESSAGE_ADVANCEDSERCH =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_ADVANCEDSEARCH";
	public static final String MESSAGE_LOCALSONG =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_LOCALSONGS";
	public static final String MESSAGE_CANTICLES =
            "www.coderus.net.churchhandbook.DISPLAY_MESSAGE_CANTICLES";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Bundle key under which SurveyMain hands a question's id to the survey fragments.
	 */
	public static final String SERVER_ID = "server_id";

	public static final String NAMESPACE = "http://beans.handbook.example/";
	/** The ChbWS address; the system property chb.url points it elsewhere, e.g. at this machine. */
	public static final String URL = System.getProperty("chb.url", "http://203.0.113.10:8081/ChbWS/ChbWS?wsdl");
	public static final String SOAP_ACTION = "http://beans.handbook.example/ChbWS/";
	public final static String SUCCESS = "success";
	public static String serverUrl="http://192.168.43.13/church/functions.php";
		public static String IMAGES="http://192.168.43.13/church/";
		/**
		 * The value ends in "type=", so the URL is complete only once a type value is appended.
		 */
		public static String serverUrlIMAGE="http://192.168.43.13/church/functions_image.php?type=";
	public static boolean show=true;
	//FIELDS
	public static String RESPONSE="status";
	public static String PHONE="phone";
	public static String GCM="deviceID";
	public static String MESSAGE="message";
	public static String IMEI="imei";
	public static String USERNAME="name";
	public static String USERNAMECOMMENT="username";
	public static String CONTACTLIST="contactsList";
	public static String REGISTERED_CONTACT="registeredContacts";
	public static String MY_PHONE="myPhone";
	public static String REMAOTE_USER_PHONE="remoteUserPhone";
	public static String CONTINUOS="continuous";
	public static String LOCATION="location";
	public static String USER_ID="userID";
	public static String HYMNUMBER="hymnNumber";
	public static String DENOMINATION="denomination";
	public static String STANZERS="stanzers";
	public static String STANZER_NUM="stanzer_num";
	public static String LYRICS="lyrics";
	public static String JSONSTRING="dataString";
	public static String UUPDATEID="contentID";
	public static String REVIEWEDBY="reviewedBy";
	public static String UPDATES="updates";
	public static String CONTENTTYPE="requestType";
	public static String CHANGEID="changeID";
	public static String NOTIFICATION="notification";
	public static String QUESTIONS="questions";
	public static String ID="id";
	/**
	 * JSON keys are case-sensitive, so "TYPE" here and "type" in TYPE name different fields.
	 */
	public static String QUESTIONTYPE="TYPE";
	public static String QUESTION="question";
	public static String OPTIONS="options";
	/**
	 * Key of each option's id, both in a question's options array and in the answer arrays
	 * SurveyCheckBoxSample stores, e.g. {"optionID":"7"}.
	 */
	public static String OPTIONID="optionID";
	/**
	 * Same key as DENOMINATION, so both constants read and write one field.
	 */
	public static String HYMNTYPE="denomination";
	public static String IMAGETYPE="IMAGETYPE";
	public static String TYPE="type";
	public static String POSITION="position";
	public static String SELECTED="selected";
	public static String CREEDTYPE="creedtype";
	public static String VIEWHYMNS="viewHymns";
	public static String GENDER="gender";
	public static String EMAIL="email";
	public static String ANSWER="answer";
	public static String ANSWERS="answers";
	/**
	 * Keys match as exact strings, so this field is read and written as "surveryId", spelled
	 * exactly as here.
	 */
	public static String SURVEYID="surveryId";
	public static String OPTIONSELECTED="selectedOptions";
	public static String REQUEST="request";
	public static String HASREGISTERED="hasRegistered";
	public static String FOLLOWING="following";
	public static String DESCRIPTION="description";
	public static String SERVICES="services";
	public static String SERVICEMESSAGE="notifications";
	public static String TITLE="title";
	public static String HYMNUMBERSEND="HymnNo";
	public static String COMMENT="comment";	
	public static String HYMNTYPESEND="HymnType";
	public static String TOGGLELIST="toggleList";
	public static String LIKE="like";
	public static String TO="to";
	public static String FROM="from";
	public static String HYMN="hymn";
	public static String SERVICEDETAILSID="serviceDetailsID";
	public static String DISPLAYHYMN="displayHymns";
	public static String SERVICESID="serviceID";
	public static String SERVICENAME="serviceName";
	public static String SUBSCRIBEDSERVICES="subscribedServices";
	public static String APPVERSIONNUMBER="3.4";
	public static String VERSION="version";
	public static String TOTALLIKES="totalLikes";
	public static String SONGLYRICS="songLyrics";
	public static String LOCALSONGS="localSongs";
	public static String LOCALSONG="localSong";
	public static String LOCALSONGID="localSongID";
	public static String COMMENTS="comments";
	public static String LOCALSONGUPDATEID="localSongsUpdateID";
	public static String FACEBOODIALOG="facebookdialog";
	public static String COMMENTID="commentID";
	//PREFERENCES
	public static String FONTSIZE="rbMedium";
	public static String BOOKMARK="bookmaredhere";
	//choice types
	public static final String CHECKBOX="4";
	public static final String RADIOBUTTON="2";
	public static final String SELECTBOX="3";
	public static final String TEXTBOX="1";
	public static final String IMAGE="5";
	public static final String MAP="6";
	public static final String GPS="7";
	
	//DBOPTIONS
	public static final int LYRICSTOPIC=0;
	public static final int LYRICSCONTENR=1;

	public static final int SMALL=14;
	public static final int MEDIUM=20;
	public static final int LARGE=22;

	
	/**
	 * Returns the value under title, coerced to text by org.json. When the key is absent, it
	 * prints the exception message and returns "". A caller therefore cannot tell a missing key
	 * from an empty value: reading optionID from {"title":"A"} gives "".
	 */
	public String getString2(String title, JSONObject object) {
		String x;
		try {
			x=object.getString(title);
		} catch (JSONException e) {
			System.out.println(e.getMessage());
			x="";
		}
		return x;
	}
	
	/**
	 * Same pattern for integers, with 0 as the fallback: {"n":"12"} gives 12 through org.json's
	 * coercion, while {"n":"abc"} or a missing key gives 0.
	 */
	public int getInt(String title, JSONObject object) {
		int x;
		try {
			x=object.getInt(title);
		} catch (JSONException e) {
			System.out.println(e.getMessage());
			x=0;
		}
		return x;
	}
	
    /**
     * Package-private; any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under the
     * "message" extra.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(MESSAGE, message);
        context.sendBroadcast(intent);
    }
	
	
	
	
}
