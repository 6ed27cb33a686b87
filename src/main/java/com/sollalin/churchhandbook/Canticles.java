/*
 * Shows the canticles from the HymnBook database as a two-column grid and, on a tap, swaps the
 * same RecyclerView to a one-column list of that canticle's verses. Taps arrive as broadcasts on
 * the MESSAGE_CANTICLES action, which the receiver handles only while the activity is resumed. The
 * showingVerses flag decides two things: whether a tap is acted on, and whether back rebuilds the
 * grid or leaves the screen. Each switch opens the database, reads one cursor and closes it again.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the canticles of the shipped database; a tap on one shows its verses, and back returns to
 * the list.
 */
public class Canticles extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<GettersAndSetters> detail;
    UserFunctions functions;
    /**
     * True while the verse list is on screen; set at the end of showVerses and cleared at the
     * start of bindList.
     */
    boolean showingVerses = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canticles);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SpacesItemDecorationSam(getResources().getDimensionPixelSize(R.dimen.spacing)));
        functions = new UserFunctions(this);
        bindList();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Canticles");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Builds a fresh helper on each call and runs createDataBase before openDataBase every time;
     * callers close the helper after reading.
     */
    private DataBaseHelper openHymnBook() throws IOException {
        DataBaseHelper db = new DataBaseHelper(this, "HymnBook", 3);
        db.createDataBase();
        db.openDataBase();
        return db;
    }

    private void bindList() {
        showingVerses = false;
        detail = new ArrayList<>();
        try {
            DataBaseHelper db = openHymnBook();
            Cursor c = db.getAllCANTICLES();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and an empty grid is shown; an exception keeps the rows read so far and the adapter
            // below is still set.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setBindType(1);
                // The text field holds the canticle number, which the receiver later passes to
                // getCanticlesLyrics.
                Details.setText(c.getString(c.getColumnIndex("cnumber")));
                Details.setStanzaNumber(String.valueOf(c.getInt(c.getColumnIndex("number"))));
                Details.setTitle(c.getString(c.getColumnIndex("lyrics")));
                Details.setImage(functions.getPref(StaticVariables.IMAGETYPE, R.drawable.methodist));
                Details.setVisibility(View.GONE);
                Details.setBroadcast(StaticVariables.MESSAGE_CANTICLES);
                detail.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new RecyclerAdapter(detail, this, functions));
    }

    private void showVerses(String number) {
        ArrayList<GettersAndSetters> verses = new ArrayList<>();
        GettersAndSetters topic = new GettersAndSetters();
        // Row 0 is a heading such as "Canticle 3"; verse rows follow it with bindType 1.
        topic.setBindType(0);
        topic.setTitle("Canticle " + number);
        verses.add(topic);
        try {
            DataBaseHelper db = openHymnBook();
            Cursor c = db.getCanticlesLyrics(number);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setBindType(1);
                Details.setTitle(c.getString(c.getColumnIndex("verse")));
                Details.setText(c.getString(c.getColumnIndex("lyrics")));
                verses.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showingVerses = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerAdapterLyrics(verses, this));
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos defaults to -1 when the extra is missing, and the bounds check keeps it inside
            // detail; while verses are shown, taps are ignored because their positions count rows
            // of the verse list, not of detail.
            int pos = intent.getIntExtra("pos", -1);
            if ("rowclicked".equals(intent.getStringExtra("type")) && !showingVerses && pos >= 0 && pos < detail.size()) {
                showVerses(detail.get(pos).text);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so taps broadcast while the activity is paused
        // are lost.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.MESSAGE_CANTICLES));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mHandleMessageReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // From the verses, back reloads the grid from the database instead of finishing; the
        // toolbar's up arrow is routed here too.
        if (showingVerses) {
            bindList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
