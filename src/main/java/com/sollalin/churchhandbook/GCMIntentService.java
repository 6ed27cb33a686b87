/*
 * Receives cloud messages and turns them into local work. Registration results and errors are
 * rebroadcast as intents for other components to act on. An "updateContent" message starts
 * RegUser, which fetches the reviewed update over SOAP, stores it in Database and may post a
 * review notification. A "notification" message builds a JSON request and starts getSurveys, which
 * fetches the survey questions, stores them and then posts a survey notification. The message
 * context is kept in cont so both background tasks can open the database and post notifications
 * with it.
 */
package com.sollalin.churchhandbook;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GCMIntentService extends GCMBaseIntentService {

    	private static final String TAG = "GCMIntentService";
    	/**
    	 * Set on each onMessage call before either task starts, and read later by both AsyncTasks,
    	 * including on their background threads.
    	 */
    	Context cont;

    	public GCMIntentService() {
    		// The base service needs the sender id the device registers under; Home.doReg
    		// registers with the same StaticVariables.SENDER_ID.
    		super(StaticVariables.SENDER_ID);

    	}

    	/**
    	 * Method called on device registered
    	 **/

    	@Override
    	protected void onRegistered(Context context, String registrationId) {

    		Log.i(TAG, "Device registered: regId = " + registrationId);
    		System.out.println("***************** Device registered: regId = " + registrationId);
    		// Uses the same action and the same "type" and GCM extras that Home.doReg sends for an
    		// already known id, so one receiver handles fresh and existing registration ids alike.
    		Intent it = new Intent("com.sollalin.churchhandbook.broadcast");
    		it.putExtra("type", "gcm");
    		it.putExtra(StaticVariables.GCM, registrationId);

    		context.sendBroadcast(it);

    	}

    	/**
    	 * Method called on device un registred
    	 * */
    	@Override
    	protected void onUnregistered(Context context, String registrationId) {
    		Log.i(TAG, "Device unregistered");
    	}

    	/**
    	 * Method called on Receiving a new message
    	 * */
    	@Override
    	protected void onMessage(Context context, Intent intent) {

    		Log.i(TAG, "Received message");
    	       cont=  context;

    	   	// The "type" extra picks the handler; any other value is logged and otherwise ignored.
    	   	String type = intent.getExtras().getString("type");
    	    	System.out.println("The content of the message here:  "+type);
    	    	if(type.contentEquals("updateContent")){
    		    	// Reads the stored user id, falling back to an empty string when none is
    		    	// saved; RegUser later parses it as an int.
    		    	SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
    		    	String user_id = mSharedPreferences.getString(StaticVariables.USER_ID, "");

    		    	System.out.println("details of the id: "+intent.getStringExtra(StaticVariables.UUPDATEID));
    		    	// Passes the update id and then the user id, matching RegUser's args[0] and
    		    	// args[1].
    		    	new RegUser().execute(intent.getStringExtra(StaticVariables.UUPDATEID), user_id);

    	    	}else if (type.contentEquals("notification")){
    			String id = intent.getStringExtra("id");
    			String title = intent.getStringExtra(StaticVariables.TITLE);
    			// The survey id and title go on to getSurveys, where the title later becomes the
    			// notification text.
    			retrieveSurvey(context, id, title);
    		}



    	}

    	/**
    	 * Method called on receiving a deleted message
    	 * */
    	@Override
    	protected void onDeletedMessages(Context context, int total) {
    		Log.i(TAG, "Received deleted messages notification");

    	}

    	/**
    	 * Method called on Error
    	 * */
    	@Override
    	public void onError(Context context, String errorId) {
    		Log.i(TAG, "Received error: " + errorId);
    		System.out.println("******* error here"+errorId);
    		// Only a status of "bad" is sent; the error id itself stays in the log.
    		Intent it = new Intent("com.sollalin.whereru.displaymessage");
    		it.putExtra("status", "bad");
    		context.sendBroadcast(it);

    	}

    	@Override
    	protected boolean onRecoverableError(Context context, String errorId) {
    		Intent it = new Intent("com.sollalin.whereru.displaymessage");
    		it.putExtra("status", "bad");
    		context.sendBroadcast(it);
    		// The base class's answer decides whether registration is retried; this override only
    		// adds the broadcast.
    		return super.onRecoverableError(context, errorId);
    	}

    	/**
    	 * Posts the fixed "hymn update reviewed" notification that opens Home; RegUser calls it
    	 * only when the user has notifications turned on.
    	 */
    	private static  void generateNotification(Context context) {
            Intent intent = new Intent(context, Home.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing Home forward and clears the activities
            // above it, rather than starting another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, 0);

            Notification.Builder builder = new Notification.Builder(context);

            builder.setTicker("Church handbook");
            builder.setContentTitle("Hymn update reviewed");
            builder.setContentText("Your hymn update has been reviewed");
            builder.setSmallIcon(R.drawable.launchicon);
            builder.setContentIntent(pendingIntent);

            // Notification id 2 keeps this separate from survey notifications, which use id 1, so
            // a new review replaces only the previous review notice.
            show(context, builder, 2);
    	}

    	/** Posts the builder's notification under id: auto-cancelled, with sound and vibration. */
    	private static void show(Context context, Notification.Builder builder, int id) {
            // The flags are ORed into the already built notification, so FLAG_AUTO_CANCEL here
            // overrides builder settings such as setAutoCancel(false).
            Notification myNotication = builder.getNotification();
            myNotication.flags |= Notification.FLAG_AUTO_CANCEL;
            myNotication.defaults |= Notification.DEFAULT_SOUND;
            myNotication.defaults |= Notification.DEFAULT_VIBRATE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, myNotication);
    	}

    	/**
    	 * Builds the getSurveyDetails request as a JSON string holding the survey id, the stored
    	 * user id and the app version, then hands it to getSurveys together with the title and id.
    	 */
    	private void retrieveSurvey(Context context, String id, String title){
	    	UserFunctions functions = new UserFunctions(context);
			JsonObject sendObj =  new JsonObject();
			sendObj.addProperty(StaticVariables.ID, id);

			sendObj.addProperty(StaticVariables.TYPE, "getSurveyDetails");
			sendObj.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID, ""));
			sendObj.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
			// Argument order matters: inside getSurveys, args[0] is the request body, args[1] the
			// title and args[2] the survey id.
			new getSurveys().execute(sendObj.toString(), title, id);
    	}

    	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private static  void generateSurveyNotification(Context context, String title, String surveyId) {
			
			// API levels 10 and up use Notification.Builder and show; lower levels fall back to
			// the older Notification constructor.
			if (Build.VERSION.SDK_INT > 9) {
	            Intent intent = new Intent(context, SurveyMain.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra(StaticVariables.ID, surveyId);
	            
	            // Request code 1 with FLAG_UPDATE_CURRENT reuses the pending intent of an earlier
	            // survey and replaces its id extra, so the notification opens the latest survey.
	            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            Notification.Builder builder = new Notification.Builder(context);
	            
	            // setOngoing(true) keeps the notice from being swiped away, but show adds
	            // FLAG_AUTO_CANCEL, so a tap still clears it.
	            builder.setAutoCancel(false);
	            builder.setTicker("Church handbook");
	            builder.setContentTitle("New Survey");
	            builder.setContentText(title);
	            builder.setSmallIcon(R.drawable.launchicon);
	            builder.setContentIntent(pendingIntent);
	            builder.setOngoing(true);
	            builder.setSubText("Click to undergo survey");
	            builder.setNumber(100);
	            builder.build();
	            
	            // Id 1 means each new survey notification replaces the previous one rather than
	            // adding another.
	            show(context, builder, 1);
        } else {

            int icon = R.drawable.launchicon;
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(icon, title, when);
            Intent notificationIntent = new Intent(context, SurveyMain.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra(StaticVariables.ID, surveyId);
            PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;


            // Uses the same id 1 as the newer branch, so both paths replace a single survey
            // notification.
            int id = 1;
            notificationManager.notify(id, notification);
        }
    	

    }

    	/**
    	 * Fetches survey details for one notification message on a background thread; args[0] is
    	 * the JSON request, args[1] the title and args[2] the survey id.
    	 */
    	class getSurveys extends AsyncTask<String, String, String>{
			/**
			 * Stays -1 unless the server's JSON is parsed, so onPostExecute posts a notification
			 * only after a response of 1.
			 */
			int respone=-1;
			/**
			 * Set only after the survey and its questions are stored, and passed to the
			 * notification so a tap opens that survey.
			 */
			String surverID = "";
			@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}
			
			@Override
			protected String doInBackground(String... args) {
		     	SoapObject request = new SoapObject("http://beans.service.example/", "contactServer");
		     	PropertyInfo requestInfo = new PropertyInfo();
				PropertyInfo propInfo = new PropertyInfo();
		     	propInfo.setName(StaticVariables.REQUEST);
		     	// The whole JSON request is sent as a single string property of the contactServer
		     	// call.
		     	propInfo.setValue(args[0]);
		     	propInfo.setType(String.class);
		     	request.addProperty(propInfo);
		     	
		     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
				try {
					androidHttpTransport.call("http://beans.service.example/ChbWS/contactServer", envelope);
		            
		            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		            System.out.println("********** "+resultsRequestSOAP.getProperty(0));
		            try{
		           	// The first property of the SOAP body holds the server's JSON reply as text.
		           	JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
		            respone = json.getInt(StaticVariables.RESPONSE);

		           	switch (respone){
		           	// On response 1 the survey row is saved under its id and title, followed by
		           	// its questions array, within one open and close of the database; any other
		           	// code stores nothing.
		           	case 1:
		           		Database db= new Database(cont);
		        		db.open();
		        		db.insertIntoSurvey(args[2], args[1]);
		        		db.insertQuestions(args[2],json.getJSONArray(StaticVariables.QUESTIONS));
		        		db.close();
		        		surverID =  args[2];
		           	break;
		          default: 
		           }
		           }catch (JSONException e) {
						
		           }
		            catch(Exception ex)
		            {
		            	ex.printStackTrace();
		            }
		         } catch (Exception e) {
		            e.printStackTrace();
		         }

				// Returns the title whatever happened; it arrives in onPostExecute as file_url.
				return args[1];
			}
			
			@Override
			 protected void onPostExecute(String file_url) {
				switch (respone){
	           	case 1:
	           		// Runs on the main thread after doInBackground and uses the shared cont.
	           		generateSurveyNotification(cont,file_url, surverID );
	           	break;
	          default: 
				}
	    }
    	
    	}

    	/**
    	 * Fetches one reviewed update for the user; args[0] is the update id and args[1] the user
    	 * id, and both are sent as integers.
    	 */
    	class RegUser extends AsyncTask<String, String, String>{
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			System.out.println("Started proccess");
    		}
    		
    		@Override
    		protected String doInBackground(String... args) {
	    		 try {
	    		 SoapObject request = new SoapObject("http://beans.service.example/", "retrieveContent");
	    		 PropertyInfo requestInfo = new PropertyInfo();
	    		 PropertyInfo propInfo = new PropertyInfo();
	    		 propInfo.setName(StaticVariables.UUPDATEID);
	    		 // Both ids go through Integer.parseInt, so an empty stored user id throws
	    		 // NumberFormatException, which the outer catch prints, and the update is skipped.
	    		 propInfo.setValue(Integer.parseInt(args[0]));
	    		 propInfo.setType(Integer.class);
	    		 request.addProperty(propInfo);
	    		 
	    		 PropertyInfo propInfo2 = new PropertyInfo();
	    		 propInfo2.setName(StaticVariables.USER_ID);
	    		 propInfo2.setValue(Integer.parseInt(args[1]));
	    		 propInfo2.setType(Integer.class);
	    		 request.addProperty(propInfo2);
	    		 
	    		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
	    		 envelope.setOutputSoapObject(request);
	    		 HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
	    		       androidHttpTransport.call("http://beans.service.example/ChbWS/retrieveContent", envelope);
	    		       SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	    		       try{
	               		JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
	               		System.out.println("*******"+json.getString("message"));
	               		
	               	   // On response 1 the whole JSON reply is stored with its update id, reviewer
	               	   // and content type; other codes store nothing and post no notification.
	               	   switch (json.getInt(StaticVariables.RESPONSE)){
	               	   case 1: 
	               		Database db= new Database(cont);
	            		db.open();
	            		String reveiwedBy = json.getString(StaticVariables.REVIEWEDBY);
	            		db.insertUpdate(args[0], json.toString(), reveiwedBy, json.getString(StaticVariables.CONTENTTYPE));
	            		db.close();
	            			
	            		SharedPreferences mSharedPreferences = cont.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
	         			// The notification preference defaults to false, so no notice is posted
	         			// until the user turns it on.
	         			if(mSharedPreferences.getBoolean(StaticVariables.NOTIFICATION, false))
	         				generateNotification(cont);
	               		break;
	               	   default:
	               	   }
	               	   }catch (JSONException e) {
	   						e.printStackTrace();
	               	   }
	                   catch(Exception ex)
	                   {
	                   	ex.printStackTrace();
	                   }
	    		    } catch (Exception e) {
	    		       e.printStackTrace();
	    		    }
	    		
	    		return null;
    		}
    		
    		@Override
    		 protected void onPostExecute(String file_url) {
    	}

    }

}
