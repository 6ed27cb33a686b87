/*
 * Shows locally stored hymns in a two-column grid and asks a SOAP web service for newer entries.
 * On start, receieveLocal reads the stored hymns. If there are any, BindAsync turns the cursor
 * into the detail list off the main thread while callSOngs sends a request carrying the saved
 * update id. If the table is empty, the retry view rpMain is shown instead. getSongs stores any
 * returned hymns and the new update id, and re-reads the table only when reload is set. Grid taps
 * arrive as MESSAGE_LOCALSONG broadcasts and open LocalSongsLyrics for the chosen entry.
 */
package com.sollalin.churchhandbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LocalSongs extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    RippleView rpMain;
    RelativeLayout rlmain;
    ProgressBar pbBar;
    /**
     * Backs the grid. bindData replaces it with a new list, and the receiver looks entries up in
     * it by position.
     */
    ArrayList<GettersAndSetters> detail;
    UserFunctions functions;
    FloatingActionButton fab_button;
    Cursor c;
    Database db;
    /**
     * Index 0 is the icon stored as the like state when no preference exists for a song.
     */
    int[] likeIcons = new int[]{R.drawable.bookmark, R.drawable.likedicon};
    /**
     * Holds -1 until a reply is parsed. onPreExecute resets it, doInBackground writes it, and
     * onPostExecute reads it to choose the outcome.
     */
    int respone = -1;
    String message = "";
    /**
     * Holds the row count from the last receieveLocal. Zero means nothing is on screen, so
     * getSongs shows the spinner and, on a server response of 0, the retry view.
     */
    int totalCount=0;
    /**
     * The retry tap sets this to true. After a successful fetch it makes getSongs re-read the
     * table so the grid is rebuilt; on the first automatic fetch it is false.
     */
    boolean reload = false;
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "rowclicked" broadcasts are handled. pos is checked because detail stays null
            // until bindData runs, and a missing extra yields -1.
            if ("rowclicked".equals(intent.getStringExtra("type"))) {
                int pos = intent.getIntExtra("pos", -1);
                if (detail == null || pos < 0 || pos >= detail.size()) {
                    return;
                }
                GettersAndSetters gt = detail.get(pos);
                if (gt == null) {
                    return;
                }
                Intent it = new Intent(context, LocalSongsLyrics.class);
                // text holds the row's server_id, set through setText in bindData.
                it.putExtra("number", gt.text);
                it.putExtra(StaticVariables.LOCALSONGS, gt.jsonString);
                it.putExtra(StaticVariables.TITLE, gt.heading);
                it.putExtra("pos", pos);
                context.startActivity(it);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter(StaticVariables.MESSAGE_LOCALSONG));
        setContentView(R.layout.localsongs);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rpMain = (RippleView) findViewById(R.id.rpMain);
        rlmain = (RelativeLayout) findViewById(R.id.rlmain);
        pbBar = (ProgressBar) findViewById(R.id.pbBar);
        fab_button = (FloatingActionButton) findViewById(R.id.fab_button);
        functions = new UserFunctions(this);
        initRecyclerView();
        // Runs after the views and the layout manager are set up, because it may show rpMain or
        // attach an adapter.
        receieveLocal();
        rpMain.setOnClickListener(this);
        fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocalSongs.this,AddLocalHymns.class));
            }
        });
    }
    /**
     * Sends the last update id saved by getSongs, or "0" when none has been saved yet, along with
     * the user id and app version.
     */
    private void callSOngs() {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE, "getLocalSongs");
        json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID, ""));
        json.addProperty(StaticVariables.LOCALSONGUPDATEID, functions.getPref(StaticVariables.LOCALSONGUPDATEID, "0"));
        json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
        new getSongs().execute(json.toString());
    }
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Local Songs");
        mToolbar.setTitleTextColor( getResources().getColor(android.R.color.white));


    }

    private void initRecyclerView() {
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecorationSam(spacingInPixels));
        // Passes the current padding values back unchanged.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void receieveLocal() {
        try {
            db = new Database(this);
            db.open();
            c = db.getAllLocalHymns("");
            totalCount = c.getCount();
            // When rows exist, the background bind and the server check start together. reload is
            // false so a successful fetch does not re-read the table.
            if (c.getCount() > 0) {
                // bindData reads the cursor in the background, then closes it and the database.
                new BindAsync().execute();
                reload = false;
                callSOngs();
            } else {
                // BindAsync is not started on this path, so the cursor and database are closed
                // here. rpMain is shown so the user can fetch songs.
                c.close();
                rpMain.setVisibility(View.VISIBLE);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on BindAsync's worker thread. Each row's jsonstring is parsed, and the last element of
     * its lyrics array supplies the preview text. For example, a song with 3 stanzas gets stanza
     * number "3" and the lyrics at index 2. An empty array makes getJSONObject(-1) throw; the
     * catch ends the loop, and the rows already added stay in detail.
     */
    private void bindData() {
        try {
            c.moveToFirst();
            JSONObject cd;
            StaticVariables sv = new StaticVariables();
            detail = new ArrayList<GettersAndSetters>();
            while (c.isAfterLast() == false) {
                cd = new JSONObject(c.getString(c.getColumnIndex("jsonstring")));
                JSONArray lyricsArray = cd.getJSONArray(StaticVariables.SONGLYRICS);
                GettersAndSetters Details = new GettersAndSetters();
                int totalLength = lyricsArray.length();
                JSONObject json = lyricsArray.getJSONObject(totalLength - 1);
                Details.setImage(R.drawable.settingslocalsongs);
                Details.setHeading(c.getString(c.getColumnIndex("title")));
                String hymnNumber = c.getString(c.getColumnIndex("server_id"));
                // The like count and like icon are read from preferences keyed by server_id +
                // LOCALSONGS + TOTALLIKES or LIKE. They default to 0 and likeIcons[0].
                Details.setTotalLikes(functions.getPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.TOTALLIKES,0)+"");
                Details.setLike(functions.getPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.LIKE,likeIcons[0]));
                Details.setText(c.getString(c.getColumnIndex("server_id")));
                Details.setStanzaNumber(totalLength + "");
                Details.setTitle(sv.getString2(StaticVariables.LYRICS, json));
                Details.setBindType(4);
                Details.setJsonString(c.getString(c.getColumnIndex("jsonstring")));
                Details.setVisibility(View.GONE);
                // Matches the filter registered in onCreate, so row broadcasts reach
                // mHandleMessageReceiver.
                Details.setBroadcast(StaticVariables.MESSAGE_LOCALSONG);
                detail.add(Details);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor and database whether or not parsing finished. Any later read must
            // go through receieveLocal, which reopens them.
            c.close();
            db.close();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The exception is only logged, so a failed unregister does not stop super.onDestroy
            // from running.
            unregisterReceiver(mHandleMessageReceiver);

        } catch (Exception e) {
            Log.e("rror", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rpMain:
                // The listener is set inside the click, so the fetch starts once the ripple
                // animation completes. Each tap sets the listener again.
                rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Marks this as a manual fetch so that a successful reply rebuilds the
                        // grid through receieveLocal.
                        reload = true;
                        callSOngs();
                    }
                });
                break;
        }
    }
    class getSongs extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the retry view and resets respone, so a value left from an earlier call cannot
            // decide this outcome.
            rpMain.setVisibility(View.GONE);
            respone = -1;
            // The spinner appears only when no stored songs are displayed.
            if(totalCount==0)
            pbBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... args) {
            // Calls the contactServer operation with a single REQUEST property that carries the
            // JSON string from callSOngs.
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo info = new PropertyInfo();
            info.setName(StaticVariables.REQUEST);
            info.setValue(args[0]);
            info.setType(String.class);
            request.addProperty(info);
            // Uses a SOAP 1.1 envelope.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** " + resultsRequestSOAP.getProperty(0));
                try {
                    // The reply is a JSON string in the first body property. If the transport or
                    // parsing fails before RESPONSE is read, respone stays -1 and is reported as
                    // no connection.
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    if (respone == 1) {
                        functions.setPref(StaticVariables.LOCALSONGUPDATEID,json.getString(StaticVariables.LOCALSONGUPDATEID));
                        // Uses a local Database instance, separate from the field that
                        // receieveLocal and bindData open and close.
                        Database db = new Database(LocalSongs.this);
                        db.open();
                        db.insertBulkLocalHymns(json.getJSONArray(StaticVariables.LOCALSONGS));
                        db.close();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            pbBar.setVisibility(View.GONE);
            // -1 means no parsed reply, 0 means the server returned a message to show, and 1 means
            // songs were stored.
            switch (respone) {
                case -1:
                    functions.showMessage("No internet connection");
                    break;
                case 0:
                    functions.showMessage(message);
                    if(totalCount==0)
                        rpMain.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // After the automatic fetch, the grid keeps the rows read before it; only the
                    // retry path re-reads the table.
                    if (reload)
                        receieveLocal();
                    break;
                default:
                    break;
            }
        }
    }

    class BindAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try {
                // Fills detail off the main thread; onPostExecute then uses it on the main thread.
                bindData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // Creates a new adapter each time binding finishes, so a reload replaces the grid
            // contents.
            RecyclerAdapterList recyclerAdapter = new RecyclerAdapterList(detail, LocalSongs.this,functions);
            recyclerView.setAdapter(recyclerAdapter);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
