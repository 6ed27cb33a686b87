/*
 * Renders a mixed list of GettersAndSetters items in two row kinds chosen by each item's bindType:
 * 1 becomes a lyrics_custom row with RecyclerItemViewHolderLyrics, other values a lyrics_topic row
 * with RecyclerItemViewHolderLyricsTopic. getItemViewType and getType both read bindType, so the
 * holder created for a row and the cast made when binding it agree. Lyrics rows also get a
 * visibility flag that is false only for the final item.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerAdapterLyrics extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GettersAndSetters> mItemList;
    Context _c;

    public RecyclerAdapterLyrics(ArrayList<GettersAndSetters> itemList, Context c) {
        this.mItemList = itemList;
        this._c = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType is the item's bindType as returned by getItemViewType.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyrics_custom, parent, false);
            holder = RecyclerItemViewHolderLyrics.newInstance(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyrics_topic, parent, false);
            holder = RecyclerItemViewHolderLyricsTopic.newInstance(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GettersAndSetters Details = mItemList.get(position);

        // Reads bindType again so the cast matches the holder created for this view type.
        switch (getType(position)) {
            case 0: {
                RecyclerItemViewHolderLyricsTopic holder = (RecyclerItemViewHolderLyricsTopic) viewHolder;
                holder.setItemText(Details, _c);
                break;
            }

            case 1: {
                RecyclerItemViewHolderLyrics holder = (RecyclerItemViewHolderLyrics) viewHolder;
                boolean vis = true;
                // vis is false only for the last item; with three items that is position 2.
                if (position == mItemList.size()-1) {
                    vis = false;
                }
                holder.setItemText(Details, _c, vis);

                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }

    @Override
    public int getItemViewType(int position){
        // RecyclerView hands this value to onCreateViewHolder, so an item's bindType decides its
        // layout and holder class.
        return mItemList.get(position).bindType;

    }


    private int getType(int position) {

        return mItemList.get(position).bindType;


    }
}
