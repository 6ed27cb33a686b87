/*
 * Lets the user tick which services to follow, then saves the choice to the server and to the
 * local database. A background task loads the rows from the local services table into the shared
 * detail list, and a recycler view shows them. Each tick arrives as a broadcast that updates that
 * list. Tapping Done, after its ripple finishes, sends the ticked server ids as a JSON request
 * over SOAP. On success, every row's ticked state is written to the database and the screen
 * closes, opening Home only when no "from" extra was given.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SelectService extends AppCompatActivity{
    RecyclerView recyclerView;
    RecyclerAdapterLyricsServices recyclerAdapter;
    /**
     * Rows shown in the list. The field is null until bindData runs on the background thread, and
     * the receiver, the Done handler and FollowServices all read it.
     */
    ArrayList<GettersAndSetters> detail;
    /**
     * Applies a tick change sent from a row. Only broadcasts whose type is "select" are handled;
     * all others are ignored.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if("select".equals(intent.getStringExtra(StaticVariables.TYPE))) {
                        int position    = intent.getIntExtra(StaticVariables.POSITION, -1);
                        // A missing position arrives as -1, and detail may still be null while the
                        // first load runs; both cases drop the message. For example, with 5 rows,
                        // position 4 is applied and position 5 is ignored.
                        if (detail != null && position >= 0 && position < detail.size()) {
                            // A missing SELECTED extra counts as unticked, and the adapter is then
                            // refreshed so the row redraws.
                            detail.get(position).selected = intent.getBooleanExtra(StaticVariables.SELECTED, false);
                            if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
                        }
                    }

                }
            };
    RelativeLayout rlDone;
    RippleView rpDone;
    String from;
    ProgressDialog pDialog;
    UserFunctions functions;
    String message;
    /**
     * Outcome of the last save: -1 means no reply was parsed, 0 means a refusal with a message,
     * and 1 means success. onPostExecute chooses its action from this value.
     */
    int respone=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list is built, so ticks are caught as soon as rows exist. It is
        // unregistered in onDestroy.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.DISPLAY_MESSAGE_SERVICES));
        setContentView(R.layout.select_service);
        // A non-null "from" enables the Up button and stops Home from being opened after a
        // successful save.
        from = getIntent().getStringExtra("from");
        initToolbar();

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        rlDone = (RelativeLayout)findViewById(R.id.rlDone);
        rpDone = (RippleView) findViewById(R.id.rpDone);

        initRecyclerView();
        functions = new UserFunctions(this);

        // Fills detail in the background, then creates the adapter on the UI thread.
        new BindAsync().execute();

        rlDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on each tap, so the save starts only once the ripple
                // animation completes.
                rpDone.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Nothing can be sent before the first load has produced both the rows and
                        // the adapter.
                        if (recyclerAdapter == null || detail == null) return;
                        JsonArray services = new JsonArray();
                        // Collects only ticked rows, each as an object holding ID set to
                        // server_id. For example, rows 0 and 2 ticked out of 3 give a two-element
                        // array.
                        for (int i=0;i<detail.size();i++){
                            if (detail.get(i).selected){
                                JsonObject oneService = new JsonObject();
                                oneService.addProperty(StaticVariables.ID,detail.get(i).server_id);
                                services.add(oneService);
                            }
                        }
                        JsonObject json = new JsonObject();
                        json.add(StaticVariables.SUBSCRIBEDSERVICES,services);
                        json.addProperty(StaticVariables.TYPE,"saveMyServices");
                        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
                        System.out.println("------------------"+json.toString());
                        // The version is added after the debug print, so the printed JSON lacks it
                        // but the sent request has it.
                        json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
                        new FollowServices().execute(json.toString());
                    }
                });

            }
        });

    }

    private void initRecyclerView() {
        // Sets the padding to its current values, so the padding stays the same.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        setTitle("Services");

        /*FOR ENABLING BACK BUTTON ON THE ACTIONBAR TOOLBAR*/
        if (from!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen, and every item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; here that failure is
            // only logged.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            Log.e("rror", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Sends the save request and, on success, copies the ticks into the local database.
     */
    class FollowServices extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = functions.prepareDialog("Subscribing ...",false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            // Create SOAP Request
            SoapObject request = new SoapObject(
                    "http://beans.chb.example/",
                    "contactServer");

            // Property which holds request
            PropertyInfo propInfo = new PropertyInfo();

            // Set Property for request
            PropertyInfo info = new PropertyInfo();
            info.setName(StaticVariables.REQUEST);
            // args[0] is the JSON built in the Done handler, sent as the single string property of
            // contactServer.
            info.setValue(args[0]);
            info.setType(String.class);
            request.addProperty(info);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);



            // Initialize with the url
            final HttpTransportSE se = new HttpTransportSE(StaticVariables.URL);

            try {
                // Blocking SOAP 1.1 call. Any network failure lands in the outer catch and leaves
                // respone unchanged, which is -1 on a first attempt.
                se.call("http://beans.chb.example/ChbWS/contactServer", envelope);

                // Get Request
                final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+resultsRequestSOAP.getProperty(0));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    // respone is set before message is read, so a reply without a MESSAGE key
                    // still updates respone. The JSONException from the missing key is silently
                    // ignored.
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    if(respone==1){
                        // The database is written on the background thread, before onPostExecute
                        // closes the screen.
                        Database db = new Database(SelectService.this);
                        db.open();

                        // Every shown service takes its ticked state, so an untick stops following too.
                        for (GettersAndSetters service : detail) db.updateServices(service.server_id, service.selected ? 1 : 0);
                        db.close();
                    }

                }catch (JSONException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread once the call ends. If no reply was parsed on a first attempt,
            // respone is still -1 and a no-connection message is shown.
            pDialog.dismiss();
            switch (respone){
                case -1:
                    functions.showMessage("No internet connection please try again");
                    break;
                case 0:
                    functions.showMessage(message);
                    break;
                case 1:
                    // Without "from", the flow continues to Home; otherwise the screen simply
                    // closes back to its caller.
                    if (from == null)startActivity(new Intent(SelectService.this,Home.class));
                    finish();
                    break;
            }
        }
    }

    /**
     * Loads rows off the UI thread, then binds a fresh adapter over detail.
     */
    class BindAsync extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                bindData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            recyclerAdapter = new RecyclerAdapterLyricsServices (detail,SelectService.this);
            recyclerView.setAdapter(recyclerAdapter);
        }
    }

    /**
     * Rebuilds detail from every stored service. A following value of 1 becomes ticked and any
     * other value becomes unticked, and each row's visibility is set to VISIBLE. A failure is only
     * printed, which leaves detail partly filled, or unchanged if the failure happens before the
     * new list is created.
     */
    private void bindData() {
        try {
            Database db = new Database(this);
            db.open();
            Cursor c = db.getAllServices();
            c.moveToFirst();
            detail = new ArrayList<>();
            while (c.isAfterLast() == false) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setVisibility(View.VISIBLE);
                Details.setTitle(c.getString(c.getColumnIndex("title")));
                Details.setDescription(c.getString(c.getColumnIndex("description")));
                Details.setServer_id(c.getString(c.getColumnIndex("server_id")));
                int following = c.getInt(c.getColumnIndex("following"));
                if (following==1){
                    Details.setSelected(true);
                }else{
                    Details.setSelected(false);
                }
                detail.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
