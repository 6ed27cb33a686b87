/*
 * Shows the lyrics of one local song, passed in as a JSON string through the launching Intent. The
 * lyrics appear as a title row followed by one numbered row per stanza in a RecyclerView, and the
 * user can share, like, bookmark and comment on the song. onCreate reads the intent extras and
 * restores the like state from a preference keyed by hymnNumber + LOCALSONGS + LIKE. It then binds
 * the list and sends a view notice. Views, likes and comments each go out as a JSON string inside
 * a single SOAP "contactServer" call run by an AsyncTask, and the fields liked, sending and
 * commentString are shared between the activity and those tasks. When the server answers 1, a like
 * or comment is also written to the local Database.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LocalSongsLyrics extends AppCompatActivity {

     UserFunctions functions;
    MenuItem likeMenu;
    /**
     * Like state as 0 (not liked) or 1 (liked); it is also used as the index into likeIcons, so it
     * must stay within those two values.
     */
    int liked=0;
    String message,title,hymnNumber,jsonString;
    TextView tvLike;
    /**
     * True while a like request is in flight; it blocks further like taps until
     * LikeHymn.onPostExecute clears it.
     */
    boolean sending=false;
    /**
     * Index 0 is the not-liked icon and index 1 the liked icon; the like preference stores the
     * drawable id itself, not the index.
     */
    int likeIcons[] ={R.drawable.bookmark,R.drawable.likedicon};
    ArrayList<GettersAndSetters> detail;
    RecyclerView recyclerView;
    EditText etMessage;
    ImageView ivSend;
    RippleView rpBody;
    /**
     * Written by LikeHymn, which has no fields of its own; ViewHym and UpdateComment use their own
     * respone instead.
     */
    int respone;
    /**
     * Holds the trimmed text of the last comment sent; UpdateComment saves this field, not its
     * request payload, to the database.
     */
    String commentString="", churchHymn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics);

        hymnNumber =getIntent().getStringExtra("number");
        initToolbar();
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        etMessage=(EditText)findViewById(R.id.etMessage);
        tvLike = (TextView)findViewById(R.id.tvLike);
        ivSend=(ImageView)findViewById(R.id.ivSend);
        rpBody=(RippleView) findViewById(R.id.rpBody);

        functions = new UserFunctions(this);
        initRecyclerView();
        jsonString = getIntent().getStringExtra(StaticVariables.LOCALSONGS);
        title = getIntent().getStringExtra(StaticVariables.TITLE);

        //Set actionbar menu icon for like to be consistent on screen change
        if (likeMenu != null) {
            // onCreateOptionsMenu applies the same stored icon when it builds the menu, so this
            // branch only runs if the menu item already exists.
            likeMenu.setIcon(functions.getPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.LIKE,likeIcons[0]));
        }
        // The preference defaults to likeIcons[0], so a song that was never liked counts as 0; any
        // other stored drawable id counts as liked.
        if((functions.getPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.LIKE,likeIcons[0]))== likeIcons[0]){
            liked =0;
        }else liked=1;

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click only installs a ripple completion listener; the comment is read and
                // sent when the ripple animation on rpBody finishes.
                rpBody.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                        commentString = etMessage.getText().toString().trim();
                        // Empty or whitespace-only input is ignored, because the text is trimmed
                        // first and nothing is sent.
                        if (commentString.contentEquals("")){

                        }else sendComment(commentString);
                    }
                });
            }
        });

        // bindData parses jsonString and uses title, so both extras must be read before this call.
        bindData();
        viewHymn();
    }

    private void initRecyclerView() {

        recyclerView.setPadding(recyclerView.getPaddingLeft(),recyclerView.getPaddingTop(),recyclerView.getPaddingRight(),recyclerView.getPaddingBottom());
        // Shows the rows as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Expects a JSON object whose SONGLYRICS array holds one object per stanza, each with its text
     * under LYRICS. Row 0 (bind type 0) carries the song title, and each stanza row (bind type 1)
     * carries the text plus its number. For example, a three-element array gives four rows titled
     * title, "1", "2", "3". If parsing fails, the stack trace is printed, no adapter is set and
     * detail keeps only the rows added so far.
     */
    private void bindData() {
        try{
            detail = new ArrayList<>();
            JSONObject songsObjec=new JSONObject(jsonString);
            JSONArray songArray = songsObjec.getJSONArray(StaticVariables.SONGLYRICS);

            GettersAndSetters Details = new GettersAndSetters();

            Details.setTitle(title);
            Details.setBindType(0);
            detail.add(Details);
            GettersAndSetters Details1;
            StaticVariables sv = new StaticVariables();
            for (int i=0; i<songArray.length(); i++){
                JSONObject c = songArray.getJSONObject(i);

                Details1 = new GettersAndSetters();

                Details1.setBindType(1);
                Details1.setText(sv.getString2(StaticVariables.LYRICS, c));
                // Stanza numbers are 1-based, so the first array element is labelled "1".
                Details1.setTitle(String.valueOf(i + 1));
                detail.add(Details1);
            }

            RecyclerAdapterLyrics recyclerAdapter = new RecyclerAdapterLyrics(detail, this);
            recyclerView.setAdapter(recyclerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lyrics, menu);
        likeMenu = menu.findItem(R.id.action_like);
        // Shows the stored like icon, falling back to likeIcons[0] when nothing has been saved for
        // this hymn.
        likeMenu.setIcon(functions.getPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.LIKE,likeIcons[0]));
        return true;
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Local Songs");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_share:
                String churchInfo = "";
                // Starts at 1 to skip the title row. Two stanzas produce "Stanza 1", a blank line,
                // the text, then the same block for "Stanza 2", each followed by three newlines.
                for (int i = 1; i<detail.size(); i++){
                    churchInfo += "Stanza "+
                            detail.get(i).title
                            +"\n\n"+
                            detail.get(i).text +
                            "\n\n\n";
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Appends a fixed footer after the stanzas and hands the plain text to whatever
                // app the user picks for ACTION_SEND.
                sendIntent.putExtra(Intent.EXTRA_TEXT, churchInfo+"\n\n\nGenerated by Church HandBook. Send your comments to info@mail.example");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                break;
            case R.id.action_like:
                // While a request is pending the icon shows star_pressed. The request asks for the
                // opposite of the current state: 1 to like when liked is 0, and 0 to unlike
                // otherwise.
                if(!sending){
                    sending=true;
                    likeMenu.setIcon(R.drawable.star_pressed);
                    if(liked ==0){
                        sendLike(1);
                    }else{
                        sendLike(0);
                    }

                }
                break;
            case R.id.action_bookmark:
                // Bookmark the current hymn
                try{
                    // Stores the hymn number in the local bookmark table; any database exception
                    // is printed and no toast appears.
                    Database db = new Database(this);
                    db.open();
                    db.insertIntoBookMark_local(hymnNumber);
                    Toast.makeText(this,"Hymn added to bookmark ", Toast.LENGTH_LONG).show();
                    db.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the like request from the request type, hymn id, the wanted like value, the stored
     * user id (empty if unset) and the app version, then runs LikeHymn with the JSON text.
     */
    private void sendLike(int liker) {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"updateLocalSongslikes");
        json.addProperty(StaticVariables.ID, hymnNumber);
        json.addProperty(StaticVariables.LIKE, liker);
        json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
        new LikeHymn().execute(json.toString());
    }

    /**
     * Reports that this song was opened. It runs once per onCreate, so a screen rotation that
     * recreates the activity sends it again.
     */
    private void viewHymn() {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"ViewedLocalSong");
        json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.ID, hymnNumber);
        json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
        new ViewHym().execute(json.toString());
    }

    /**
     * Sends the comment text with the user id and hymn id; the local copy is saved only after the
     * server confirms.
     */
    private void sendComment(String message) {
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE, "updateLocalSongComments");
        json.addProperty(StaticVariables.COMMENT, message);
        json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID,""));
        json.addProperty(StaticVariables.ID, hymnNumber);
        json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
        new UpdateComment().execute(json.toString());
    }

    /**
     * Declares its own respone and message, which hide the activity fields of the same names. It
     * sets them to -1 and "" before each run.
     */
    class ViewHym extends AsyncTask<String,String,String> {
        String message;
        int respone;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            respone=-1;
            message="";
        }

        protected String doInBackground(String... args) {

            // All three tasks build the same request: a single string property named REQUEST
            // holding the JSON payload, in a SOAP 1.1 envelope posted to StaticVariables.URL.
            String SOAP_ACTION="http://beans.chb.example/ChbWS/contactServer";
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");

            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(StaticVariables.URL);
            try {
                se.call(SOAP_ACTION, envelope);
                // The first property of the reply body is a JSON string holding at least RESPONSE
                // and MESSAGE.
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                JSONObject json;
                try{
                    // If the reply is not valid JSON, the JSONException is swallowed and respone
                    // stays -1.
                    json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                }catch(JSONException e){
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Keeps its own respone and message, reset before each send. onPostExecute maps them to the
     * screen: -1 means a network or parse failure, 0 shows the server's message, and 1 clears the
     * input.
     */
    class UpdateComment extends AsyncTask<String,String,String> {
        String message;
        int respone;
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is dismissed in onPostExecute whatever the outcome.
            pDialog = new UserFunctions(LocalSongsLyrics.this).prepareDialog("Sending comment...", false);
            pDialog.show();

            respone=-1;
            message="";
        }

        protected String doInBackground(String... args) {

            String SOAP_ACTION="http://beans.chb.example/ChbWS/contactServer";
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");

            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(StaticVariables.URL);
            try {
                se.call(SOAP_ACTION, envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                JSONObject json;
                try{
                    json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);

                    // The database write needs the ID the server returns for the new comment. It
                    // stores that ID with commentString, the stored USERNAME and the hymn number.
                    if (respone==1){
                        Database db = new Database(LocalSongsLyrics.this);
                        db.open();
                        db.insertSingleCommentLocalSongs(json.getString(StaticVariables.ID),commentString, functions.getPref(StaticVariables.USERNAME,""), hymnNumber);
                        db.close();
                    }
                }catch(JSONException e){
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            pDialog.dismiss();
            switch (respone){
                case -1:
                    functions.showMessage("Unable to send comment");
                    break;
                case 0:
                    functions.showMessage(message);

                    break;
                case 1:
                    // The field and the input are cleared only on success, so after a failure the
                    // text stays in the box and can be sent again.
                    commentString="";
                    etMessage.setText("");
                    break;
            }
        }
    }

    /**
     * Has no fields of its own, so the respone and message it sets belong to the activity.
     */
    class LikeHymn extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {

            String SOAP_ACTION="http://beans.chb.example/ChbWS/contactServer";
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");

            PropertyInfo pi = new PropertyInfo();
            pi.setName(StaticVariables.REQUEST);
            pi.setValue(args[0]);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(StaticVariables.URL);
            try {
                se.call(SOAP_ACTION, envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+ resultsRequestSOAP.getProperty(0));
                JSONObject json;
                try{
                    json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);

                    // liked flips only when the server answers 1. On any failure it keeps its old
                    // value, and onPostExecute restores the previous icon.
                    if (respone==1){
                        Database db = new Database(LocalSongsLyrics.this);
                        db.open();
                        if(liked ==0){
                            liked =1;
                        }else liked=0;
                        //Store total likes for the song
                        functions.setPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.TOTALLIKES, json.getInt(StaticVariables.TOTALLIKES));
                        db.insertIntoLikes_local(hymnNumber, liked, json.getInt(StaticVariables.TOTALLIKES));
                        db.close();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs after every attempt, successful or not. It re-enables liking and saves the
            // drawable id for the current state, which onCreate later compares against
            // likeIcons[0].
            sending=false;
            likeMenu.setIcon(likeIcons[liked]);
            functions.setPref(hymnNumber+StaticVariables.LOCALSONGS+StaticVariables.LIKE,likeIcons[liked]);
        }
    }
}
