package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class RecyclerItemViewHolderLyricsTopic extends RecyclerView.ViewHolder {


    private final TextView tvDate;

    public RecyclerItemViewHolderLyricsTopic(View v, TextView tvDate) {
        super(v);
        this.tvDate = tvDate;

    }

    public static RecyclerItemViewHolderLyricsTopic newInstance(View parent) {
        TextView tvDate = (TextView) parent.findViewById(R.id.tvLyricsTopic);
        return new RecyclerItemViewHolderLyricsTopic(parent, tvDate);
    }


    /**
     * Heading row sized by the font size preference, 14 sp when unset, the same size the lyrics
     * number uses.
     */
    public void setItemText(GettersAndSetters gt, Context context) {
        UserFunctions functions = new UserFunctions(context);
        int fontSize = functions.getPref(StaticVariables.FONTSIZE, StaticVariables.SMALL);
        this.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        this.tvDate.setText(gt.title);

    }


}
