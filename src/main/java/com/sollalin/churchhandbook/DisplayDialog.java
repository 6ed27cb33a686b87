/*
 * Shows a dialog that cannot be cancelled, with a progress bar and two text views, and updates
 * them from broadcasts while the activity is alive. onCreate registers the receiver and then
 * builds the dialog. The receiver moves the bar and labels, and sends a feedback broadcast when
 * asked. Ok finishes the activity, and onDestroy unregisters the receiver.
 */
package com.sollalin.churchhandbook;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DisplayDialog extends ActionBarActivity
{
    android.app.AlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered receivers run on the main thread, so no broadcast is handled until onCreate
        // returns and showDialog has assigned the views the receiver writes to.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(StaticVariables.DISPLAY_MESSAGE_ACTION));

        showDialog(this);

    }

    /**
     * These are set in showDialog and read only by the receiver.
     */
    TextView tvDueDate, tvProgress;
    ProgressBar progressBar1;

    private void showDialog(Context xt) {
        RelativeLayout someLayout = (RelativeLayout) LayoutInflater.from(xt)
                .inflate(R.layout.configure, null);

        dialogBuilder = new AlertDialog.Builder(xt);
        dialogBuilder.setView(someLayout);

        tvDueDate = (TextView) someLayout.findViewById(R.id.tvDueDate);
        tvProgress = (TextView) someLayout.findViewById(R.id.tvProgress);
        progressBar1 = (ProgressBar) someLayout.findViewById(R.id.progressBar1);

        tvDueDate.setText("");
        tvProgress.setText("");

        // Back or an outside touch will not dismiss it, so Ok is the only way out, and that also
        // ends the activity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        dialogBuilder.show();


    }


    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type.contentEquals("progress")) {
                progressBar1.setMax(intent.getExtras().getInt("total"));
                // The bar's maximum comes from "total" and its position from "download". For
                // example, total 200 and download 50 give a quarter-filled bar and the label
                // "50/200".
                progressBar1.setProgress(intent.getExtras().getInt("download"));
                tvDueDate.setText(intent.getStringExtra("message"));
                tvProgress.setText(intent.getExtras().getInt("download") + "/"
                        + intent.getExtras().getInt("total"));
                String action = intent.getStringExtra("action");
                // "action" is optional. Only the value "f" sends the feedback broadcast.
                if (action != null && action.contentEquals("f")) {
                    Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_FEEDBACK);
                    sendBroadcast(it);
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. Catching it lets
        // super.onDestroy still run.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception Ex) {
            Log.e("UnRegister", "> " + Ex.getMessage());
        }
        super.onDestroy();
    }
}
