/*
 * Shows one survey question as up to five radio buttons built from the option list in the
 * question's JSON description. Any option whose id appears in a stored answer starts checked, and
 * the checked option ids are written back to the database when a broadcast asks for it.
 * onCreateView loads the options and the stored answer before bindRadios and hasSelectd use them.
 * The receiver registered in onCreate and removed in onDestroy calls saveData, which on a "save"
 * request also broadcasts "next" on DISPLAY_MESSAGE_QUESTION.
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
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyRadioButtonSample extends Fragment {

	/**
	 * bindRadios and saveData index this array by option position, so option i is always paired
	 * with button i.
	 */
	RadioButton[] answers  = new RadioButton[5];
	/**
	 * Becomes true once a stored answer is found for questionId, and is passed to
	 * insertAnswerForText along with each save.
	 */
	boolean update = false;
	String questionId;
	String description;
	/**
	 * answersJson holds the question's options; userAnswers holds the stored answer as an array of
	 * objects keyed by OPTIONID, and stays null when none was found.
	 */
	JSONArray answersJson, userAnswers;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View theLayout = null;
		// With no container there is nothing to attach to, so no view is made and no fields are
		// loaded.
		if (container == null) {
			return null;
		} else {
			theLayout = inflater.inflate(R.layout.radio_buttom_sample,
					container, false);
			questionId = getArguments().getString(StaticVariables.SERVER_ID);
			description = getArguments().getString(StaticVariables.DESCRIPTION);
			answers[0] = (RadioButton) theLayout.findViewById(R.id.rb1);
			answers[1] = (RadioButton) theLayout.findViewById(R.id.rb2);
			answers[2] = (RadioButton) theLayout.findViewById(R.id.rb3);
			answers[3] = (RadioButton) theLayout.findViewById(R.id.rb4);
			answers[4] = (RadioButton) theLayout.findViewById(R.id.rb5);
			// A failure parsing the description or reading the database is only printed;
			// answersJson may then stay null, and bindRadios's own catch absorbs that.
			try{
				JSONObject jsonDesc = new JSONObject(description);
				answersJson = jsonDesc.getJSONArray(StaticVariables.OPTIONS);
				Database db = new Database(this.getActivity());
				db.open();
				Cursor c = db.getAnswer(questionId);
				// Only the first row of the cursor is read, and its answerText must parse as a
				// JSON array of the shape saveData writes.
				if(c != null && c.getCount() > 0){
					c.moveToFirst();
					userAnswers = new JSONArray(c.getString(c.getColumnIndex("answerText")));		
					update = true;
				}
				if(c != null) c.close();
				db.close();
			}catch(Exception e){e.printStackTrace();}
			// Runs after the stored answer is loaded, so hasSelectd can already see userAnswers.
			bindRadios();
		}
		return theLayout;
	}
	
	/**
	 * Shows one button per option, labels it with the option's TITLE and checks it when its
	 * OPTIONID is in the stored answer; with three options, buttons 0 to 2 are shown and buttons 3
	 * and 4 keep their layout visibility.
	 */
	private void bindRadios(){
		try{
			StaticVariables sv  = new StaticVariables();
			for(int i=0; i< answersJson.length(); i++){
				JSONObject c = answersJson.getJSONObject(i);
				answers[i].setVisibility(View.VISIBLE);
				answers[i].setChecked(hasSelectd(sv.getString2(StaticVariables.OPTIONID,c)));
				answers[i].setText(sv.getString2(StaticVariables.TITLE,c));	
			}
		}catch(Exception ed){ed.printStackTrace();}
	}
	
	/**
	 * Linear search over userAnswers comparing OPTIONID strings with contentEquals; a null
	 * userAnswers or a parse error gives false.
	 */
	private boolean hasSelectd(String optionId){
		if(userAnswers == null){
			return false;
		}else{
			try{
				StaticVariables sv  = new StaticVariables();
				for(int i=0; i < userAnswers.length(); i++){
					JSONObject c = userAnswers.getJSONObject(i);
					if(sv.getString2(StaticVariables.OPTIONID,c).contentEquals(optionId)){
						return true;
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return false;
	}
	
	// for listening to broadcast receivers
	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered.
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
			// "save" stores and then broadcasts "next", "back" stores without broadcasting, and
			// any other type is ignored.
			String type = intent.getStringExtra("type");
			if (type.contentEquals("save")) {
				saveData(true);
			} else if (type.contentEquals("back")){
				saveData(false);
			}
		}
	};
	
	/**
	 * Builds one {OPTIONID: id} object per checked button, so two ticked options give a
	 * two-element array and none give [], then stores its text as the answer for questionId.
	 */
	private void saveData(boolean call){
		// Created outside the try so the finally block can close it even when open or the insert
		// throws.
		Database db = new Database(this.getActivity());
		try{
			db.open();
			Answers ans = new Answers();
			ans.setQuestionID(questionId);
			JsonArray aArray = new JsonArray(); 
			JsonObject cd;
			StaticVariables sv  = new StaticVariables();
			for(int i=0; i< answersJson.length(); i++){
				JSONObject c = answersJson.getJSONObject(i);
				if(answers[i].isChecked() == true){
					cd = new JsonObject();
					cd.addProperty(StaticVariables.OPTIONID, sv.getString2(StaticVariables.OPTIONID,c));
					aArray.add(cd);
				}
			}
			ans.setAnswer(aArray.toString());
			db.insertAnswerForText(ans, update);
			update = true; // the row now exists: a second save updates it
			// The answer is written before the "next" message goes out.
			if(call){
				Intent it = new Intent(StaticVariables.DISPLAY_MESSAGE_QUESTION);
				it.putExtra("type", "next");
				this.getActivity().sendBroadcast(it);
			}
		}catch(Exception e){e.printStackTrace();}
		finally{db.close();}
	}
}
