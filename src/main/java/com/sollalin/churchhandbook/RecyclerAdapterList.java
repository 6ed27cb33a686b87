/*
 * Shows a list of GettersAndSetters items, each inflated from R.layout.custom_list into a
 * RecyclerItemViewHolder and filled by setItemText with the item, the FragmentActivity, the shared
 * UserFunctions and the row position. The list is kept by reference, so the caller's changes
 * appear after RecyclerView is notified.
 */
package com.sollalin.churchhandbook;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerAdapterList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GettersAndSetters> mItemList;
    FragmentActivity _c;
    UserFunctions function;

    public RecyclerAdapterList(ArrayList<GettersAndSetters> itemList, FragmentActivity c, UserFunctions function) {
        this.mItemList = itemList;
        this._c = c;
        this.function = function;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.custom_list;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // One view type only, so the cast in onBindViewHolder always matches this holder.
        return RecyclerItemViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder)viewHolder;
        GettersAndSetters Details = mItemList.get(position);
        holder.setItemText(Details, _c, function, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }
}
