/*
 * Shows a read-only stanza row: the item's title in the number view and its text in the lyrics
 * view. Text size comes from the user's font-size preference, read on every bind, with the lyrics
 * 2sp smaller than the title. The caller decides whether the divider below the row is shown or
 * removed.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecyclerItemViewHolderLyrics extends RecyclerView.ViewHolder {


    private final TextView number;
    private final TextView lyrics;
    private final LinearLayout llDivider;

    public RecyclerItemViewHolderLyrics(View v, TextView number,TextView lyrics, LinearLayout llDivider) {
        super(v);
        this.number = number;
        this.lyrics = lyrics;
        this.llDivider = llDivider;

    }

    public static RecyclerItemViewHolderLyrics newInstance(View parent) {
        TextView tvLyricsCustomNumber = (TextView) parent.findViewById(R.id.tvLyricsCustomNumber);
        TextView tvLyricsCustomLyrics = (TextView) parent.findViewById(R.id.tvLyricsCustomLyrics);
        LinearLayout llDivider = (LinearLayout) parent.findViewById(R.id.llDivider);
        return new RecyclerItemViewHolderLyrics(parent, tvLyricsCustomNumber, tvLyricsCustomLyrics, llDivider);
    }


    public void setItemText(final GettersAndSetters gt, Context context, boolean visibility) {
        // A new UserFunctions is made on each bind, so a changed font-size preference takes effect
        // the next time a row is bound.
        final UserFunctions functions = new UserFunctions(context);
        // Falls back to StaticVariables.SMALL when no preference is stored.
        int fontSize = functions.getPref(StaticVariables.FONTSIZE, StaticVariables.SMALL);
        System.out.println("fjhsgahffhdhfhf "+fontSize);
        this.number.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // With a preference of 18, the title is drawn at 18sp and the lyrics at 16sp.
        this.lyrics.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-2);

        Typeface ts = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
        Typeface td = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        this.number.setText(gt.title);
        this.number.setTypeface(td);

        this.lyrics.setTypeface(ts);
        this.lyrics.setText(gt.text);

        // GONE rather than INVISIBLE, so a hidden divider takes up no space in the row.
        if(visibility) {
            llDivider.setVisibility(View.VISIBLE);
        }else{
            llDivider.setVisibility(View.GONE);
        }

    }


}
