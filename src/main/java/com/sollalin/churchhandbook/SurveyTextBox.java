/*
 * Shows one survey question as a free-text box, filled from any stored answer for the question id,
 * and stores the typed text when a broadcast asks for it. onCreateView reads the stored answer and
 * sets update. The receiver registered in onCreate and removed in onDestroy calls saveData, which
 * on a "save" request also broadcasts "next" on DISPLAY_MESSAGE_QUESTION.
 */
package com.sollalin.churchhandbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class SurveyTextBox extends Fragment{
	EditText etTextbox;
	/**
	 * Becomes true when a stored answer was loaded, and is passed to insertAnswerForText with each
	 * save.
	 */
	boolean update = false;
	String questionId;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View theLayout = null;
		// With no container, no view is inflated and questionId stays unset.
		if (container == null) {
			return null;
		} else {
			theLayout = inflater.inflate(R.layout.textbox_sample,
					container, false);
			etTextbox = (EditText) theLayout.findViewById(R.id.etTextbox);
			questionId = getArguments().getString(StaticVariables.SERVER_ID);
			try{
				Database db = new Database(this.getActivity());
				db.open();
				Cursor c = db.getAnswer(questionId);
				// Only the first row is used, and its answerText goes into the box as plain text;
				// unlike the choice questions, no JSON is parsed here.
				if(c != null && c.getCount() > 0){
					c.moveToFirst();
					etTextbox.setText(c.getString(c.getColumnIndex("answerText")));
					update = true;
				}
				if(c != null) c.close();
				db.close();
			}catch(Exception e){e.printStackTrace();}
		}
		return theLayout;
	}
	
	// for listening to broadcast receivers
	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {e.printStackTrace();}
		super.onDestroy();
	}

	// for listening to broadcast receivers
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getActivity().registerReceiver(
				mHandleMessageReceiver,
				new IntentFilter(StaticVariables.DISPLAY_MESSAGE_ANSWER));
		super.onCreate(savedInstanceState);
	}

	// for handling receivers
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// "save" stores and then broadcasts "next", "back" stores without broadcasting, and
			// any other type is ignored.
			if (type.contentEquals("save")) {
				saveData(true);
			} else if (type.contentEquals("back")){
				saveData(false);
			}
		}
	};
	
	/**
	 * The stored answer is the box's raw text, an empty string when nothing was typed, with no
	 * JSON wrapping.
	 */
	private void saveData(boolean call){
		try{
			Database db = new Database(this.getActivity());
			db.open();
			Answers ans = new Answers();
			ans.setQuestionID(questionId);
			ans.setAnswer(etTextbox.getText().toString());
			db.insertAnswerForText(ans, update);
			update = true; // the row now exists: a second save updates it
			db.close();
			if(call){
				Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_QUESTION);
				it.putExtra("type", "next");
				this.getActivity().sendBroadcast(it);
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
