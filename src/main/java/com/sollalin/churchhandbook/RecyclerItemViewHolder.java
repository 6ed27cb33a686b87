/*
 * Binds one hymn-list row: it shows a heading built from the item's bind type, a one-line hint, a
 * stanza count, an icon and like/bookmark images, with fonts loaded from the app's assets.
 * newInstance finds every child view once, and setItemText fills them on each bind. Clicks are not
 * handled here. They go out as broadcasts: the delete checkbox reports to the bookmarks action
 * with the row position and new checked state, and a row tap reports "rowclicked" to the action
 * named in the item's broadcast field. Receivers must read exactly these extra keys.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {


    private final TextView hymnNumser;
    private final TextView hint;
    private final ImageView img;
    private final TextView totals;
    private final RelativeLayout rlBody;
    private final RippleView rpBody;
    private final CheckBox cbDelete;
    private final ImageView ivStar;
    private final TextView tvLike;
    private final ImageView ivLike;
    public RecyclerItemViewHolder(View v, TextView hymnNumser, ImageView img, TextView hint, TextView totalts,
                                  RelativeLayout rlBody,RippleView rpBody, CheckBox cbDelete, ImageView ivStar,
                                  TextView tvLike, ImageView ivLike) {
        super(v);
        this.hymnNumser = hymnNumser;
        this.hint = hint;
        this.img = img;
        this.totals = totalts;
        this.rlBody = rlBody;
        this.rpBody = rpBody;
        this.cbDelete = cbDelete;
        this.ivStar = ivStar;
        this.tvLike = tvLike;
        this.ivLike = ivLike;

    }


    /**
     * The inflated row layout must define every id looked up here, because findViewById returns
     * null for an id it cannot find and setItemText uses each field without a check.
     */
    public static RecyclerItemViewHolder newInstance(View parent) {
        TextView tvCustomHymnNumber = (TextView) parent.findViewById(R.id.tvCustomHymnNumber);
        TextView tvCustomLyrics = (TextView) parent.findViewById(R.id.tvCustomLyrics);
        TextView tvCustomTotalNumber = (TextView) parent.findViewById(R.id.tvCustomTotalNumber);
        ImageView ivCustomIcon = (ImageView) parent.findViewById(R.id.ivCustomIcon);
        RelativeLayout rlBody = (RelativeLayout) parent.findViewById(R.id.rlBody);
        RippleView rpBody = (RippleView) parent.findViewById(R.id.rpBody);

        CheckBox cbDelete = (CheckBox) parent.findViewById(R.id.cbDelete);

        ImageView ivStar = (ImageView) parent.findViewById(R.id.ivStar);
        ImageView ivLike = (ImageView) parent.findViewById(R.id.ivLike);
        TextView tvLike = (TextView) parent.findViewById(R.id.tvLike);

        return new RecyclerItemViewHolder(parent,
                tvCustomHymnNumber, ivCustomIcon, tvCustomLyrics, tvCustomTotalNumber,rlBody,rpBody,cbDelete,ivStar,tvLike,ivLike);
    }


    /**
     * Runs on every bind of a possibly recycled holder. The listeners are set again each time, so
     * the position and item they capture are always those of the latest bind.
     */
    public void setItemText(final GettersAndSetters gt, final Context context, final UserFunctions functions, final int position) {
        Typeface ts = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
        Typeface td = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // ivStar shows the item's like drawable, while ivLike switches between the coloured and
        // gray star on the bookmarked flag.
        this.ivStar.setImageResource(gt.like);
        this.tvLike.setText(gt.totalLikes);
        if(gt.bookmarked){
            ivLike.setImageResource(R.drawable.star);
        }else{
            ivLike.setImageResource(R.drawable.star_gray);
        }
        // bindType 0 with text "12" gives "Hymn 12", and 1 gives "Canticle 12". Types 3 and 4 show
        // the heading instead. Any other value, 2 included, leaves the view's earlier text in
        // place.
        if(gt.bindType==0) {
            this.hymnNumser.setText("Hymn "+gt.text);
        }else if(gt.bindType==1){
            this.hymnNumser.setText("Canticle "+gt.text);
        }else if(gt.bindType==3 || gt.bindType==4){
            this.hymnNumser.setText(gt.heading);
        }
        // For example, stanzaNumber 4 shows "4 stanzas".
        this.totals.setText(gt.stanzaNumber+" stanzas");
        this.hymnNumser.setTypeface(td);
        this.hint.setTypeface(ts);
        // Newlines in the title become spaces, so "Abide\nwith me" shows as "Abide with me".
        this.hint.setText(gt.title.replaceAll("\n", " "));
        this.img.setImageResource(gt.image);

        // gt.visibility is passed straight through, so it must hold a View visibility constant.
        // setChecked does not fire the click listener, so restoring the model state here sends no
        // broadcast.
        cbDelete.setVisibility(gt.visibility);
        cbDelete.setChecked(gt.delete);
        cbDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read inside onClick, after the click has already toggled the box,
                // so the broadcast carries the new state.
                Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_BOOKMARKS);
                it.putExtra("type", "delete");
                it.putExtra("position", position);
                it.putExtra("check",cbDelete.isChecked());
                context.sendBroadcast(it);

            }
        });

        // The tap sends nothing by itself. It registers a completion listener on rpBody, replacing
        // any earlier one, and the broadcast is sent from that listener once the ripple reports
        // completion.
        rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                rpBody.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // The action comes from the item, so different lists can send row taps to
                        // different receivers. The key here is "pos", while the delete broadcast
                        // uses "position".
                        Intent it = new Intent(gt.broadcast);
                        it.putExtra("pos", position);
                        it.putExtra("type", "rowclicked");
                        context.sendBroadcast(it);

                    }
                });

            }
        });
    }


}
