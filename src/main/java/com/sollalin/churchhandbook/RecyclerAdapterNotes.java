/*
 * Lists GettersAndSetters items as note_custom rows held by RecyclerItemViewHolderNote, each
 * filled by setItemText with the item and the FragmentActivity. The list is kept by reference, so
 * the caller's changes appear after RecyclerView is notified.
 */
package com.sollalin.churchhandbook;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerAdapterNotes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GettersAndSetters> mItemList;
    FragmentActivity _c;

    public RecyclerAdapterNotes(ArrayList<GettersAndSetters> itemList, FragmentActivity c) {
        this.mItemList = itemList;
        this._c = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.note_custom;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // One view type only, so the cast in onBindViewHolder always matches this holder.
        return RecyclerItemViewHolderNote.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerItemViewHolderNote holder = (RecyclerItemViewHolderNote)viewHolder;
        GettersAndSetters Details = mItemList.get(position);
        holder.setItemText(Details, _c);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }
}
