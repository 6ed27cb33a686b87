/*
 * Shows a topic heading row with the item's title, sized from the user's font-size preference.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class RecyclerItemViewHolderLyricsTopic extends RecyclerView.ViewHolder {


    private final TextView tvTopic;

    public RecyclerItemViewHolderLyricsTopic(View v, TextView tvTopic) {
        super(v);
        this.tvTopic = tvTopic;

    }

    public static RecyclerItemViewHolderLyricsTopic newInstance(View parent) {
        TextView tvTopic = (TextView) parent.findViewById(R.id.tvLyricsTopic);
        return new RecyclerItemViewHolderLyricsTopic(parent, tvTopic);
    }


    /**
     * The preference is read on each bind, with SMALL as the default. Unlike the lyrics row, the
     * size is used as stored, without reduction.
     */
    public void setItemText(GettersAndSetters gt, Context context) {
        UserFunctions functions = new UserFunctions(context);
        int fontSize = functions.getPref(StaticVariables.FONTSIZE, StaticVariables.SMALL);
        this.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        this.tvTopic.setText(gt.title);

    }


}
