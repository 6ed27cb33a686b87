/*
 * Lists GettersAndSetters items as lyrics_comment_custom rows, one view type for all of them. Each
 * RecyclerItemViewHolderLyricsComment is filled from its item alone through setItemText, and the
 * list is kept by reference, so the caller's changes show after RecyclerView is notified.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerAdapterLyricsComment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GettersAndSetters> mItemList;
    Context _c;
    UserFunctions function;

    public RecyclerAdapterLyricsComment(ArrayList<GettersAndSetters> itemList, Context c, UserFunctions function) {
        this.mItemList = itemList;
        this._c = c;
        this.function = function;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.lyrics_comment_custom;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // With a single view type the cast in onBindViewHolder always matches this holder.
        return RecyclerItemViewHolderLyricsComment.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerItemViewHolderLyricsComment holder = (RecyclerItemViewHolderLyricsComment)viewHolder;
        GettersAndSetters Details = mItemList.get(position);
        holder.setItemText(Details);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }
}
