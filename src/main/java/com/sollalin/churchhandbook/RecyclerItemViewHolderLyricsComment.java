/*
 * Shows the item's text with the first match of the item's name, ignoring case, coloured blue.
 */
package com.sollalin.churchhandbook;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class RecyclerItemViewHolderLyricsComment extends RecyclerView.ViewHolder {


    private final TextView tvComment;

    public RecyclerItemViewHolderLyricsComment(View v, TextView tvComment) {
        super(v);
        this.tvComment = tvComment;

    }

    public static RecyclerItemViewHolderLyricsComment newInstance(View parent) {
        TextView tvComment = (TextView) parent.findViewById(R.id.tvComment);
        return new RecyclerItemViewHolderLyricsComment(parent, tvComment);
    }


    public void setItemText(final GettersAndSetters gt) {

        Spannable WordtoSpan = new SpannableString(gt.text);
        // Searching uppercased copies makes the match ignore case. For text "Amazing grace" and
        // name "GRACE", the start is 8 and the end is 13. The name must occur in the text, because
        // indexOf gives -1 otherwise.
        int startIndex=gt.text.toUpperCase().indexOf(gt.name.toUpperCase());
        int endIndex=(gt.name.toUpperCase()).length()+startIndex;
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the match is not
        // coloured.
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#5d9cea")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvComment.setText(WordtoSpan);

    }


}
