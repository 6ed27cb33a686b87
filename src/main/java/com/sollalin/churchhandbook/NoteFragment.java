/*
 * Shows the notes table in a list, reloading it on each resume and when a notedeleted broadcast
 * arrives. While resumed it listens on the MESSAGE_FRAGMENT action: an add message opens Notes
 * with no id, so a new note is written. The receiver is registered in onResume and removed in
 * onPause, so messages sent while the tab is paused are not seen.
 */
package com.sollalin.churchhandbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The notes tab: lists the saved notes, newest first, and opens Notes for a new one when Home's
 * add button is pressed.
 */
public class NoteFragment extends Fragment {
    RecyclerView recyclerView;
    ArrayList<GettersAndSetters> detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.services, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    private void bindList() {
        // A new list and adapter are built on every call, so a reload replaces the rows rather
        // than adding to them; on an exception the rows read so far are still shown.
        detail = new ArrayList<>();
        try {
            Database db = new Database(getActivity());
            db.open();
            Cursor c = db.fetchAllNotes();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setId(c.getLong(c.getColumnIndex("id")));
                Details.setTitle(c.getString(c.getColumnIndex("title")));
                Details.setText(c.getString(c.getColumnIndex("body")));
                Details.setDate(c.getString(c.getColumnIndex("date")));
                detail.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.setAdapter(new RecyclerAdapterNotes(detail, getActivity()));
    }

    // Notes returns to Home, not to this fragment, so the list is read again whenever it resumes.
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.MESSAGE_FRAGMENT));
        bindList();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mHandleMessageReceiver);
        super.onPause();
    }

    // The same action carries the songs tab's "search", "rowclicked" and "progress".
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // The intent carries no id extra, which Notes reads as a new note.
            if ("add".equals(type)) {
                startActivity(new Intent(getActivity(), Notes.class));
            } else if ("notedeleted".equals(type)) {
                bindList();
            }
        }
    };
}
