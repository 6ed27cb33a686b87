/*
 * Collects a hymn number and a list of stanzas for the denomination passed in the launching
 * intent, and uploads them to a SOAP service. Stanza text arrives in the detail list through a
 * broadcast receiver, and the floating button appends empty stanzas. Done checks the number,
 * sendData turns the list into a JSON string, and RegUser posts it on a background thread. RegUser
 * hands its result code and message to the UI thread through fields. On success the stanzas are
 * also saved to the local HymnBook database and the form is cleared.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddHymn extends AppCompatActivity {
    RecyclerAdapterAdd recyclerAdapter;
    RecyclerView recyclerView;
    FloatingActionButton fab_button;
    EditText etHymnNumber;
    /**
     * Stanzas in display order, shared with the adapter and written by the receiver by index, so
     * entry i becomes stanza i+1 when sent and stored.
     */
    ArrayList<GettersAndSetters> detail;
    /**
     * Read from the launching intent's "selectType" extra; sent as the denomination and used as
     * the denomination key when stanzas are saved locally.
     */
    String selectType;
    ProgressDialog pDialog;UserFunctions functions;
    String message = "";
    /**
     * Written on the background thread and read in onPostExecute: -1 means no parsed reply, 0 a
     * refusal shown with message, 1 success.
     */
    int respone = -1;
    /**
     * Only broadcasts whose "type" extra is "add" change anything; they replace the text of the
     * stanza at the "position" extra, so the list sent later holds the latest lyrics.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra("type").contentEquals("add")){
                        int position = intent.getExtras().getInt("position");
                        detail.get(position).text = intent.getStringExtra("content");
                    }
                }
            };
    String hymnNumberString, jsonString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so stanza edits are received for the
        // activity's whole lifetime.
        registerReceiver(mHandleMessageReceiver,  new IntentFilter(StaticVariables.DISPLAY_MESSAGE_ADD));
        setContentView(R.layout.addhymn);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        fab_button = (FloatingActionButton) findViewById(R.id.fab_button);
        etHymnNumber = (EditText) findViewById(R.id.etHymnNumber);
        initRecyclerView();
        functions = new UserFunctions(this);
        detail = new ArrayList<>();
        // The form opens with one empty stanza row.
        GettersAndSetters Details = new GettersAndSetters();
        Details.setBindType(1);
        Details.setText("");
        detail.add(Details);
        recyclerAdapter = new RecyclerAdapterAdd(detail, this);
        recyclerView.setAdapter(recyclerAdapter);
        selectType = getIntent().getStringExtra("selectType");
        fab_button.attachToRecyclerView(recyclerView);
        // Each tap appends another empty stanza; notifyDataSetChanged redraws because the adapter
        // shares this list.
        fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setBindType(1);
                Details.setText("");
                detail.add(Details);
                recyclerAdapter.notifyDataSetChanged();
            }
        });
    }
    private void initRecyclerView(){
        recyclerView.setPadding(recyclerView.getPaddingLeft(),recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }
    private void initToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Hymns");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                // The hymn number only has to be non-empty here; it is parsed as an integer only
                // after a successful upload.
                hymnNumberString = functions.getText(etHymnNumber);
                if (hymnNumberString.contentEquals("")) {functions.showMessage("Enter hymn number");}
                else {sendData();}
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it so super.onDestroy still runs.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        }catch (Exception e){
            Log.e("rror","> " + e.getMessage());
        }
        super.onDestroy();
    }
    /**
     * Builds the upload JSON from hymn number, denomination, content type "H" and a stanza array
     * numbered from 1 in list order. The first empty stanza ends the loop with a toast and blocks
     * sending: for stanzas "a", "", "c" the array holds only stanza 1 and no task starts.
     */
    private void sendData() {
        boolean stopSending = false;
        if (detail.size()>0){
            JsonObject jsoner = new JsonObject();
            jsoner.addProperty(StaticVariables.HYMNUMBER, hymnNumberString);
            jsoner.addProperty(StaticVariables.DENOMINATION, selectType);
            jsoner.addProperty(StaticVariables.CONTENTTYPE, "H");
            JsonArray stanzers = new JsonArray();
            for(int i = 0; i < detail.size(); i++){
                JsonObject stanzer = new JsonObject();
                GettersAndSetters gt = detail.get(i);
                stanzer.addProperty(StaticVariables.STANZER_NUM, i+1);
                if (gt.text.contentEquals("")){
                    stopSending = true;
                    Toast.makeText(this, "Lyrics cannot be empty",Toast.LENGTH_LONG).show();
                    break;
                }else{stanzer.addProperty(StaticVariables.LYRICS, detail.get(i).text);}
                stanzers.add(stanzer);
            }
            jsoner.add(StaticVariables.STANZERS, stanzers);
            jsonString = jsoner.toString();
            System.out.println(jsoner.toString());
            if (!stopSending) {
                // RegUser reads jsonString and hymnNumberString from fields, so both are set
                // before it runs.
                new RegUser().execute();
            }
        }else{Toast.makeText(this, "Empty hymns",Toast.LENGTH_LONG).show();}
    }
    class RegUser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so that any failed call leaves -1, which onPostExecute reports as no
            // connection.
            respone = -1;
            message = "";
            pDialog = functions.prepareDialog("Registering ...", false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            SoapObject request = new SoapObject("http://beans.chb.example/", "updateContent");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName(StaticVariables.USER_ID);
            // The user id comes from preferences, defaulting to "1", and is sent as an integer.
            pi1.setValue(Integer.parseInt(functions.getPref(StaticVariables.USER_ID, "1")));
            pi1.setType(Integer.class);
            request.addProperty(pi1);

            pi1 = new PropertyInfo();
            pi1.setName(StaticVariables.JSONSTRING);
            pi1.setValue(jsonString);
            pi1.setType(String.class);
            request.addProperty(pi1);

            pi1 = new PropertyInfo();
            pi1.setName(StaticVariables.CONTENTTYPE);
            pi1.setValue("H");
            pi1.setType(String.class);
            request.addProperty(pi1);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/updateContent", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                try {
                    // The first property of the reply body is a JSON string with the response code
                    // and message. Any failure in the call or the parsing is only printed and
                    // leaves respone at -1.
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                } catch (JSONException e) {e.printStackTrace();
                } catch (Exception ex) {ex.printStackTrace();}
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Codes other than -1, 0 and 1 only close the dialog.
            switch (respone){
                case -1:
                    Toast.makeText(AddHymn.this, "No internet connection",Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    Toast.makeText(AddHymn.this, message,Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Each stanza is stored locally with number i+1 under the parsed hymn number.
                    // A non-numeric hymn number throws here, so the catch skips the form reset
                    // while finally still closes the database.
                    DataBaseHelper dbs = new DataBaseHelper(AddHymn.this, "HymnBook", 3);
                    try {
                        dbs.createDataBase();
                        dbs.openDataBase();
                        for(int i = 0; i < detail.size(); i++){
                            GettersAndSetters gt = detail.get(i);
                            dbs.insertIntoLyrics(Integer.parseInt(hymnNumberString), selectType, i + 1, gt.text);
                        }
                        etHymnNumber.setText("");
                        Toast.makeText(AddHymn.this, message,Toast.LENGTH_LONG).show();
                        // detail is replaced, not cleared, so a new adapter is set; the receiver
                        // then writes into the new list held by the field.
                        detail = new ArrayList<>();
                        GettersAndSetters Details = new GettersAndSetters();
                        Details.setBindType(1);
                        Details.setText("");
                        detail.add(Details);
                        recyclerAdapter = new RecyclerAdapterAdd(detail, AddHymn.this);
                        recyclerView.setAdapter(recyclerAdapter);
                    }catch (Exception e){e.printStackTrace();
                    }finally {dbs.close();}
                    break;
            }
        }
    }
}
