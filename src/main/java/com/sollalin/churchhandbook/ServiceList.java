/*
 * Lists the messages of one service, paging first through the local database and then through the
 * server. The service id and title come from the launching intent. A pull on the swipe layout
 * either doubles the local window or, once that window covers every stored message, asks the
 * server for the next block. A successful fetch is saved to the database and the list is reloaded.
 * Each reload builds its rows in its own task and swaps them into the shared list on the UI
 * thread.
 */
package com.sollalin.churchhandbook;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServiceList extends AppCompatActivity{
    RecyclerView recyclerView;
    RecyclerAdapterLyricsServices recyclerAdapter;
    ArrayList<GettersAndSetters> detail;

    /**
     * Bounds of the local window. to is the number passed to the database read, and from is kept
     * at to minus 20 but is used only in the first server request.
     */
    int from;
    int totalinDb;
    int to =20;
    /**
     * Server paging window, advanced by 20 after each successful fetch: 1..20, then 21..40, and so
     * on.
     */
    int serverFrom=1;
    int serverTo=20;
    /**
     * Static, so every instance shares it and its count survives reopening this screen within the
     * same process. Each successful fetch increments it.
     */
    static int counter = 1;
    String id;

    UserFunctions functions;
    SwipyRefreshLayout swipyrefreshlayout;
    int respone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_list);
        initToolbar();

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        swipyrefreshlayout = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);

        initRecyclerView();
        functions = new UserFunctions(this);
        id = getIntent().getStringExtra(StaticVariables.ID);
        new BindAsync().execute();

        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Example: with 50 stored messages and to=20, one pull sets to=40 and from=20. The
                // next pull sets to=80, and since 80 is not below 50, the pull after that goes to
                // the server.
                if (to<totalinDb){
                    to*=2;
                    from = (to-20);
                    new BindAsync().execute();
                }else{
                    // Uses the server window, not the local from and to.
                    getServiceMessages(serverFrom,serverTo);
                }
            }
        });
        // Initial fetch with from=0 and to=20, which runs alongside the first local load.
        getServiceMessages(from,to);
    }

    private void initRecyclerView() {
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        /*FOR ENABLING BACK BUTTON ON THE ACTIONBAR TOOLBAR*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The service title that ServiceFragment passes as TYPE.
        setTitle(getIntent().getStringExtra(StaticVariables.TYPE));
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills rows, which belongs to the calling task. While counter is 1 and no shared list exists
     * yet, the window is reset to 0..20 and a new shared list is created. Otherwise, only a
     * missing list is created.
     */
    private void bindData(ArrayList<GettersAndSetters> rows) {
        if (counter == 1 && detail == null){
            from = 0;
            to = 20;
            detail = new ArrayList<>();
            recyclerAdapter = null;
        }

        try {
            if (detail == null){
                detail = new ArrayList<>();
            }
            // The list is read again from the first message, so a fetch or a reopening adds no copies;
            // it is read into the task's own rows, which onPostExecute puts in the shown list.
            Database db = new Database(this);
            db.open();
            // The stored total decides, on the next pull, whether to widen the local window or
            // fetch from the server.
            totalinDb = db.getTotalChildren(id);
            Cursor c = db.getAllChildren(id,to,0);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                GettersAndSetters Details = new GettersAndSetters();
                // Message rows carry only a title and description, with visibility set to GONE and
                // never ticked.
                Details.setVisibility(View.GONE);
                Details.setTitle(c.getString(c.getColumnIndex("title")));
                Details.setDescription(c.getString(c.getColumnIndex("description")));
                Details.setSelected(false);
                rows.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the getServiceNotificationList request from the given bounds, this service's id, the
     * user id and the app version, then sends it in getMessages.
     */
    private void getServiceMessages(int from, int to) {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.FROM,from);
        json.addProperty(StaticVariables.TO,to);
        json.addProperty(StaticVariables.SERVICESID,id);
        json.addProperty(StaticVariables.TYPE,"getServiceNotificationList");
        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
        new getMessages().execute(json.toString());
    }


    class getMessages extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each request, so a success from an earlier fetch does not count for this
            // one.
            respone = 0;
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
                se.call("http://beans.chb.example/ChbWS/contactServer", envelope);

                // Get Request
                final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                System.out.println("********** "+resultsRequestSOAP.getProperty(0));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    // A JSONException is ignored. If it happens before this assignment, respone
                    // stays 0 and the refresh indicator just stops.
                    respone = json.getInt(StaticVariables.RESPONSE);
                    if(respone==1){
                        Database db = new Database(ServiceList.this);
                        db.open();
                        // Stores the SERVICEMESSAGE array under this service id, in the
                        // background, before the reload.
                        db.insertIntoServiceChildren(id,json.getJSONArray(StaticVariables.SERVICEMESSAGE));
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
            switch (respone){
                case 1:
                    // Example: the window 1..20 becomes 21..40.
                    serverTo+=20;
                    serverFrom =(serverTo-19);
                    counter++;
                    new BindAsync().execute();
                    break;
                default:
                    // On failure or refusal, only the refresh indicator is stopped.
                    swipyrefreshlayout.setRefreshing(false);
                    break;
            }
        }
    }

    class BindAsync extends AsyncTask<String,String,String> {
        /**
         * Buffer owned by each task, so the background load never touches the list the adapter is
         * showing.
         */
        ArrayList<GettersAndSetters> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                bindData(rows);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The shared list object is kept so the adapter's reference stays valid; only its
            // contents are replaced, on the UI thread.
            detail.clear();
            detail.addAll(rows);
            // The first load creates and attaches the adapter, and later loads just notify it.
            if(recyclerAdapter==null){
                recyclerAdapter = new RecyclerAdapterLyricsServices (detail,ServiceList.this);
                recyclerView.setAdapter(recyclerAdapter);
            }else {
                recyclerAdapter.notifyDataSetChanged();
            }
            swipyrefreshlayout.setRefreshing(false);
        }
    }




}
