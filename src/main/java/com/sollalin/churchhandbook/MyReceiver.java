/*
 * Receives the app's own broadcast action and branches on its "type" extra. "sync" opens the
 * DisplayDialog activity and starts loadStaffs, which reads unsynced answers from Database, posts
 * them as JSON inside a SOAP request to StaticVariables.URL and reports each step as a "progress"
 * broadcast of this same action, so those updates come back into this receiver. "progress" shows
 * or updates a notification with a progress bar and forwards the figures on
 * StaticVariables.DISPLAY_MESSAGE_ACTION. "gcm" sends the given registration id to the server
 * through sendGCM, which saves it in preferences once the server answers 1. Both tasks reach the
 * context through the mContext field, which onReceive sets before starting either.
 */
package com.sollalin.churchhandbook;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyReceiver extends BroadcastReceiver {
    AlertDialog.Builder dialogBuilder;
    /**
     * Set on each onReceive and read by both inner tasks from their background threads, so it has
     * to be assigned before a task is executed.
     */
    Context mContext;
    TextView tvDueDate;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only this action is handled; loadStaffs posts its progress on the same action, which is
        // how its updates reach the "progress" branch below.
        if (intent.getAction().contentEquals("com.sollalin.churchhandbook.broadcast")) {

            mContext = context;
            String type = intent.getStringExtra("type");
            // The type extra picks one of three branches; any other type does nothing.
            if (type.contentEquals("sync")) {
                Intent it = new Intent(context, DisplayDialog.class);
                // A receiver's context is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                // The sync runs off the main thread; its results return here as "progress"
                // broadcasts and are shown in the notification and on DISPLAY_MESSAGE_ACTION.
                new loadStaffs().execute();



            } else if (type.contentEquals("progress")) {

                // loadStaffs always sends id 1, so every step of one sync replaces the same
                // notification instead of stacking new ones.
                int notificationId = intent.getExtras().getInt("id");
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(intent.getStringExtra("message"))
                        .setContentText(intent.getStringExtra("message2")).setSmallIcon(R.drawable.launchicon);

                // Determinate bar with maximum "total" and current value "download": with three
                // unsynced rows the first row arrives as 1 of 4 and the send step as 5 of 5, while
                // the final messages send 0 and 0, which removes the bar.
                mBuilder.setProgress(intent.getExtras().getInt("total"), intent.getExtras().getInt("download"), false);
                mNotifyManager.notify(notificationId, mBuilder.build());
                // Forwards message, action and figures to listeners of DISPLAY_MESSAGE_ACTION;
                // message2 stays in the notification only, and loadStaffs sends action "n" while
                // it works and "f" with its final message.
                Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_ACTION);
                it.putExtra("type", "progress");
                it.putExtra("message", intent.getStringExtra("message"));
                it.putExtra("action", intent.getStringExtra("action"));
                System.out.println("------------- throw " + intent.getStringExtra("action"));
                it.putExtra("total", intent.getExtras().getInt("total"));
                it.putExtra("download", intent.getExtras().getInt("download"));
                context.sendBroadcast(it);

            } else if (type.contentEquals("gcm")) {
                System.out.println("***************** receiver = ");
                UserFunctions functions = new UserFunctions(context);
                JsonObject json = new JsonObject();
                // The request carries the registration id, the request type addGcm, the stored
                // user id (empty string if none is saved) and the app version.
                json.addProperty("gcmID", intent.getStringExtra(StaticVariables.GCM));
                json.addProperty(StaticVariables.TYPE, "addGcm");
                json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID, ""));
                json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
                // The raw id goes in as a second argument because the task stores it in
                // preferences only after the server accepts it.
                new sendGCM().execute(json.toString(), intent.getStringExtra(StaticVariables.GCM) );

            }
        }
    }


    /**
     * Sends the addGcm request; argument 0 is the JSON request text and argument 1 the raw
     * registration id.
     */
    class sendGCM extends AsyncTask<String, String, String> {

        /**
         * Server RESPONSE code; stays -1 when the call or the parsing of the reply fails.
         */
        int respone = -1;
        String surverID = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... jsonString) {


            // The JSON travels as a single string property named StaticVariables.REQUEST in a SOAP
            // 1.1 call to the contactServer operation.
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo unameProp = new PropertyInfo();
            unameProp.setName(StaticVariables.REQUEST);
            unameProp.setValue(jsonString[0]);
            unameProp.setType(String.class);
            request.addProperty(unameProp);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);

            //this is the actual part that will call the webservice
            try {
                // Blocking network call, which Android permits here because doInBackground runs on
                // a worker thread; any failure is caught below and leaves respone at -1.
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);

                // Get the SoapResult from the envelope body.
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** " + resultsRequestSOAP.getProperty(0));
                try {
                    // The first property of the reply body holds JSON text whose RESPONSE field is
                    // the server's status code.
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    // Only code 1 saves the id; on any other code the stored GCM preference is
                    // left as it was.
                    if (respone == 1){
                        UserFunctions func = new UserFunctions(mContext);
                        func.setPref(StaticVariables.GCM, jsonString[1]);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonString[1];
        }

        protected void onPostExecute(String file_url) {

            switch (respone) {
                case 10:

                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Uploads every answer the database reports as unsynced in one sendAnswers request; status
     * ends as 1 on success, 10 when there is nothing to send, -1 on a local or network failure, or
     * whatever other code the server returns.
     */
    class loadStaffs extends AsyncTask<String, String, String> {

        int status = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {
            String jsonString = null;
            try {
                // The database is opened once and closed only after the server reply has been
                // handled, so updateAllAnswers uses the same open connection.
                Database db = new Database(mContext);
                db.open();
                UserFunctions functions = new UserFunctions(mContext);
                Cursor c = db.getUnsyncedAnswers();
                StaticVariables sv = new StaticVariables();

                // An empty cursor skips the upload entirely and reports status 10.
                if (c.getCount() > 0) {
                    int counter = 1;
                    c.moveToFirst();
                    JsonArray answersArray = new JsonArray();
                    String surveyID = "";
                    while (!c.isAfterLast()) {

                        // One progress broadcast per row, sent before that row is read; total is
                        // the row count plus one so the bar never fills during the loop, e.g. rows
                        // 1, 2, 3 of 4 when three rows exist.
                        Intent pIntent = new Intent("com.sollalin.churchhandbook.broadcast");
                        pIntent.putExtra("type", "progress");
                        pIntent.putExtra("message", "processing data " + counter + " out of " + c.getCount());
                        pIntent.putExtra("total", c.getCount() + 1);
                        pIntent.putExtra("download", counter);
                        pIntent.putExtra("id", 1);
                        pIntent.putExtra("action", "n");
                        pIntent.putExtra("message2", "This may take long depending on the amount of data on the device");
                        mContext.sendBroadcast(pIntent);
                        String questionType = c.getString(c.getColumnIndex("questionType"));
                        String answer = c.getString(c.getColumnIndex("answerText"));
                        // Overwritten on every row, so only the last row's serveyID goes into the
                        // request.
                        surveyID = c.getString(c.getColumnIndex("serveyID"));
                        JsonObject oneQuestion = new JsonObject();
                        oneQuestion.addProperty(StaticVariables.ID, c.getString(c.getColumnIndex("questionId")));
                        oneQuestion.addProperty(StaticVariables.TYPE, c.getString(c.getColumnIndex("questionType")));
                        JSONArray optionSelected;
                        // Types 2, 3 and 4 keep the answer as a JSON array of chosen options and
                        // only each option's OPTIONID is forwarded; type 1 sends the text as is;
                        // any other type sends just the question id and type. Answer text that is
                        // not a JSON array throws and ends the sync with status -1 before anything
                        // is sent.
                        switch (questionType) {
                            case "2":
                            case "4":
                            case "3":
                                optionSelected = new JSONArray(answer);
                                JsonArray allOptions = new JsonArray();

                                for (int i = 0; i < optionSelected.length(); i++) {
                                    JSONObject oneOption = optionSelected.getJSONObject(i);
                                    JsonObject oneOptionToSend = new JsonObject();
                                    oneOptionToSend.addProperty(StaticVariables.OPTIONID, sv.getString2(StaticVariables.OPTIONID, oneOption));
                                    allOptions.add(oneOptionToSend);
                                }
                                oneQuestion.add(StaticVariables.OPTIONSELECTED, allOptions);
                                break;
                            case "1":

                                oneQuestion.addProperty(StaticVariables.ANSWER, answer);
                                break;
                        }

                        answersArray.add(oneQuestion);
                        c.moveToNext();
                        counter++;
                    }

                    // After the loop counter equals rows plus one, so download is rows plus two
                    // and equals total, filling the bar; with three rows both are 5.
                    Intent pIntent = new Intent("com.sollalin.churchhandbook.broadcast");
                    pIntent.putExtra("type", "progress");
                    pIntent.putExtra("message", "Sending data to the server...");
                    pIntent.putExtra("total", c.getCount() + 2);
                    pIntent.putExtra("download", counter + 1);
                    pIntent.putExtra("id", 1);
                    pIntent.putExtra("message2", "wait a while");
                    pIntent.putExtra("action", "n");
                    mContext.sendBroadcast(pIntent);
                    // The cursor is no longer needed once the payload is built, so it is closed
                    // before the slow network call.
                    c.close();

                    // Payload: request type sendAnswers, user id from preferences, app version,
                    // the survey id and the array of answers.
                    JsonObject data = new JsonObject();
                    data.addProperty(StaticVariables.TYPE, "sendAnswers");
                    data.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID, ""));
                    data.addProperty(StaticVariables.VERSION,  StaticVariables.APPVERSIONNUMBER);
                    data.addProperty(StaticVariables.VERSION,  StaticVariables.APPVERSIONNUMBER);
                    data.addProperty(StaticVariables.SURVEYID, surveyID);
                    data.add(StaticVariables.ANSWERS, answersArray);
                    jsonString = data.toString();


                    SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
                    PropertyInfo unameProp = new PropertyInfo();
                    unameProp.setName(StaticVariables.REQUEST);
                    unameProp.setValue(jsonString);
                    unameProp.setType(String.class);
                    request.addProperty(unameProp);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);

                    //this is the actual part that will call the webservice
                    try {
                        androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);

                        // Get the SoapResult from the envelope body.
                        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                        System.out.println("********** " + resultsRequestSOAP.getProperty(0));
                        try {
                            JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                            // status takes the server code directly; only 1 runs updateAllAnswers,
                            // so any other reply leaves the stored answers untouched by this task.
                            status = json.getInt(StaticVariables.RESPONSE);
                            if (status == 1) {
                                db.updateAllAnswers();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // nothing to sync
                    status = 10;
                    c.close();
                }
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any local failure, such as a database error or a malformed stored answer, ends
                // with -1 so onPostExecute reports an error.
                status = -1;
            }


            // Null when nothing was sent, otherwise the request JSON; onPostExecute only logs it.
            return jsonString;
        }

        /**
         * Runs on the main thread and turns status into the last progress broadcast: action "f",
         * id 1 so it replaces the sync notification, and 0 for total and download, which clears
         * the bar.
         */
        protected void onPostExecute(String jsonString) {

            System.out.println("status ---------- " + status);
            System.out.println("json ---------- " + jsonString);

            if (status == 1) {
                Intent pIntent = new Intent("com.sollalin.churchhandbook.broadcast");
                pIntent.putExtra("type", "progress");
                pIntent.putExtra("message", "Data syncing finished with no errors");
                pIntent.putExtra("total", 0);
                pIntent.putExtra("download", 0);
                pIntent.putExtra("id", 1);
                pIntent.putExtra("message2", "Data synced");
                pIntent.putExtra("action", "f");
                mContext.sendBroadcast(pIntent);
            } else if (status == 10) {
                Intent pIntent = new Intent("com.sollalin.churchhandbook.broadcast");
                pIntent.putExtra("type", "progress");
                pIntent.putExtra("message", "No data to be synced");
                pIntent.putExtra("total", 0);
                pIntent.putExtra("download", 0);
                pIntent.putExtra("id", 1);
                pIntent.putExtra("message2", "No Data to be synced");
                pIntent.putExtra("action", "f");
                mContext.sendBroadcast(pIntent);
            } else {
                Intent pIntent = new Intent("com.sollalin.churchhandbook.broadcast");
                pIntent.putExtra("type", "progress");
                pIntent.putExtra("message", "Error procesing data");
                pIntent.putExtra("total", 0);
                pIntent.putExtra("download", 0);
                pIntent.putExtra("id", 1);
                pIntent.putExtra("message2", "Please try again");
                pIntent.putExtra("action", "f");
                mContext.sendBroadcast(pIntent);
            }

        }

    }

}
