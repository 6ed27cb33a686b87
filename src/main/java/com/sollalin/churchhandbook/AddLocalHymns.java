/*
 * Lets the user compose a titled local song as numbered lyric blocks in a ListView and upload it.
 * The floating button appends an empty block, and edits flow back into detail through each row's
 * text watcher. Done checks the title and content, sendData wraps the non-empty lyrics in a
 * "saveLocalSong" JSON request, and saveSong posts it over SOAP on a background thread. When the
 * server accepts it, the song is written to the local database under the returned id and the form
 * resets to a single block. The reply code and message pass between threads through fields.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class AddLocalHymns extends AppCompatActivity {
    FloatingActionButton fab_button;
    EditText etHymnNumber;
    ArrayList<GettersAndSetters> detail;
    ProgressDialog pDialog;
    UserFunctions functions;
    CustomAdaptor adapt;
    ListView lyricsList;
    /**
     * Trimmed song title, read from the etHymnNumber field when Done is tapped.
     */
    String titleString = "";
    /**
     * Not reset in onPreExecute. onPostExecute sets it back to -1 after codes 0 and 1, so each new
     * save starts from -1.
     */
    int respone = -1;
    String message = "";
    Typeface td,ts;
    /**
     * Label for the newest lyric block: the first block is 1, each tap increments it before
     * labelling, and a successful save resets it to 1.
     */
    int number = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addlocalhymn);
        initToolbar();

        ts=Typeface.createFromAsset(getAssets(),"RobotoCondensed-Light.ttf");
        td=Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");

        detail = new ArrayList<>();
        fab_button = (FloatingActionButton)findViewById(R.id.fab_button);
        etHymnNumber = (EditText)findViewById(R.id.etHymnNumber);
        lyricsList = (ListView)findViewById(R.id.lvLyricsLyr);

        functions = new UserFunctions(this);

        GettersAndSetters Details = new GettersAndSetters();
        Details.setText("");
        Details.setHymnNumber(""+number);
        detail.add(Details);
        adapt = new CustomAdaptor(detail,this);
        lyricsList.setAdapter(adapt);

        // Appends an empty block with the incremented label, so the second tap after opening adds
        // block 3. notifyDataSetInvalidated makes the ListView rebuild its rows.
        fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettersAndSetters Details = new GettersAndSetters();
                number++;
                Details.setBindType(1);
                Details.setHymnNumber(""+number);
                Details.setText("");
                detail.add(Details);
                adapt.notifyDataSetInvalidated();
            }
        });
        fab_button.attachToListView(lyricsList);
    }
    private void initToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add local hymns");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                titleString = etHymnNumber.getText().toString().trim();
                // "Empty song" catches only a single empty block. With two empty blocks the check
                // passes and sendData reports that no lyrics were given. A title of only spaces
                // trims to empty and is rejected.
                if(detail.size()==1 && detail.get(0).text.contentEquals("")){functions.showMessage("Empty song");}
                else if(titleString.contentEquals("")){functions.showMessage("Enter Song title");}
                else{sendData();}
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty blocks are dropped, not rejected, so blocks "a", "", "b" give two lyric entries, and
     * block labels are not sent. The song is wrapped with request type "saveLocalSong", the user
     * id preference (default empty) and the app version, then passed whole to saveSong as args[0].
     */
    private void sendData() {
        JsonObject jsonLocal = new JsonObject();
        jsonLocal.addProperty(StaticVariables.TITLE,titleString);

        JsonArray lyricsArray = new JsonArray();
        for(int j = 0; j < detail.size(); j++){
            if (!detail.get(j).text.contentEquals("")) {
                JsonObject lyrics = new JsonObject();
                lyrics.addProperty(StaticVariables.LYRICS, detail.get(j).text);
                lyricsArray.add(lyrics);
            }
        }
        if(lyricsArray.size()>0) {
            jsonLocal.add(StaticVariables.SONGLYRICS, lyricsArray);
            JsonObject json = new JsonObject();
            json.addProperty(StaticVariables.TYPE,"saveLocalSong");
            json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
            json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
            json.add(StaticVariables.LOCALSONG, jsonLocal);
            new saveSong().execute(json.toString());
        }else{functions.showMessage("Please provide at least one lyrics");}
    }

    class saveSong extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = functions.prepareDialog("Saving hymn",false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The request carries one property holding the whole JSON string.
            SoapObject request = new SoapObject("http://beans.chb.example/", "contactServer");
            PropertyInfo pi = new PropertyInfo();
            PropertyInfo pi1 = new PropertyInfo();

            pi1.setName(StaticVariables.REQUEST);
            pi1.setValue(args[0]);
            pi1.setType(String.class);
            request.addProperty(pi1);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticVariables.URL);
            try {
                androidHttpTransport.call("http://beans.chb.example/ChbWS/contactServer", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** "+resultsRequestSOAP.getProperty(0));
                try {
                    // The reply is JSON in the first body property. respone and message are set
                    // before the local insert, so a failure during that insert is only printed and
                    // the UI still reports success.
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    if (respone == 1){
                        // On success the song is stored locally on this background thread, keyed
                        // by the id the server returned. The song object is re-parsed from args[0]
                        // into an org.json object, which the insert is given.
                        Database db = new Database(AddLocalHymns.this);
                        db.open();
                        JSONObject jj = new JSONObject(args[0]);
                        JSONObject onLocal = jj.getJSONObject(StaticVariables.LOCALSONG);
                        db.insertSingleLocalHymn(onLocal, json.getString(StaticVariables.LOCALSONGID));
                        db.close();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {e.printStackTrace();}
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            switch (respone){
                case -1:
                    functions.showMessage("No internet connection");
                    break;
                case 0:
                    functions.showMessage(message);
                    respone = -1;
                    break;
                case 1:
                    // Resets the form to one empty block labelled 1 with a new adapter, since
                    // detail now points at a new list.
                    detail = new ArrayList<>();
                    GettersAndSetters Details = new GettersAndSetters();
                    Details.setText("");
                    number=1;
                    Details.setHymnNumber("1");
                    detail.add(Details);
                    adapt = new CustomAdaptor(detail,AddLocalHymns.this);
                    lyricsList.setAdapter(adapt);
                    functions.showMessage(message);
                    respone = -1;
                    break;
            }
        }
    }
    /**
     * Rows are recycled, and each row's text watcher writes edits back into the activity's detail
     * list by position.
     */
    private class CustomAdaptor extends BaseAdapter {
        Context _c;
        private ArrayList<GettersAndSetters> _data;
        public CustomAdaptor(ArrayList<GettersAndSetters> data, Context c){
            _data = data;
            this._c = c;
        }
        @Override
        public int getCount() {return _data.size();}

        @Override
        public Object getItem(int i) {return i;}

        @Override
        public long getItemId(int i) {return i;}

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // A new row gets a holder with one watcher attached once. Recycled rows reuse it
            // through the tag, so no row has two watchers.
            if(view == null) {
                LayoutInflater mInflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.addhymn_custom, null);
                holder = new ViewHolder();
                holder.mWatcher = new MutableWatcher();
                holder.lyrics = (EditText) view.findViewById(R.id.tvLyricsCustomLyrics);
                holder.tvLyricsCustomNumber = (TextView) view.findViewById(R.id.tvLyricsCustomNumber);

                holder.lyrics.addTextChangedListener(holder.mWatcher);
                view.setTag(holder);
            } else { holder = (ViewHolder)view.getTag(); }
            GettersAndSetters gt = _data.get(position);
            // The watcher is off while setText loads this position's text; otherwise the change
            // event would write that text into the row's previous position. It is then moved to
            // the new position and switched back on.
            holder.mWatcher.setActive(false);
            holder.lyrics.setTypeface(ts);
            holder.lyrics.setText(gt.text);
            holder.tvLyricsCustomNumber.setText(gt.hymnNumber);
            holder.mWatcher.setPosition(position);
            holder.mWatcher.setActive(true);
            return view;
        }
        class ViewHolder {
            EditText lyrics;
            TextView tvLyricsCustomNumber;
            public MutableWatcher mWatcher;
        }
        /**
         * One per row; it tracks which list index the recycled row currently shows, and mActive
         * silences it during rebinding.
         */
        class MutableWatcher implements TextWatcher {
            private int mPosition;
            private boolean mActive;
            void setPosition(int position) { mPosition = position; }
            void setActive(boolean active) {mActive = active;}
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {   }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {   }
            @Override
            public void afterTextChanged(Editable editable){
                // Writes to the activity's detail field, the same list this adapter holds, because
                // onCreate and the success reset both build a new adapter from detail.
                if (mActive) {detail.get(mPosition).text = editable.toString();}
            }
        }
    }
}
