/*
 * Shows one hymn's stanzas from the bundled local database and lets the user like, bookmark, share
 * and comment on it. The hymn number and denomination code from the launching intent key
 * everything: the lyrics query, the preference keys read and written through UserFunctions, the
 * local Database rows and every server request. Each server call builds a JSON string, sends it as
 * the single request property of a SOAP 1.1 call in an AsyncTask, and reads back an integer
 * response code and message, where 1 means success. Comments always reach the screen through the
 * local Database: server results are stored first, then BindAsync reads them back into the comment
 * list. The rebind flag records likes and bookmarks so that going back returns RESULT_OK with the
 * caller's list position.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Most fields are shared between the UI thread and the AsyncTask inner classes, which read and
 * write them directly instead of passing values through task parameters and results.
 */
public class Lyrics extends AppCompatActivity {
    String hymnNumber, denomination;
    TextView tvLike, tvLyricsTopic;
    ImageView ivSend;
    MenuItem likeMenu,action_bookmark;
    RecyclerView recyclerView,recyclerViewComment;
    private SlidingUpPanelLayout mLayout;
    String churchInfo,churchHymn, message;
    ArrayList<GettersAndSetters> detail,commentDetails;
    UserFunctions functions;
    /**
     * liked is 0 or 1 and doubles as the index into likeIcons; respone and message are the
     * activity-level copies that LikeHymn writes, since it declares no fields of its own.
     */
    int liked = 0, respone;
    /**
     * Set while a like request is in flight so repeated taps on the like item cannot start a
     * second LikeHymn before the first finishes.
     */
    boolean sending = false;
    /**
     * Indexed by liked: 0 picks bookmark_white (not liked), 1 picks likedicon (liked).
     */
    int[] likeIcons = {R.drawable.bookmark_white, R.drawable.likedicon};
    EditText etMessage;
    RippleView rpBody;
    /**
     * Holds the trimmed text being sent; UpdateComment stores this field, not its request
     * argument, in the local comment table on success.
     */
    String commentString = "";
    ProgressBar pbBarComment;
    /**
     * Becomes true only after a successful comment fetch, so every panel expansion retries the
     * download until one succeeds.
     */
    boolean hasCalled=false;
    /**
     * Row count of locally stored comments from the last bindComment; 0 makes the expand handler
     * show the spinner while fetching.
     */
    int totalComment =0;
    /**
     * Set after a successful like or a bookmark, so onBackPressed reports a change to the calling
     * screen.
     */
    boolean rebind =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics);
        // The toolbar must be installed before onCreateOptionsMenu runs so the like and bookmark
        // items have an action bar to attach to.
        initToolbar();
        hymnNumber = getIntent().getStringExtra("number");
        denomination = getIntent().getStringExtra("denomination");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewComment = (RecyclerView) findViewById(R.id.recyclerViewComment);
        etMessage = (EditText) findViewById(R.id.etMessage);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvLyricsTopic = (TextView) findViewById(R.id.tvLyricsTopic);
        ivSend = (ImageView) findViewById(R.id.ivSend);
        rpBody = (RippleView) findViewById(R.id.rpBody);
        pbBarComment = (ProgressBar) findViewById(R.id.pbBarComment);
        // functions must exist before the getPref call below and before any AsyncTask runs, since
        // all of them read preferences through it.
        functions = new UserFunctions(Lyrics.this);
        // Layout managers are set here, before bindData attaches the lyrics adapter.
        initRecyclerView();
        // Shows the cached like total first; LikeHymn overwrites this pref and the label once the
        // server returns a fresh count.
        tvLike.setText("" + functions.getPref(hymnNumber + denomination + StaticVariables.TOTALLIKES, 0));
        // createDataBase failing is treated as fatal: the IOException is rethrown as an Error, so
        // the activity cannot start without the hymn database.
        DataBaseHelper db = new DataBaseHelper(Lyrics.this, "HymnBook", 3);
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new Error("Unable to create database");
        }
        try {
            db.openDataBase();
            Cursor lyricsCursor = db.getLyrics(hymnNumber, denomination);
            // bindData consumes and closes the cursor, so the database can be closed right after.
            bindData(lyricsCursor);
            db.close();
            // The liked state comes from the per-hymn pref whose key is hymnNumber + denomination
            // + LIKE, for example "12" + "M" + LIKE.
            liked = functions.getPref(hymnNumber + denomination + StaticVariables.LIKE,0);
            System.out.println(" ******************************************* " + liked);
            Database dbr = new Database(Lyrics.this);
            dbr.open();
             // Integer.parseInt throws on a non-numeric hymn number; the catch below only prints
             // it, and by then the lyrics are already bound.
             Cursor c=dbr.isLiked(denomination, Integer.parseInt(hymnNumber));
            if(c!=null) {
                System.out.println("******************************************* " + c.getCount());
                if(c.getCount()>0)
                {
                    c.moveToFirst();
                    System.out.println(" ******************************************* " + liked);
                }
                c.close();
            }
            dbr.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read and sent inside rpBody's ripple-complete callback, which
                // each click registers again, replacing the previous listener.
                rpBody.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        commentString = etMessage.getText().toString().trim();
                        // Blank or whitespace-only input is dropped here because the text was
                        // trimmed first, so no request is sent.
                        if(!commentString.contentEquals(""))
                        {
                            sendComment(commentString);

                        }

                    }

                });



            }
        });
        // Reports the view to the server without waiting; ViewHym ignores the reply.
        viewHymn();
        // Fills the comment list from comments already stored on the device, before any server
        // fetch.
        new BindAsync().execute();
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }

            @Override
            public void onPanelExpanded(View panel) {
                // The server is asked for comments only on expansion and only until one fetch has
                // succeeded; after that, expansions reuse the local copy.
                if(!hasCalled)
                {
                    // The spinner appears only when there is nothing local to show; HymnComments
                    // hides it again in onPostExecute on success or failure.
                    if(totalComment ==0)
                    {
                        pbBarComment.setVisibility(View.VISIBLE);
                    }
                    JsonObject json = new JsonObject();
                    json.addProperty(StaticVariables.TYPE,"getHymnComments");
                    json.addProperty(StaticVariables.DENOMINATION,denomination);
                    json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
                    json.addProperty(StaticVariables.HYMNUMBER,hymnNumber);
                    json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
                    new HymnComments().execute(json.toString());
                }



            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });


    }

    private void initRecyclerView() {
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(Lyrics.this));
        recyclerViewComment.setPadding(recyclerViewComment.getPaddingLeft(), recyclerViewComment.getPaddingTop(), recyclerViewComment.getPaddingRight(), recyclerViewComment.getPaddingBottom());
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(Lyrics.this));
    }

    /**
     * Maps the one- or multi-letter denomination code to a display name; "P" and "PGA" both map to
     * "Presby Hymn". For "M" and "12" the topic reads "MHB  12".
     */
    private void bindData(Cursor lyricsCursor) {
        if(denomination.contentEquals("M")) {
            churchHymn = "MHB";
        } else if(denomination.contentEquals("C")) {
            churchHymn = "Catholic Hymn";
        }else if(denomination.contentEquals("P")) {
            churchHymn = "Presby Hymn";
        }else if(denomination.contentEquals("B")) {
            churchHymn = "Baptist Hymn";
        } else if(denomination.contentEquals("PGA")) {
            churchHymn = "Presby Hymn";
        }else if(denomination.contentEquals("CAN")) {
            churchHymn = "CAN";
        }

        // Each cursor row becomes one bind-type-1 item whose text is the stanza lyrics and whose
        // title is the stanza number as a string; detail is reused later by the share action.
        detail = new ArrayList<>();
        churchInfo = churchHymn+ "  " + hymnNumber+"\n";
        tvLyricsTopic.setText(churchHymn+ "  " + hymnNumber);
        lyricsCursor.moveToFirst();
        while (!lyricsCursor.isAfterLast()) {
            GettersAndSetters Details = new GettersAndSetters();
            Details.setBindType(1);
            Details.setText(lyricsCursor.getString(lyricsCursor.getColumnIndex("lyrics")));
            Details.setTitle(String.valueOf(lyricsCursor.getInt(lyricsCursor.getColumnIndex("stanzanumber"))));
            detail.add(Details);
            lyricsCursor.moveToNext();
        }
        lyricsCursor.close();
        RecyclerAdapterLyrics recyclerAdapter = new RecyclerAdapterLyrics(detail, Lyrics.this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lyrics, menu);
        likeMenu = menu.findItem(R.id.action_like);
        action_bookmark= menu.findItem(R.id.action_bookmark);
        // The like icon is picked from the same per-hymn LIKE pref that onCreate read, defaulting
        // to 0, the not-liked icon.
        likeMenu.setIcon(likeIcons[functions.getPref(hymnNumber + denomination + StaticVariables.LIKE,0)]);
        // The bookmark pref key puts denomination before the number (BOOKMARK + "M" + "12"), the
        // reverse order of the like keys, so lookups must keep this exact order.
        if(functions.getPref(StaticVariables.BOOKMARK+denomination+hymnNumber,false)) {
            action_bookmark.setIcon(R.drawable.star);
        }
        else{
            action_bookmark.setIcon(R.drawable.hearts);

        }
        return true;
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Hymns");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                // churchInfo is rebuilt from detail rather than reused from bindData; two stanzas
                // give "Stanza 1\n\n<text>\n\n\n" followed by "Stanza 2\n\n<text>\n\n\n".
                churchInfo = "";
                for(int i=0; i < detail.size(); i++) {
                    churchInfo = churchInfo + "Stanza " + detail.get(i).title + "\n\n"+ detail.get(i).text + "\n\n\n";
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, churchInfo+ "\n\n\nGenerated by Church HandBook. Send your comments to info@hymnapp.example");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.action_like:
                // While a like request is in flight, further taps do nothing; the pressed icon
                // stays until LikeHymn.onPostExecute restores the icon from likeIcons[liked].
                if(!sending) {
                    sending = true;
                    likeMenu.setIcon(R.drawable.likepressed);
                    // The request asks for the opposite of the current state: 1 to like when liked
                    // is 0, otherwise 0 to unlike. liked itself changes only after the server
                    // confirms.
                    if (liked == 0) {
                       sendLike(1);
                    } else {
                       sendLike(0);
                    }
                }
                break;
            case R.id.action_bookmark:
                try
                {
                    Database db = new Database(Lyrics.this);
                    db.open();
                    // The bookmark is written to the local table and the pref; the pref alone
                    // decides the star icon the next time the menu is created.
                    db.insertIntoBookMark(denomination, Integer.parseInt(hymnNumber));
                    functions.setPref(StaticVariables.BOOKMARK+denomination+hymnNumber,true);
                    Toast.makeText(Lyrics.this, "Hymn added to bookmark ", Toast.LENGTH_LONG).show();
                    action_bookmark.setIcon(R.drawable.star);
                    rebind=true;
                    db.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }

        // Every item, handled or not, falls through to the superclass, whose return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * i is the requested like state, 1 or 0, sent with the hymn number and denomination under the
     * SEND key names that only this request uses.
     */
    private void sendLike(int i) {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"updateHymnlikes");
        json.addProperty(StaticVariables.HYMNUMBERSEND,hymnNumber);
        json.addProperty(StaticVariables.HYMNTYPESEND,denomination);
        json.addProperty(StaticVariables.LIKE,i);
        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
        new LikeHymn().execute(json.toString());
    }

    @Override
    public void onBackPressed() {
        // Only when a like or bookmark succeeded is RESULT_OK returned, carrying the "pos" extra
        // the caller supplied; Bundle.getInt gives 0 if "pos" was never set.
        if(rebind){
            Intent it=new Intent();
            Bundle bund=new Bundle();
            bund.putInt("pos",getIntent().getExtras().getInt("pos"));
            it.putExtras(bund);
            setResult(RESULT_OK,it);
        }
        super.onBackPressed();
    }

    private void viewHymn() {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"hymnViewed");
        json.addProperty(StaticVariables.DENOMINATION,denomination);
        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.HYMNUMBER,hymnNumber);
        json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
        new ViewHym().execute(json.toString());
    }

    private void sendComment(String message) {

        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"updateHymnComments");
        json.addProperty(StaticVariables.DENOMINATION,denomination);
        json.addProperty(StaticVariables.COMMENT,message);
        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.HYMNUMBER,hymnNumber);
        json.addProperty(StaticVariables.VERSION,StaticVariables.APPVERSIONNUMBER);
        new UpdateComment().execute(json.toString());
    }

    /**
     * Fire-and-forget view report; its respone and message fields hide the activity's fields, and
     * onPostExecute ignores the outcome.
     */
    class ViewHym extends AsyncTask<String, String, String> {
        String message;
        int respone;
        protected void onPreExecute() {
            super.onPreExecute();
            respone = -1;
            message = "";
        }
        protected String doInBackground(String... args) {
            // Every task uses the same pattern: the JSON string is the only property of a
            // contactServer SOAP 1.1 request, and the reply's first property is parsed as a JSON
            // object.
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);

                } catch (JSONException ex) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
        }
    }

    /**
     * Sends the user's comment and, on success, stores it locally so the list can be rebuilt from
     * the database without fetching every comment again.
     */
    class UpdateComment extends AsyncTask<String, String, String> {
        String message;
        ProgressDialog pDialog;
        int respone;
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog stays up for the whole request and is dismissed first in
            // onPostExecute, whatever the outcome.
            pDialog = new UserFunctions(Lyrics.this).prepareDialog("Sending comment...",false);
            pDialog.show();
            // respone starts at -1 so a network or parse failure, which never sets it, is reported
            // as "Unable to send comment".
            respone = -1;
            message = "";
        }
        protected String doInBackground(String... args) {
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    switch (respone) {
                        case -1:
                            break;

                        case 0:
                            break;
                        case 1:
                            Database db = new Database(Lyrics.this);
                            db.open();
                            // The comment is stored under the id the server returned, with the
                            // username held in preferences, so the local row matches the server's.
                            db.insertSingleComment(json.getString(StaticVariables.COMMENTID),commentString, functions.getPref(StaticVariables.USERNAME,""), hymnNumber, denomination);
                            db.close();
                            break;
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
            pDialog.dismiss();
            // -1 means the call or parse failed, 0 shows the server's own message, and 1 clears
            // the input and rebinds the list from the database.
            switch (respone) {
                case -1:
                    functions.showMessage("Unable to send comment");
                    break;
                case 0:
                    functions.showMessage(message);
                    break;
                case 1:
                    commentString="";
                    etMessage.setText("");
                    new BindAsync().execute();
                    break;
            }

        }
    }

    /**
     * Toggles the like on the server; on success it flips liked, stores the server's total in
     * prefs and the Database, and sets rebind for the caller.
     */
    class LikeHymn extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... args) {
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    // Only response 1 changes state; -1 or 0 leave liked as it was, so
                    // onPostExecute puts back the icon the user saw before tapping.
                    switch (respone) {
                        case -1:
                            break;

                        case 0:
                            break;
                        case 1:

                            rebind=true;
                            Database db = new Database(Lyrics.this);
                            db.open();
                            // liked is flipped only after the server accepts, so the local state
                            // follows the server's, not the tap.
                            if (liked == 0) {
                                liked = 1;
                            } else {
                                liked =0;
                            }
                            functions.setPref(hymnNumber + denomination + StaticVariables.TOTALLIKES,json.getInt(StaticVariables.TOTALLIKES));
                            db.insertIntoLikes(Integer.parseInt(hymnNumber),denomination, liked, json.getInt(StaticVariables.TOTALLIKES));
                            db.close();

                            break;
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
        /**
         * Runs after success and failure alike: it clears sending, sets the icon and total from
         * current values, and writes liked to the LIKE pref that onCreate and the menu read.
         */
        protected void onPostExecute(String file_url) {
            sending=false;
            likeMenu.setIcon(likeIcons[liked]);
            tvLike.setText("" + functions.getPref(hymnNumber + denomination + StaticVariables.TOTALLIKES, 0));
            functions.setPref(hymnNumber + denomination + StaticVariables.LIKE, liked);
        }
    }

    /**
     * Rebuilds commentDetails from the local comment table for this hymn; each item's text is the
     * username, two spaces, then the comment, e.g. "Ama  Nice hymn".
     */
    private void bindComment() {
        try
        {
            Database db = new Database(Lyrics.this);
            db.open();
            Cursor c =db.getHymnComments(hymnNumber, denomination);
            // totalComment tracks the local row count so the panel handler knows whether a spinner
            // is needed.
            totalComment=c.getCount();
            c.moveToFirst();
            // A fresh list is built on each call; BindAsync.onPostExecute hands it to a new
            // adapter, so stale items never mix with new ones.
            commentDetails = new ArrayList<>();
            System.out.println("in bind comment "+c.getCount());
            while (!c.isAfterLast()) {
                GettersAndSetters Details = new GettersAndSetters();
                String name=c.getString(c.getColumnIndex("username"));
                Details.setText(name+"  "+c.getString(c.getColumnIndex("comment")));
                Details.setName(name);
                commentDetails.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();

            }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads all comments for the hymn and bulk-stores them locally; showing them is left to
     * BindAsync.
     */
    class HymnComments extends AsyncTask<String, String, String> {
        int respone;
        String message;
        protected void onPreExecute() {
            super.onPreExecute();
            respone = -1;
            message = "";
        }
        protected String doInBackground(String... args) {
            // json is declared outside the try so the bulk insert below can read the COMMENTS
            // array after the parse step.
            JSONObject json = null;
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                try {
                    json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    // comments are stored only on a successful response
                    if (respone != 1) {
                        return null;
                    }

                } catch (JSONException ex){
                    // Parse failures return quietly with respone still -1, so onPostExecute only
                    // hides the spinner and the next expansion retries.
                    return null;
                }catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                try
                {
                    Database db = new Database(Lyrics.this);
                    db.open();
                    // The server's COMMENTS array goes straight to the Database for this
                    // denomination and number; a failure here is only printed, and respone stays
                    // 1.
                    db.insertBulkComment(json.getJSONArray(StaticVariables.COMMENTS),denomination,hymnNumber);
                    db.close();

                }catch(Exception e)
                {
                    e.printStackTrace();
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            pbBarComment.setVisibility(View.GONE);
            // hasCalled is set only on response 1, so failed fetches leave later expansions free
            // to try again.
            if(respone==1)
            {
                hasCalled=true;
                new BindAsync().execute();
            }
        }
    }

    /**
     * Reads comments off the main thread through bindComment, then attaches the adapter on the
     * main thread. It runs at start-up, after a sent comment and after a successful fetch.
     */
    class BindAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            try {
                System.out.println("Coming to send bind data");
                bindComment();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            // The adapter receives functions as well as the list, so each run builds a new adapter
            // from the latest commentDetails.
            RecyclerAdapterLyricsComment recyclerAdapter = new RecyclerAdapterLyricsComment(commentDetails, Lyrics.this, functions);
            recyclerViewComment.setAdapter(recyclerAdapter);
        }
    }

}
