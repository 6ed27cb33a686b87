/*
 * Shows a selectable service row with a bold title, a light description, an optional divider and a
 * checkbox. The checkbox's shown state and visibility come from the item on every bind. Each click
 * is broadcast under the services action with the row position and the new checked state, using
 * key names from StaticVariables, so the receiver can update its selection.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecyclerItemViewHolderServices extends RecyclerView.ViewHolder {


    private final TextView tvTitle;
    private final TextView tvDescription;
    private final LinearLayout llDivider;
    private final CheckBox cbSelected;

    public RecyclerItemViewHolderServices(View v, TextView tvTitle,TextView tvDescription, LinearLayout llDivider, CheckBox cbSelect) {
        super(v);
        this.tvTitle = tvTitle;
        this.tvDescription = tvDescription;
        this.llDivider = llDivider;
        this.cbSelected = cbSelect;

    }

    public static RecyclerItemViewHolderServices newInstance(View parent) {
        TextView tvTitle = (TextView) parent.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) parent.findViewById(R.id.tvDescription);
        LinearLayout llDivider = (LinearLayout) parent.findViewById(R.id.llDivider);
        CheckBox cbSelected = (CheckBox) parent.findViewById(R.id.cbSelect);
        return new RecyclerItemViewHolderServices(parent, tvTitle, tvDescription, llDivider, cbSelected);
    }


    /**
     * Fonts are loaded from assets on every bind. The position captured here is the one the
     * checkbox listener reports.
     */
    public void setItemText(final GettersAndSetters gt, final Context context, boolean visibility, final int position) {
        Typeface ts = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
        Typeface td = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        this.tvTitle.setText(gt.title);
        this.tvTitle.setTypeface(td);

        this.tvDescription.setTypeface(ts);
        this.tvDescription.setText(gt.description);


        // When visibility is true the divider is shown; when it is false the divider is removed
        // with GONE and takes no space.
        if(visibility) {
            llDivider.setVisibility(View.VISIBLE);
        }else{
            llDivider.setVisibility(View.GONE);
        }


        // gt.visibility must be a View visibility constant. setChecked does not trigger the click
        // listener, so restoring the selection during a bind sends no broadcast.
        cbSelected.setVisibility(gt.visibility);
        cbSelected.setChecked(gt.selected);
        cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the click has toggled the box, so SELECTED carries the
                // state the user just chose.
                Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_SERVICES);
                it.putExtra(StaticVariables.POSITION, position);
                it.putExtra(StaticVariables.TYPE, "select");
                it.putExtra(StaticVariables.SELECTED, cbSelected.isChecked());
                context.sendBroadcast(it);

            }
        });
    }


}
