/*
 * Shows the hymns of the denomination code stored in preferences (default "M") from a local SQLite
 * database, as a two-column grid or a single list, and lets the user filter them through a search
 * bar. Each load goes through receiveChurch, which queries the database and hands the cursor to
 * bindList; bindList rebuilds the shared detail list and attaches a new adapter that matches the
 * layout manager chosen in initRecyclerView. When a denomination has no rows, an install prompt
 * starts InstallHymn, which bulk-inserts a bundled JSON asset and then reloads. Search toggles and
 * row taps arrive as broadcasts, and row taps open Lyrics, whose result refreshes the like and
 * bookmark state of that one row.
 */
package com.sollalin.churchhandbook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Hymn list screen; the view fields below are only set when onCreateView gets a non-null
 * container.
 */
public class SongsFragment extends Fragment {
    // RecyclerView instance that displays the hymns:
    RecyclerView recyclerView;
    /**
     * Tapping this area starts the hymn install once its ripple finishes.
     */
    RelativeLayout rlmain;
    RippleView rpMain,rpSearch;
    ProgressBar pbBar;
    UserFunctions functions; //shared preference file class
    /**
     * Only one of the two adapters is attached at a time, the one that matches the TOGGLELIST
     * preference.
     */
    RecyclerAdapter recyclerAdapter;
    RecyclerAdapterList recyclerAdapterlist;
    /**
     * Request codes that onActivityResult uses to tell which activity returned.
     */
    private static final int SETTINGSINTENT = 1;
    private static final int LYRICS = 2;
    private static final int BOOKMARKS = 3;
    /**
     * Rows from the latest bindList; positions carried in broadcasts and in Lyrics results index
     * into this list, so it must not be rebuilt between launching Lyrics and getting its result.
     */
    ArrayList<GettersAndSetters> detail;
    EditText tvSearch;
    RelativeLayout rlSearch,rlSearchLayout;
    MenuItem action_list;
    /**
     * Indexed by the stored LIKE preference: 0 picks the plain bookmark icon and 1 picks the liked
     * icon.
     */
    int[] likeIcons = {R.drawable.bookmark,R.drawable.likedicon};
    TextView tvInstallHymn,tvKeyType;
    /**
     * False means text search and true means hymn-number search; each tap on the search toggle
     * flips it.
     */
    boolean keyType = false;
    /**
     * True while the search bar is visible; the "search" broadcast uses it to decide whether to
     * show or hide the bar.
     */
    boolean searchShown = false;
    /**
     * Kept in fields so that initRecyclerView can remove the previous decoration and touch
     * listener when it runs again.
     */
    SpacesItemDecorationSam spacesItemDecoration;
    RecyclerItemClickListener itemClickListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;
        // With no container, no views are looked up and null is returned, so every view field
        // stays unset.
        if (container == null) {
            // No containing frame, so there is no view hierarchy to create.
            v = null;
        }else {

            v = inflater.inflate(R.layout.songfragment, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
            rlmain = (RelativeLayout) v.findViewById(R.id.rlmain);
            rpMain = (RippleView) v.findViewById(R.id.rpMain);
            pbBar = (ProgressBar) v.findViewById(R.id.pbBar);
            // Created before initRecyclerView and receiveChurch because both read preferences
            // through it.
            functions = new UserFunctions(getActivity());
            tvSearch = (EditText) v.findViewById(R.id.tvSearch);
            rlSearch = (RelativeLayout) v.findViewById(R.id.rlSearch);
            rpSearch = (RippleView) v.findViewById(R.id.rpSearch);
            tvKeyType = (TextView) v.findViewById(R.id.tvKeyType);
            tvInstallHymn = (TextView) v.findViewById(R.id.tvInstallHymn);
            rlSearchLayout = (RelativeLayout) v.findViewById(R.id.rlSearchLayout);
            // The layout manager must be set before receiveChurch, because bindList attaches an
            // adapter to this RecyclerView.
            initRecyclerView();

            System.out.println("jghhhhhnnmbmnbnbnmmnmnnnnbmmmmbnbmmnnb  oncreate");
            receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));
            rlmain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ripple listener is only set on click, so the install starts after the
                    // ripple animation completes and not right on the tap.
                    rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            rpMain.setVisibility(View.GONE);
                            // A new task object on every tap, since one AsyncTask instance can be
                            // executed only once.
                            new InstallHymn().execute();

                        }
                    });


                }
            });
            // Every edit runs a fresh database query, so the list follows the text as it is typed.
            tvSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // A new helper for each change, closed in the finally block below, so no
                    // connection stays open between keystrokes.
                    DataBaseHelper db = new DataBaseHelper(getActivity(),"HymnBook",3);
                    try {
                        db.createDataBase();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        throw new Error("Unable to create database");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        db.openDataBase();
                        // The trimmed text and the current denomination drive the query; bindList
                        // then replaces detail, so row positions now refer to the search results.
                        Cursor getHymn = db.like(s.toString().trim(),functions.getPref(StaticVariables.HYMNTYPE,"M"));
                        // Setup lists
                        System.out.println("jghhhhhnnmbmnbnbnmmnmnnnnbmmmmbnbmmnnb  search");
                        bindList(getHymn);
                        // Safe to close here because bindList has already copied every row into
                        // detail.
                        getHymn.close();

                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        db.close();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

            rlSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rpSearch.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            // Flips between the two modes; for example, from text mode keyType
                            // becomes true, the keypad turns numeric, and the label reads "Aa" to
                            // show that the next tap returns to letters.
                            if (keyType){
                                keyType = false;
                                tvSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                                tvKeyType.setText("123");
                                tvSearch.setHint("Search");
                            }else {
                                keyType = true;
                                tvSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
                                tvKeyType.setText("Aa");
                                tvSearch.setHint("Hymn Number");
                            }
                        }
                    });

                }
            });
        }


        return v;

    }


    /**
     * Sets decoration, layout manager and touch listener to match the TOGGLELIST preference; it
     * runs at creation and again on every list/grid toggle.
     */
    private void initRecyclerView() {
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        // The list/grid toggle runs this again, so the decoration and listener of an earlier run
        // are removed before new ones are added.
        recyclerView.removeItemDecoration(spacesItemDecoration);
        spacesItemDecoration = new SpacesItemDecorationSam(spacingInPixels);
        recyclerView.addItemDecoration(spacesItemDecoration);
        int toolbarHeight = Utils.getToolbarHeight(getActivity()) + Utils.getTabsHeight(getActivity());
        // A value of 0 gives a two-column grid and any other value gives a single-column list.
        if (functions.getPref(StaticVariables.TOGGLELIST,0) == 0){
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop()  , recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        recyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener =
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                });
        recyclerView.addOnItemTouchListener(itemClickListener);


    }
    /**
     * Loads every hymn of the given denomination code and rebinds the list; when nothing comes
     * back it shows the install prompt, whose label comes from the stored preference and not from
     * the argument.
     */
    public void receiveChurch(String church){
        DataBaseHelper db = new DataBaseHelper(getActivity(),DataBaseHelper.DB_NAME,3);
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            try {
                ioe.printStackTrace();
                throw new Error("Unable to create database");
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
                return;
            }
        }
        try {
            // Opening and reading happen even when createDataBase logged a non-IO exception above.
            db.openDataBase();

            Cursor getHymn = db.getAllHymns(church);
            bindList(getHymn);
            getHymn.close();

            // An empty result means this denomination's hymns are not yet in the database, so the
            // install prompt is shown instead of the list.
            if (detail.size() < 1){
                rpMain.setVisibility(View.VISIBLE);
                String hym  = "";
                // Maps the stored code to a label; for example "PGA" gives "Install Presby Hymn
                // GA", and a code not listed leaves hym empty, giving just "Install ".
                if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("M")){
                    hym = "Methodist Hymn";
                }else  if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("PGA")){
                    hym = "Presby Hymn GA";
                }else  if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("CAN")){
                    hym = "CAN";
                }else  if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("C")){
                    hym = "Catholic Hymn";
                }else  if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("B")){
                    hym = "Baptist Hymn";
                }else if (functions.getPref(StaticVariables.HYMNTYPE,"M").contentEquals("P")){
                    hym = "Presby Hymn Twi";
                }
                tvInstallHymn.setText("Install "+hym);
            }else{
                rpMain.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closed whether the query succeeded or threw.
            db.close();
        }
    }

    /**
     * Copies each cursor row into a new row object, then attaches a fresh adapter of the kind set
     * by TOGGLELIST; a null cursor leaves detail and the adapter as they were.
     */
    private void bindList(Cursor cursor) {
        String denomination =  functions.getPref(StaticVariables.HYMNTYPE,"M");

        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true after this call, so the loop is
            // skipped and detail ends up empty.
            cursor.moveToFirst();
            detail = new ArrayList<GettersAndSetters>();
            while (! cursor.isAfterLast()) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setImage(functions.getPref(StaticVariables.IMAGETYPE, R.drawable.methodist));
                // The trimmed hymn number doubles as the key part of every per-hymn preference
                // below.
                Details.setText(cursor.getString(cursor.getColumnIndex("hymnnumber")).trim());
                Details.setStanzaNumber(String.valueOf(cursor.getInt(cursor.getColumnIndex("number"))));
                Details.setTitle(cursor.getString(cursor.getColumnIndex("lyrics")));

                // This action must match the IntentFilter registered in onCreate, or the row
                // broadcasts never reach this fragment.
                Details.setBroadcast(StaticVariables.MESSAGE_SONGFRAGMENT);
                String hymnNum =cursor.getString(cursor.getColumnIndex("hymnnumber")).trim();
                // Keys are built as hymn number, then denomination, then suffix; for example hymn
                // "12" in "M" reads "12M" plus TOTALLIKES, while the bookmark key puts the
                // BOOKMARK prefix first.
                Details.setTotalLikes(functions.getPref(hymnNum+denomination+ StaticVariables.TOTALLIKES,0)+"");
                // The stored value picks the icon, so it has to be 0 or 1 to stay inside
                // likeIcons.
                Details.setLike(likeIcons[functions.getPref(hymnNum+denomination+StaticVariables.LIKE,0)]);
                Details.setBookmarked(functions.getPref(StaticVariables.BOOKMARK+denomination+hymnNum,false));
                Details.setVisibility(View.GONE);
                Details.setDelete(false);
                Details.setBindType(0);
                // The id read is wrapped so that a cursor lacking an "_id" column still produces a
                // row, just without an id.
                try {
                    Details.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                }catch (Exception e){

                }
                detail.add(Details);
                cursor.moveToNext();
            }
            // The adapter kind has to match the layout manager from initRecyclerView and the
            // adapter that onActivityResult notifies.
            if (functions.getPref(StaticVariables.TOGGLELIST,0) == 0) {
                recyclerAdapter = new RecyclerAdapter(detail, getActivity(), functions);
                recyclerView.setAdapter(recyclerAdapter);
            } else {
                recyclerAdapterlist = new RecyclerAdapterList(detail, getActivity(), functions);
                recyclerView.setAdapter(recyclerAdapterlist);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Just say we have menu items to add
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.news, menu);
        // Kept so the toggle in onOptionsItemSelected can change this item's icon later.
        action_list = menu.findItem(R.id.action_list);
        // set the menu items based on the preferences here
        if (functions.getPref(StaticVariables.TOGGLELIST, 0) == 0){
            action_list.setIcon(R.drawable.list);
        } else {
            action_list.setIcon(R.drawable.grid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.action_bookmark:
                Intent i = new Intent(getActivity(), Bookmarks.class);
                startActivityForResult(i,BOOKMARKS);
                break;
            case R.id.action_settings:
                Intent in = new Intent(getActivity(), Settings.class);
                startActivityForResult(in, SETTINGSINTENT);
                break;
            case R.id.action_list:
                // The preference is flipped first because both initRecyclerView and bindList read
                // it; reloading then attaches an adapter of the new kind.
                if (functions.getPref(StaticVariables.TOGGLELIST, 0) == 0){
                    functions.setPref(StaticVariables.TOGGLELIST, 1);
                    action_list.setIcon(R.drawable.grid);
                } else {
                    functions.setPref(StaticVariables.TOGGLELIST, 0);
                    action_list.setIcon(R.drawable.list);
                }
                initRecyclerView();
                receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));
                break;

            default:
                break;
        }

        // The super result is returned even for the items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("**************************************************    worked here ");
        // Settings may change the denomination, so the whole list is reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == SETTINGSINTENT) {
            receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));
        }else if (resultCode == Activity.RESULT_OK && requestCode == LYRICS) {
            // Lyrics sends back the same index it got from the "rowclicked" broadcast; only that
            // row's like, count and bookmark are re-read from preferences, and the adapter now in
            // use is notified.
            int pos =data.getExtras().getInt("pos");
            System.out.println("**************************************************    position here " + pos);

            String denomination =  functions.getPref(StaticVariables.HYMNTYPE,"M");

            // The row's text holds the trimmed hymn number, the same key part bindList used.
            String hymnNum = detail.get(pos).text;
            detail.get(pos).totalLikes = functions.getPref(hymnNum+denomination+ StaticVariables.TOTALLIKES,0)+"";
            detail.get(pos).like = likeIcons[functions.getPref(hymnNum + denomination+StaticVariables.LIKE,0)];
            detail.get(pos).bookmarked = functions.getPref(StaticVariables.BOOKMARK+denomination+hymnNum,false);
            if (functions.getPref(StaticVariables.TOGGLELIST, 0) == 0){
                recyclerAdapter.notifyDataSetChanged();
            }else {
                recyclerAdapterlist.notifyDataSetChanged();
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == BOOKMARKS) {

            // Bookmarks may have changed bookmark flags, so all rows are rebuilt from preferences.
            receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rows report clicks through this broadcast, so the receiver is registered once, from
        // creation until onDestroy.
        getActivity().registerReceiver(mHandleMessageReceiver,
                new IntentFilter(StaticVariables.MESSAGE_SONGFRAGMENT));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped so that a failed unregister is only logged and super.onDestroy still runs.
            getActivity().unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            Log.e("rror", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Handles two broadcast types: "search" shows or hides the search bar, and "rowclicked" opens
     * Lyrics for a row; a missing or other type is ignored.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String type = intent.getStringExtra("type");
                    if (type == null) {
                        return;
                    }
                    if (type.contentEquals("search")) {
                        // Hiding slides the bar down by its own height while fading it; below API
                        // 12 it is hidden at once. Either way the text is cleared and the full
                        // list reloaded.
                        if (searchShown) {
                            System.out.println("+++++++++++++++ true coming to change to false ");
                            // Home exposes this search button as a static field, and it is swapped
                            // back to the search icon here.
                            Home.flSearch.setImageResource(R.drawable.searchtext);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                rlSearchLayout.animate()
                                        .translationY(rlSearchLayout.getHeight())
                                        .alpha(0.0f)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // searchShown stays true until the hide animation
                                                // ends, so the bar is only marked hidden and set
                                                // GONE then.
                                                if (searchShown) {
                                                    searchShown = false;
                                                    rlSearchLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                            }else {
                                searchShown = false;
                                rlSearchLayout.setVisibility(View.GONE);
                            }
                            System.out.println("jghhhhhnnmbmnbnbnmmnmnnnnbmmmmbnbmmnnb  clear");
                            // Clearing the text fires afterTextChanged and runs a search for an
                            // empty string; receiveChurch then replaces that with the full list.
                            tvSearch.setText("");
                            receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));

                        } else {
                            System.out.println("+++++++++++++++ false coming to change to true ");
                            Home.flSearch.setImageResource(R.drawable.cancel_search);
                            // The bar is made visible and flagged first, then animated back to its
                            // resting position at full opacity.
                            rlSearchLayout.setVisibility(View.VISIBLE);
                            searchShown = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                rlSearchLayout.animate()
                                        .translationY(0)
                                        .alpha(1.0f)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                                super.onAnimationEnd(animation);

                                            }
                                        });
                            }
                        }
                    }else if (type.contentEquals("rowclicked")){
                        Intent intento = new Intent(context,Lyrics.class);
                        // A missing position gives -1, which fails the range check below just like
                        // a stale index after the list shrank.
                        int pos = intent.getIntExtra("pos", -1);
                        if (detail == null || pos < 0 || pos >= detail.size()) {
                            return;
                        }
                        GettersAndSetters gt = detail.get(pos);
                        // The denomination, hymn number and position go to Lyrics; the position
                        // comes back in its result so onActivityResult can update this row.
                        intento.putExtra("denomination", functions.getPref(StaticVariables.HYMNTYPE, "M"));
                        intento.putExtra("number", gt.text);
                        intento.putExtra("from", "songs");
                        intento.putExtra("pos", pos);
                        startActivityForResult(intento,LYRICS);
                    }

                }
            };

    /**
     * Reads the asset named by the denomination code plus ".json" (for example "M.json"),
     * bulk-inserts it off the main thread, then reloads the list; the progress bar is visible for
     * the whole run.
     */
    class InstallHymn extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String jsonString = loadJSONFromAsset();
                if (jsonString != null) {
                    JSONArray json = new JSONArray(jsonString);
                    // The database is opened on the background thread so the insert does not block
                    // the UI.
                    DataBaseHelper db = new DataBaseHelper(getActivity(), "HymnBook", 3);
                    try {
                        db.createDataBase();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        throw new Error("Unable to create database");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        db.openDataBase();
                        // Rows are inserted under the current denomination code, which is what
                        // getAllHymns later queries.
                        db.insertBulkLyrics(json, functions.getPref(StaticVariables.HYMNTYPE,"M"));
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Reads the whole asset in one call into a buffer sized by available(), then decodes it as
         * UTF-8; any IOException yields null, which doInBackground skips.
         */
        public String loadJSONFromAsset() {
            String json = null;
            try {

                InputStream is = getActivity().getAssets().open(functions.getPref(StaticVariables.HYMNTYPE,"M")+".json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");


            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            return json;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread, so hiding the bar and rebuilding the list here is allowed.
            pbBar.setVisibility(View.GONE);
            receiveChurch(functions.getPref(StaticVariables.HYMNTYPE,"M"));

        }
    }
}
