/*
 * Shows hymn stanzas that match an advance search in a two-column grid and opens the chosen hymn's
 * lyrics. onCreate registers a receiver, builds the toolbar and grid, and reads the search text
 * and denomination filter from the launching intent. bindList then queries the bundled hymn
 * database and turns each cursor row into a GettersAndSetters item, adding like counts and
 * bookmark flags from UserFunctions preferences. Row taps arrive as broadcasts on
 * StaticVariables.MESSAGE_ADVANCEDSERCH, and the receiver maps the tapped position back into
 * detail to launch Lyrics. The receiver stays registered from onCreate until onDestroy.
 */
package com.sollalin.churchhandbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

public class AdvanceSearch extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Rows in adapter order; broadcast positions index into this list, so it must stay the list
     * given to the adapter.
     */
    ArrayList<GettersAndSetters> detail;
    /**
     * Indexed by the stored like flag: 0 selects the bookmark drawable and 1 the liked icon, so
     * the flag must be 0 or 1.
     */
    int []likeIcons={R.drawable.bookmark, R.drawable.likedicon};
    /**
     * Values from the launching intent; selectType "All" searches every denomination, and any
     * other value is passed on as the denomination to search.
     */
    String selectType, advanceLyricsString;
    UserFunctions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list is bound, so taps from the adapter's rows have a receiver as
        // soon as rows exist; onDestroy pairs this with unregisterReceiver.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.MESSAGE_ADVANCEDSERCH));

        setContentView(R.layout.canticles);
        initToolbar();
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        functions=new UserFunctions(this);
        initRecyclerView();

        // bindList reads both fields, so the extras must be present before it runs; selectType in
        // particular must be non-null.
        selectType = getIntent().getStringExtra("selectType");
        advanceLyricsString = getIntent().getStringExtra("advanceLyricsString");
        bindList();
    }

    private void initToolbar() {
        /** Set a toolbar to replace the action bar. */
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Advance Search");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));


    }

    private void initRecyclerView() {
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecorationSam(spacingInPixels));
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Two columns, with gaps from R.dimen.spacing applied by the decoration above.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // row clicks are delivered through the broadcast receiver
            }
        }));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up simply finishes the activity and sets no result.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
   private void bindList(){

        // Rebuilt on each call, so the receiver only ever sees the rows of the latest search.
        detail=new ArrayList<GettersAndSetters>();
        DataBaseHelper dbs = new DataBaseHelper(this, DataBaseHelper.DB_NAME,3);

        try {
            // Makes sure the database exists before it is opened; an IOException is rethrown as an
            // Error, which escapes the catch(Exception) below and propagates out of onCreate.
            dbs.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new Error("Unable to create database");
        }
        try {
            dbs.openDataBase();

            Cursor advanceCursor ;
            // Exact, case-sensitive match on "All"; for example, selectType "M" runs
            // advanceSearchSpecific(text, "M").
            if(selectType.contentEquals("All")){
                advanceCursor = dbs.advanceSearchAll(advanceLyricsString);
            } else {
                advanceCursor = dbs.advanceSearchSpecific(advanceLyricsString, selectType);
            }
            // A null cursor leaves detail empty and sets no adapter, so the grid stays blank.
            if(advanceCursor !=null) {
                advanceCursor.moveToFirst();
                while (!advanceCursor.isAfterLast()) {
                    GettersAndSetters Details = new GettersAndSetters();
                    String deno=advanceCursor.getString(advanceCursor.getColumnIndex("denomination"));
                    Details.setDenomination(advanceCursor.getString(advanceCursor.getColumnIndex("denomination")));
                    // Maps the code to heading and image: for hymnnumber "12", "M" gives "MHB 12",
                    // "CAN" gives "CAN 12" with the Methodist image, and both "P" and "PGA" give
                    // "Presby Hymn 12"; any other code leaves heading and image unset.
                    if(deno.contentEquals("M")){
                        Details.setHeading("MHB " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.methodist);
                    } else if(deno.contentEquals("C")){
                        Details.setHeading("Catholic Hymn " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.catholic);
                    } else if(deno.contentEquals("P")){
                        Details.setHeading("Presby Hymn " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.presby);
                    } else if(deno.contentEquals("B")){
                        Details.setHeading("Baptist Hymn " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.bapt);
                    } else if(deno.contentEquals("CAN")){
                        Details.setHeading("CAN " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.methodist);
                    } else if(deno.contentEquals("PGA")){
                        Details.setHeading("Presby Hymn " + advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                        Details.setImage(R.drawable.presby);
                    }
                    String hymnNumber=advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber"));
                      // Like keys are the number followed by the code, so "12" and "M" give "12M"
                      // plus TOTALLIKES or LIKE; the bookmark key below puts BOOKMARK first and
                      // the code before the number.
                      Details.setTotalLikes(""+functions.getPref(hymnNumber+deno+StaticVariables.TOTALLIKES,0));
                      Details.setLike(likeIcons[functions.getPref(hymnNumber+deno+StaticVariables.LIKE,0)]);
                     // text holds the hymn number, which the receiver sends to Lyrics as "number".
                     Details.setText(advanceCursor.getString(advanceCursor.getColumnIndex("hymnnumber")));
                    Details.setStanzaNumber(String.valueOf(advanceCursor.getInt(advanceCursor.getColumnIndex("number"))));
                    Details.setTitle(advanceCursor.getString(advanceCursor.getColumnIndex("lyrics")));
                    Details.setBindType(3);
                    Details.setDenomination(deno);
                    // Search rows never enter a delete mode, so the per-row visibility stays GONE.
                    Details.setVisibility(View.GONE);
                    // Must equal the action registered in onCreate, or row taps from the adapter
                    // never reach the receiver.
                    Details.setBroadcast(StaticVariables.MESSAGE_ADVANCEDSERCH);
                    Details.setBookmarked(functions.getPref(StaticVariables.BOOKMARK+deno+hymnNumber,false));
                    detail.add(Details);
                    advanceCursor.moveToNext();
                }
                // Closed only after every row has been copied into plain objects, so the adapter
                // needs neither the cursor nor an open database.
                advanceCursor.close();
                System.out.println("--------------------------------------------- "+detail.size());
                RecyclerAdapter recyclerAdapter = new RecyclerAdapter(detail, this, functions);
                recyclerView.setAdapter(recyclerAdapter);

            }



        }

        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs after success and after any caught exception; by then the adapter already holds
            // its copied rows.
            dbs.close();
        }


    }
    /**
     * Acts only on "rowclicked" broadcasts; any other type is ignored.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int pos;
                    String type =intent.getStringExtra("type");
                    if ("rowclicked".equals(type)) {
                        pos = intent.getIntExtra("pos", -1);
                        // A missing "pos" defaults to -1, and positions past the end of the list
                        // are dropped instead of throwing.
                        if (detail == null || pos < 0 || pos >= detail.size()) {
                            return;
                        }
                        GettersAndSetters gt = detail.get(pos);
                        Intent intento = new Intent(context, Lyrics.class);
                        intento.putExtra("denomination", gt.denomination);
                        intento.putExtra("number", gt.text);
                        intento.putExtra("from", "songs");
                        intento.putExtra("pos", pos);
                        // The hymn is identified by its denomination code and number text, and the
                        // row position is sent along with them.
                        startActivityForResult(intento, 1);
                    }
                }
            };
    @Override
    protected void onDestroy() {
        try {
            // Unregister Broadcast Receiver
            unregisterReceiver(mHandleMessageReceiver);

        } catch (Exception e) {
            // A failed unregister is only logged, so super.onDestroy still runs.
            Log.e("rror", "> " + e.getMessage());
        }
        super.onDestroy();
    }
}
