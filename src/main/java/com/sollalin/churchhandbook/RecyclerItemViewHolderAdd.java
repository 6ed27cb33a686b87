/*
 * Shows an editable stanza row with a 1-based number and an EditText holding the item's text, with
 * the divider always hidden. Every edit is broadcast under the add action with the row position
 * and the whole current text, so the receiver can store it. The watcher field keeps the listener
 * from the last bind, so the next bind can detach it before changing the text and attach a new one
 * afterwards.
 */
package com.sollalin.churchhandbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecyclerItemViewHolderAdd extends RecyclerView.ViewHolder {


    private final TextView number;
    private final EditText lyrics;
    private final LinearLayout llDivider;
    /**
     * Holds null until the first bind. After that it is always the watcher attached by the most
     * recent setItemText.
     */
    private TextWatcher watcher;

    public RecyclerItemViewHolderAdd(View v, TextView number,EditText lyrics, LinearLayout llDivider) {
        super(v);
        this.number = number;
        this.lyrics = lyrics;
        this.llDivider = llDivider;

    }

    public static RecyclerItemViewHolderAdd newInstance(View parent) {
        TextView tvLyricsCustomNumber = (TextView) parent.findViewById(R.id.tvLyricsCustomNumber);
        EditText tvLyricsCustomLyrics = (EditText) parent.findViewById(R.id.tvLyricsCustomLyrics);
        LinearLayout llDivider = (LinearLayout) parent.findViewById(R.id.llDivider);
        return new RecyclerItemViewHolderAdd(parent, tvLyricsCustomNumber, tvLyricsCustomLyrics, llDivider);
    }


    public void setItemText(final GettersAndSetters gt, final Context context, boolean visibility, final int position) {
        Typeface ts = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
        Typeface td = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // The sum is worked out before the string join, so position 2 shows "3", not "21".
        this.number.setText(position+1+"");
        this.number.setTypeface(td);

        this.lyrics.setTypeface(ts);
        // A rebound holder drops its old watcher, so setText sends nothing and no stale position
        // is reported.
        lyrics.removeTextChangedListener(watcher);
        this.lyrics.setText(gt.text);
        llDivider.setVisibility(View.GONE);

        // Each bind makes a new watcher that captures this bind's position, so edits are reported
        // for the row currently shown.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change to the text, and content carries the full text, not just
                // the change.
                Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_ADD);
                it.putExtra("type", "add");
                it.putExtra("position", position);
                it.putExtra("content", s.toString());
                context.sendBroadcast(it);
            }
        };
        // The watcher is attached only after setText, so filling the field during the bind does
        // not broadcast.
        lyrics.addTextChangedListener(watcher);
    }


}
