/*
 * Shows a note row with its date and title. Tapping the row opens the Notes activity for the
 * note's id, using request code 1. The overflow icon opens a popup menu: Edit opens Notes the same
 * way, and Delete removes the note from the Database and broadcasts "notedeleted". Both clicks act
 * only when their RippleView reports completion. The holder never removes its own row; the list
 * updates from that broadcast.
 */
package com.sollalin.churchhandbook;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

public class RecyclerItemViewHolderNote extends RecyclerView.ViewHolder {


    private final TextView tvDate;
    private final TextView tvTitle;
    private final RelativeLayout rlPoint;
    private final LinearLayout llMenu;
    private final RippleView rpOverflow;
    private final ImageView ivOverFlow;
    private final RelativeLayout rlMain;
    private final RippleView rpMain;

    public RecyclerItemViewHolderNote(View v, TextView tvDate, TextView title, RelativeLayout rlPoint, LinearLayout llMenu,
                                      RippleView rpOverflow, ImageView ivOverFlow, RelativeLayout rlMain, RippleView rpMain) {
        super(v);
        this.tvDate = tvDate;
        this.tvTitle = title;
        this.rlPoint = rlPoint;
        this.llMenu = llMenu;
        this.rpOverflow = rpOverflow;
        this.ivOverFlow = ivOverFlow;
        this.rlMain = rlMain;
        this.rpMain = rpMain;

    }

    /**
     * Every id looked up here must exist in the note row layout, because findViewById returns null
     * for one it cannot find.
     */
    public static RecyclerItemViewHolderNote newInstance(View parent) {
        TextView tvDate = (TextView) parent.findViewById(R.id.tvDate);
        TextView tvTitle = (TextView) parent.findViewById(R.id.tvTitle);
        RelativeLayout rlPoint = (RelativeLayout) parent.findViewById(R.id.rlPoint);
        LinearLayout llMenu = (LinearLayout) parent.findViewById(R.id.llMenu);
        RippleView rpOverFlow = (RippleView) parent.findViewById(R.id.rpOverflow);
        ImageView ivOverFlow = (ImageView) parent.findViewById(R.id.ivOverFlow);
        RelativeLayout rlMain = (RelativeLayout) parent.findViewById(R.id.rlMain);
        RippleView rpMain = (RippleView) parent.findViewById(R.id.rpMain);

        return new RecyclerItemViewHolderNote(parent, tvDate, tvTitle, rlPoint, llMenu, rpOverFlow,ivOverFlow,rlMain,rpMain);
    }


    /**
     * The caller must pass a FragmentActivity, because startActivityForResult delivers the result
     * to that activity's onActivityResult with request code 1.
     */
    public void setItemText(final GettersAndSetters gt, final FragmentActivity context) {
        tvDate.setText(gt.date);
        tvTitle.setText(gt.title);

        // The tap only registers a completion listener on rpMain, replacing any earlier one. Notes
        // is started when the ripple reports completion.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent it = new Intent(context, Notes.class);
                        // The id is sent as a String through gt.id+"", so the receiving activity
                        // must read it as a string extra.
                        it.putExtra(StaticVariables.ID,gt.id+"");
                        context.startActivityForResult(it, 1);
                    }
                });
            }
        });

        // Same pattern as the row tap: a click on llMenu arms rpOverflow, and the popup opens once
        // its ripple completes.
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rpOverflow.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Anchoring the popup to ivOverFlow makes it open next to the overflow
                        // icon.
                        PopupMenu menu = new PopupMenu(context, ivOverFlow);
                        menu.inflate(R.menu.note_overflow);
                        menu.getMenu().findItem(R.id.action_edit);
                        menu.getMenu().findItem(R.id.action_delete);
                        menu.show();

                        // Setting the listener right after show still catches every choice,
                        // because menu clicks are delivered later on the same UI thread.
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Edit opens Notes the same way a row tap does; Delete removes
                                // the note and tells the notes tab to list again.
                                switch (item.getItemId()) {
                                    case R.id.action_edit:
                                        Intent it = new Intent(context, Notes.class);
                                        it.putExtra(StaticVariables.ID, gt.id + "");
                                        context.startActivityForResult(it, 1);
                                        break;
                                    case R.id.action_delete:
                                        // The database is opened only for this one delete and
                                        // closed straight after.
                                        Database db = new Database(context);
                                        db.open();
                                        db.deleteNote(gt.id);
                                        db.close();
                                        // The note is gone from the database, but this row is
                                        // still shown until the receiver lists again.
                                        context.sendBroadcast(new Intent(StaticVariables.MESSAGE_FRAGMENT).putExtra("type", "notedeleted"));
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }


}
