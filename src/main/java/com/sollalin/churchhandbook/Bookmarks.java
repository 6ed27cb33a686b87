/*
 * Lists the user's bookmarked hymns in a two-column grid, lets the user tick rows and delete those
 * bookmarks, and opens a hymn's lyrics on tap. BindAsync runs bindData off the main thread.
 * bindData joins bookmark rows from Database with first lyrics and stanza counts from
 * DataBaseHelper and with like data from UserFunctions preferences; BindAsync then attaches a
 * fresh adapter. The static show flag selects delete mode: the Delete menu item turns it on, and
 * Done, Cancel or Back turn it off, each followed by a reload. Row ticks and taps arrive as
 * broadcasts on DISPLAY_MESSAGE_BOOKMARKS.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class Bookmarks extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<GettersAndSetters> detail;
    /**
     * Request code for Lyrics; onActivityResult refreshes a row only for this code.
     */
    private final static int LYRICS=2;
    RecyclerAdapter recyclerAdapter;
    /**
     * Delete-mode flag; because it is static, one value is shared by every instance for the life
     * of the process.
     */
    public static boolean show=false;
    UserFunctions functions;
    /**
     * Assigned only in onCreateOptionsMenu; leaveDeleteMode and the Delete toggle dereference
     * them, so neither may run before the menu exists.
     */
    MenuItem done, cancel;
    /**
     * Indexed by the stored like flag, 0 or 1, exactly as when rows are rebuilt and refreshed.
     */
    int []likeIcons={R.drawable.bookmark,R.drawable.likedicon};
    /**
     * Set once bookmarks are deleted or Lyrics returns OK. Back or Up then reports RESULT_OK so the
     * caller can refresh.
     */
    boolean rebind=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.DISPLAY_MESSAGE_BOOKMARKS));

        setContentView(R.layout.canticles);
        initToolbar();
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        functions=new UserFunctions(this);
        initRecyclerView();
        // Loads in the background; the adapter is attached in onPostExecute on the main thread.
        new BindAsync().execute();
    }

    private void initToolbar() {
        /** Set a toolbar to replace the action bar. */
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Bookmarks");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

    }

    private void initRecyclerView() {
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecorationSam(spacingInPixels));
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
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

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up goes through onBackPressed, so it leaves delete mode first and reports the
                // same result as Back.
                onBackPressed();
                break;

            case R.id.action_done:
                // Cleared before deleting, so the reload in leaveDeleteMode builds rows with
                // hidden checkboxes.
                show=false;
                try {
                    Database db=new Database(this);
                    db.open();
                for(int i=0;i<detail.size();i++){
                    GettersAndSetters gt=detail.get(i);
                    // For each ticked row, the bookmark preference is cleared and the bookmark row
                    // is removed by its database id; an exception stops the loop part way, but
                    // leaveDeleteMode still runs and the reload shows what is left.
                    if(gt.delete){
                        rebind=true;
                        functions.setPref(StaticVariables.BOOKMARK+gt.denomination+gt.text,false);
                         db.deleteBookMark(gt.id);
                    }
                }
                    db.close();
                }
              catch (Exception e){
                  e.printStackTrace();
              }
                    leaveDeleteMode();

                break;
            case R.id.cancel:
                // One item toggles the mode. In delete mode it cancels, and the ticks are
                // discarded because the reload rebuilds rows with delete false; otherwise it shows
                // Done, swaps to the cancel icon and reloads with checkboxes visible.
                if(show){
                    leaveDeleteMode();
                } else {
                    show=true;
                    done.setVisible(true);
                    cancel.setIcon(R.drawable.cancel_second);
                    new BindAsync().execute();

                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In delete mode, Back only leaves delete mode; outside it, the activity closes.
        if(show==false) {

            if(rebind){
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
        else{
            leaveDeleteMode();
        }

    }

    /** Hides the check boxes and Done, resets the Delete icon and reloads the list. */
    private void leaveDeleteMode() {
        show=false;
        done.setVisible(false);
        cancel.setIcon(R.drawable.cancel);
        // The reload recreates every row, which resets both the checkbox visibility and any ticks.
        new BindAsync().execute();
    }
    private void bindData() {
        // Filled locally and published at the end, so the screen keeps the old list while this
        // runs.
        ArrayList<GettersAndSetters> list=new ArrayList<GettersAndSetters>();

        try {
            DataBaseHelper dbs = new DataBaseHelper(this, "HymnBook",3);
            Database db= new Database(this);


            // The hymn database must exist and be open before getFirstLyrics and getNumberOfLyrics
            // are called for each bookmark.
            dbs.createDataBase();
            dbs.openDataBase();
            db.open();
            Cursor bookMark = db.getBookMark();
            if(bookMark !=null) {
                bookMark.moveToFirst();
                while (!bookMark.isAfterLast()) {
                    GettersAndSetters Details = new GettersAndSetters();
                    // Read as an int, so keys and text use its decimal form; for example, 12 with
                    // code "M" gives "12M" plus TOTALLIKES.
                    int hymnNumber=bookMark.getInt(bookMark.getColumnIndex("hymnnumber"));
                    String deno=bookMark.getString(bookMark.getColumnIndex("denomination"));
                    Details.setDenomination(deno);

                    // "M" and "CAN" share the Methodist image, "P" and "PGA" both read "Presby
                    // Hymn", and an unknown code leaves heading and image unset.
                    if(deno.contentEquals("M")){
                        Details.setHeading("MHB " + hymnNumber);
                        Details.setImage(R.drawable.methodist);
                    } else if(deno.contentEquals("C")){
                        Details.setHeading("Catholic Hymn " + hymnNumber);
                        Details.setImage(R.drawable.catholic);
                    } else if(deno.contentEquals("P")){
                        Details.setHeading("Presby Hymn " + hymnNumber);
                        Details.setImage(R.drawable.presby);
                    } else if(deno.contentEquals("B")){
                        Details.setHeading("Baptist Hymn " + hymnNumber);
                        Details.setImage(R.drawable.bapt);
                    } else if(deno.contentEquals("CAN")){
                        Details.setHeading("CAN " + hymnNumber);
                        Details.setImage(R.drawable.methodist);
                    } else if(deno.contentEquals("PGA")){
                        Details.setHeading("Presby Hymn " + hymnNumber);
                        Details.setImage(R.drawable.presby);
                    }
                     Details.setTotalLikes(""+functions.getPref(hymnNumber+deno+StaticVariables.TOTALLIKES,0));
                    Details.setLike(likeIcons[functions.getPref(hymnNumber+deno+StaticVariables.LIKE,0)]);

                    Details.setText(String.valueOf(hymnNumber));
                    // Every load starts with nothing ticked, so ticks never survive a reload.
                    Details.setDelete(false);
                    Details.setTitle(dbs.getFirstLyrics(deno, hymnNumber));
                    // The bookmark's own row id, which Done passes to deleteBookMark.
                    Details.setId(bookMark.getLong(bookMark.getColumnIndex("id")));
                    // The stanza field holds the number of lyrics for the hymn, not the number of
                    // one stanza.
                    Details.setStanzaNumber(String.valueOf(dbs.getNumberOfLyrics(deno, hymnNumber)));
                    Details.setBookmarked(functions.getPref(StaticVariables.BOOKMARK+deno+hymnNumber,false));
                    Details.setBroadcast(StaticVariables.DISPLAY_MESSAGE_BOOKMARKS);
                    Details.setBindType(3);

                    if(show){
                        Details.setVisibility(View.VISIBLE);  // delete checkboxes are shown only in delete mode

                    }else {
                        Details.setVisibility(View.GONE);
                    }
                    list.add(Details);
                    bookMark.moveToNext();
                }

            }
            // Published only when filled, so an overlapping run never hands out a half-built list.
            detail=list;

            // If anything above throws, the catch skips both the assignment and these closes, so
            // detail keeps the previous list (null on the first load).
            db.close();
            dbs.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookmarks, menu);
         // Cached so the menu handlers can show Done and swap the Delete icon.
         done=menu.findItem(R.id.action_done);
         cancel=menu.findItem(R.id.cancel);
        return true;
    }
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String type = intent.getStringExtra("type");
                    // A tick is applied only in delete mode and only to an existing position;
                    // "check" defaults to false when absent.
                    if ("delete".equals(type)) {
                        System.out.println("+++++++++++++++++++++++ positions" + intent.getIntExtra("position", -1));
                        int position=intent.getIntExtra("position", -1);
                        if (!show || detail == null || position < 0 || position >= detail.size()) {
                            return;
                        }
                        detail.get(position).delete = intent.getBooleanExtra("check", false);
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                    else if ("rowclicked".equals(type)){

                      // Same bounds guard as for ticks: a missing pos becomes -1 and the broadcast
                      // is dropped.
                      int  pos = intent.getIntExtra("pos", -1);
                        if (detail == null || pos < 0 || pos >= detail.size()) {
                            return;
                        }
                        GettersAndSetters gt = detail.get(pos);
                        Intent intento = new Intent(context, Lyrics.class);
                        intento.putExtra("denomination", gt.denomination);
                        intento.putExtra("number", gt.text);
                        intento.putExtra("from", "songs");
                        intento.putExtra("pos", pos);
                        System.out.println("**************************************************************    just called");

                        // The result returns to onActivityResult with code LYRICS.
                        startActivityForResult(intento, LYRICS);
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // data must carry "pos", an index into detail as it was when Lyrics opened. The keys use
        // the row's own denomination.
        if (resultCode == RESULT_OK && requestCode == LYRICS) {
            // Any OK return marks the list as changed, even if nothing in the row differs.
            rebind=true;
            int pos=data.getExtras().getInt("pos");
            System.out.println("**************************************************    position here "+pos);
            String denomination= detail.get(pos).denomination;
            String hymnNum=  detail.get(pos).text;
            // Re-reads the like count, like icon and bookmark flag from preferences for this one
            // row, then redraws.
            detail.get(pos).totalLikes=""+functions.getPref(hymnNum+denomination+StaticVariables.TOTALLIKES,0);
            detail.get(pos).like=likeIcons[functions.getPref(hymnNum+denomination+StaticVariables.LIKE,0)];
            detail.get(pos).bookmarked=functions.getPref(StaticVariables.BOOKMARK+denomination+hymnNum,false);

            recyclerAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Each reload creates a new instance, since an AsyncTask can execute only once.
     */
    class BindAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Loads the bookmarks in the background
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                bindData();
            }catch (Exception e){
                // Errors are only printed; onPostExecute still runs with whatever detail then
                // holds.
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Attaches a new adapter for the loaded bookmarks
         **/
        @Override
        protected void onPostExecute(String file_url) {

            // A new adapter is attached rather than the old one refreshed, so the grid picks up
            // the replaced list and its visibility flags.
            recyclerAdapter= new RecyclerAdapter(detail, Bookmarks.this, functions);
            recyclerView.setAdapter(recyclerAdapter);

        }

    }

}
