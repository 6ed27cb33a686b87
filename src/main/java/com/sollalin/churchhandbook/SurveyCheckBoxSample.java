/*
 * Shows one multiple-choice survey question as a list of check boxes and stores the ticked
 * options. onCreateView parses the option list from the JSON description in its arguments, looks
 * up any earlier answer in the database and pre-ticks those options. The adapter writes every
 * click back into the shared details list. The hosting activity drives saving by broadcast: on
 * "save" or "back", saveData writes the ticked option ids as a JSON array, inserting the first
 * time and updating afterwards, and "save" also asks the activity to advance.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyCheckBoxSample extends Fragment {
	
	String questionId, description;
	/**
	 * One entry per option, in options-array order; the adapter holds this same list, and saveData
	 * reads the selected flags it sets.
	 */
	ArrayList<GettersAndSetters> details;
	ListView lvSurvey_listMain;
	/**
	 * userAnswers stays null when no answer is stored yet, and hasSelectd then reports every
	 * option unticked.
	 */
	JSONArray answersJson, userAnswers;
	/**
	 * True once an answer row for questionId is known to exist; insertAnswerForText uses it to
	 * choose between insert and update.
	 */
	boolean update=false;
	public SurveyCheckBoxSample() {}// Empty constructor required for fragment subclasses

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View theLayout;
		// With no container nothing is parsed and details stays null, so a later save broadcast
		// only reaches the catch in saveData.
		if(container == null) {
			theLayout=null;
		} else {
			theLayout= inflater.inflate(R.layout.checkbox_sample, container, false);
			
			questionId=getArguments().getString(StaticVariables.SERVER_ID);
			description=getArguments().getString(StaticVariables.DESCRIPTION);
			
			details=new ArrayList<GettersAndSetters>();
			lvSurvey_listMain=(ListView) theLayout.findViewById(R.id.lvSurvey_listMain);
			
			try {
				// If the description is not JSON or has no options array, answersJson stays null
				// and bindRadios ends in its own catch, leaving the list without an adapter.
				JSONObject jsonDesc = new JSONObject(description);
				answersJson=jsonDesc.getJSONArray(StaticVariables.OPTIONS);
				Database db=new Database(getActivity());
				db.open();
				Cursor c=db.getAnswer(questionId); 
				if(c != null && c.getCount() > 0) {
					c.moveToFirst();
					// The stored text is the array saveData writes, e.g. [{"optionID":"7"}].
					userAnswers=new JSONArray(c.getString(c.getColumnIndex("answerText")));
					update=true;
				}
				if(c != null) c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs after the lookup so hasSelectd can see userAnswers.
			bindRadios();
			
		}
		return theLayout;
	}
	
	private void bindRadios() {
		try {
			StaticVariables sv = new StaticVariables();
			for (int i = 0; i < answersJson.length(); i++) {
				GettersAndSetters Detail=new GettersAndSetters();
				JSONObject c = answersJson.getJSONObject(i);
				Detail.setServer_id(sv.getString2(StaticVariables.OPTIONID, c));
				Detail.setSelected(hasSelectd(sv.getString2(StaticVariables.OPTIONID, c)));
				Detail.setName(sv.getString2(StaticVariables.TITLE, c));
				details.add(Detail);
			}
			lvSurvey_listMain.setAdapter(new CustomAdaptor(details,getActivity()));
		} catch (Exception ed) {
			ed.printStackTrace();
		}
	}
	/**
	 * Linear scan with exact string comparison: with stored [{"optionID":"7"}], "7" gives true and
	 * "70" gives false.
	 */
	private boolean hasSelectd(String optionId){
		boolean x=false;
		if(userAnswers==null) {
			
		}else {
			try {
				StaticVariables sv = new StaticVariables();
				for (int i = 0; i < userAnswers.length(); i++) {
					JSONObject c = userAnswers.getJSONObject(i);
					if(sv.getString2(StaticVariables.OPTIONID, c).contentEquals(optionId)){
						x=true;
						break;
					}
				}
				return x;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return x;
		}
		return x;
		
	}

	/**
	 * Type "save" stores the answer and then requests the next question; "back" only stores it,
	 * since SurveyMain moves back by itself; other values are ignored.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {            
            String type = intent.getStringExtra("type");
           if(type.contentEquals("save")){
        	   saveData(true);
           }else if (type.contentEquals("back")) {
        	   saveData(false);
		}
        }
    };

	@Override
	public void onDestroy() {
		try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the catch.
            getActivity().unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered in onCreate rather than with the view, so the fragment hears save requests
		// for as long as it exists.
		getActivity().registerReceiver(mHandleMessageReceiver,
                new IntentFilter(StaticVariables.DISPLAY_MESSAGE_ANSWER));
		super.onCreate(savedInstanceState);
	}

	private class CustomAdaptor extends BaseAdapter {

	    private ArrayList<GettersAndSetters> _data;
	    Context _c;
	     
	    public CustomAdaptor(ArrayList<GettersAndSetters> data, Context c) {
	        _data = data;
	        _c = c;
	    }
	 
	    @Override
	    public int getCount() {
	        return _data.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }


		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	         
	    	View v = convertView;
	         
	        // Rows are recycled, so text, checked state and listener are set again on every call;
	        // skipping one would show another option's state.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.checkbox_custom, null);
	        }
	         
	        final CheckBox hasCheck = (CheckBox) v.findViewById(R.id.cbBox);	         
	        final GettersAndSetters gt=_data.get(position);
	        
	        hasCheck.setText(gt.name);
	        hasCheck.setChecked(gt.selected);
	        
	        hasCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model, not the check box, is what saveData reads at save time.
					details.get(position).selected=hasCheck.isChecked();
					gt.selected=hasCheck.isChecked();
				}
			});
	        
	        return v;
	    }
	 
	}
	
	private void saveData(boolean call){
    	try {
    		Database db=new Database(getActivity());
    		db.open();
    		Answers answers= new Answers();
    		answers.setQuestionID(questionId);
    		JsonArray aArray = new JsonArray();
    		StaticVariables sv= new StaticVariables();
        	// Only ticked options go in: options 3, 7 and 9 with 7 and 9 ticked give
        	// [{"optionID":"7"},{"optionID":"9"}]; none ticked stores "[]".
        	for (int i = 0; i < details.size(); i++) {
        		if(details.get(i).selected){
        			JsonObject cd = new JsonObject();
        			cd.addProperty(StaticVariables.OPTIONID,details.get(i).server_id);
        			aArray.add(cd);
        		}
            }
        	answers.setAnswer(aArray.toString());
        	db.insertAnswerForText(answers, update);
        	update = true; // the row now exists: a second save updates it
        	db.close();
        	// Only the "save" path asks SurveyMain for the next question.
        	if(call){
        		Intent it=new Intent(StaticVariables.DISPLAY_MESSAGE_QUESTION);
        		it.putExtra("type", "next");
        		getActivity().sendBroadcast(it);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
