/*
 * Lists GettersAndSetters items as service_custom rows held by RecyclerItemViewHolderServices.
 * Each row is filled by setItemText with the item, the context, its position and a visibility flag
 * that is false only for the last item.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerAdapterLyricsServices extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GettersAndSetters> mItemList;
    Context _c;

    public RecyclerAdapterLyricsServices(ArrayList<GettersAndSetters> itemList, Context c) {
        this.mItemList = itemList;
        this._c = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.service_custom;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // One view type only, so the cast in onBindViewHolder always matches this holder.
        return RecyclerItemViewHolderServices.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerItemViewHolderServices holder = (RecyclerItemViewHolderServices)viewHolder;
        GettersAndSetters Details = mItemList.get(position);
        boolean vis = true;
        // vis is false only for the last item; in a four-item list that is position 3.
        if(position == mItemList.size()-1){
            vis = false;
        }
        holder.setItemText(Details, _c, vis, position);
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }
}
