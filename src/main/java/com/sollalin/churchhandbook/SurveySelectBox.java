/*
 * Shows one survey question as a drop-down of option titles taken from the question's JSON
 * description, preselecting the option found in a stored answer. The chosen option id is written
 * to the database when a broadcast asks for it. onCreateView loads the options and the stored
 * answer, and bindRadios fills the spinner. The item-selected listener keeps selectedId in step
 * with the spinner so that saveData can store it as a one-element array. The receiver registered
 * in onCreate and removed in onDestroy triggers saveData, and a "save" request also broadcasts
 * "next".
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveySelectBox extends Fragment {

	Spinner spSpin ;
	/**
	 * Set true once a stored answer is found, and passed to insertAnswerForText with each save.
	 */
	boolean update = false;
	/**
	 * selectedId is an empty string until the spinner reports a selection to the listener.
	 */
	String questionId, selectedId = "";
	String description;
	JSONArray answersJson, userAnswers;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View theLayout = null;
		if (container == null) {
			return null;
		} else {
			theLayout = inflater.inflate(R.layout.select_box_sample,
					container, false);
			questionId = getArguments().getString(StaticVariables.SERVER_ID);
			description = getArguments().getString(StaticVariables.DESCRIPTION);
			spSpin = (Spinner) theLayout.findViewById(R.id.spSpin);
			try{
				JSONObject jsonDesc = new JSONObject(description);
				answersJson = jsonDesc.getJSONArray(StaticVariables.OPTIONS);
				Database db = new Database(this.getActivity());
				db.open();
				Cursor c = db.getAnswer(questionId);
				// Only the first cursor row is read; its answerText must parse as a JSON array of
				// {OPTIONID: id} objects, as saveData writes.
				if(c != null && c.getCount() > 0){
					c.moveToFirst();
					userAnswers = new JSONArray(c.getString(c.getColumnIndex("answerText")));		
					update = true;
				}
				if(c != null) c.close();
				db.close();
			}catch(Exception e){e.printStackTrace();}
			// bindRadios must run before the listener uses answersJson, because it builds the
			// spinner items in answersJson order.
			bindRadios();
			spSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
				{
					try{
						StaticVariables sv  = new StaticVariables();
						// The spinner position equals the index in answersJson because the titles
						// were added in that order, so position 2 maps to the third option's
						// OPTIONID.
						JSONObject c = answersJson.getJSONObject(position);
						selectedId = sv.getString2(StaticVariables.OPTIONID,c);
					}catch(Exception e){e.printStackTrace();}
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		return theLayout;
	}
	
	/**
	 * Fills the spinner with titles in option order and selects the stored option's index. If
	 * nothing matches, pos stays 0 and the first option is selected; if several match, the last
	 * one wins, so stored ids matching options 1 and 3 select index 3.
	 */
	private void bindRadios(){
		try{
			StaticVariables sv  = new StaticVariables();
			int pos = 0;
			String[] titles = new String[answersJson.length()];
			for(int i=0; i< answersJson.length(); i++){
				JSONObject c = answersJson.getJSONObject(i);
				if(hasSelectd(sv.getString2(StaticVariables.OPTIONID,c))){
					pos = i;
				}
				titles[i] = sv.getString2(StaticVariables.TITLE,c);
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
			spSpin.setAdapter(aa);
			spSpin.setSelection(pos);
		}catch(Exception ed){ed.printStackTrace();}
	}

	/**
	 * Linear search comparing each stored OPTIONID with optionId via contentEquals; a null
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
			// "save" stores and then broadcasts "next", "back" only stores, and any other type is
			// ignored.
			if (type.contentEquals("save")) {
				saveData(true);
			} else if (type.contentEquals("back")){
				saveData(false);
			}
		}
	};
	
	/**
	 * Stores exactly one object, {OPTIONID: selectedId}, as a JSON array text for questionId,
	 * whatever the option count.
	 */
	private void saveData(boolean call){
		try{
			Database db = new Database(this.getActivity());
			db.open();
			Answers ans = new Answers();
			ans.setQuestionID(questionId);
			JsonArray aArray = new JsonArray(); 
			JsonObject cd;
			StaticVariables sv  = new StaticVariables();
			cd = new JsonObject();
			cd.addProperty(StaticVariables.OPTIONID, selectedId);
			aArray.add(cd);
			ans.setAnswer(aArray.toString());
			db.insertAnswerForText(ans, update);
			// Only after a successful insert does update become true.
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
