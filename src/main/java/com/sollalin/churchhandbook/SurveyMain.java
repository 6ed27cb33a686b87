/*
 * Walks the user through one survey's questions, one fragment per question. bindData loads the
 * question rows for the survey id, and setQuestion shows the text of question pos and swaps in the
 * fragment for its type code. Moving is a broadcast handshake. Next asks the shown fragment to
 * save through DISPLAY_MESSAGE_ANSWER and advances pos only on its "next" reply. Prev lowers pos
 * and shows the earlier question only after the fragment has saved. Reaching the end fires a sync
 * broadcast.
 */
package com.sollalin.churchhandbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SurveyMain extends AppCompatActivity implements View.OnClickListener{

	String id;
	ArrayList<GettersAndSetters> details;
	TextView tvQuestion;
	RelativeLayout rlPrev, rlNext;
	RippleView rpPrev, rpNext;
	/**
	 * Index of the shown question, from 0 up to details.size(); it equals the size once the last
	 * question is answered.
	 */
	int pos=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for the fragments' "next" replies for the whole life of the activity; onDestroy
		// removes it.
		registerReceiver(mHandleMessageReceiver,
                new IntentFilter(StaticVariables.DISPLAY_MESSAGE_QUESTION));
		setContentView(R.layout.main_survey);
		id=getIntent().getStringExtra(StaticVariables.ID);
		details=new ArrayList<GettersAndSetters>();
		
		tvQuestion=(TextView) findViewById(R.id.tvQuestion);
		rlPrev=(RelativeLayout) findViewById(R.id.rlPrev);
		rlNext=(RelativeLayout) findViewById(R.id.rlNext);
		rpPrev=(RippleView) findViewById(R.id.rpPrev);
		rpNext=(RippleView) findViewById(R.id.rpNext);
		
		bindData();
		rlPrev.setOnClickListener(SurveyMain.this);
		rlNext.setOnClickListener(SurveyMain.this);
	}
	
	private void bindData() {
		try {
			Database db=new Database(SurveyMain.this);
			db.open();
			// An empty cursor skips the loop, and setQuestion(0) then shows nothing because 0 < 0
			// is false; a null cursor skips setQuestion altogether.
			Cursor c=db.getAllSurveyQuestions(id);
			if(c != null)
            {
                c.moveToFirst();
                while(!c.isAfterLast())
                {
                	GettersAndSetters Details=new GettersAndSetters();
                	Details.setType(c.getString(c.getColumnIndex("questionType")));
                	Details.setServer_id(c.getString(c.getColumnIndex("questionId")));
                	// question_title holds the JSON description that setQuestion reads the
                	// question text from and that the fragments parse for options.
                	Details.setDescription(c.getString(c.getColumnIndex("question_title")));
                	details.add(Details);
                    c.moveToNext();
                }
                c.close();
                setQuestion(pos);
            }
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setQuestion(int position){
		// Checks pos rather than position; every call passes pos, so the two agree. At pos == size
		// nothing changes and the last fragment stays shown.
		if(pos<details.size()) {
			try {
				StaticVariables sv=new StaticVariables();
				GettersAndSetters Detail=details.get(position);
				Bundle bundle=new Bundle();
				bundle.putString(StaticVariables.DESCRIPTION, Detail.description);
				bundle.putString(StaticVariables.SERVER_ID, Detail.server_id);
				// Parsing comes before the switch, so invalid JSON ends in the catch with neither
				// text nor fragment changed.
				JSONObject json= new JSONObject(Detail.description);
				tvQuestion.setText(sv.getString2(StaticVariables.QUESTION, json));
				// Any other type code swaps in no fragment. Only the question text changes.
				switch (Detail.type) {
					case StaticVariables.TEXTBOX:
						SurveyTextBox tb=new SurveyTextBox();
						tb.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.content_frame, tb).commit();
						break;
					case StaticVariables.RADIOBUTTON:
						SurveyRadioButtonSample rb=new SurveyRadioButtonSample();
						rb.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.content_frame, rb).commit();
						break;
						
					case StaticVariables.SELECTBOX:
						SurveySelectBox sb=new SurveySelectBox();
						sb.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.content_frame, sb).commit();
						break;
					case StaticVariables.CHECKBOX:
						SurveyCheckBoxSample cb=new SurveyCheckBoxSample();
						cb.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.content_frame, cb).commit();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        super.onDestroy();
    }
	
	private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {            
            String type = intent.getStringExtra("type");
            // With three questions, a reply at pos 2 makes pos 3, setQuestion(3) does nothing and
            // the sync broadcast fires. Later replies are ignored because pos is no longer below
            // the size.
            if(type.contentEquals("next") && pos<details.size()){
            	pos++;
            	setQuestion(pos);
            	// After the last question the answers are complete: MyReceiver sends them.
            	if(pos==details.size()){
            		sendBroadcast(new Intent("com.sollalin.churchhandbook.broadcast").putExtra("type", "sync"));
            	}
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlPrev:
			// Navigation runs in the ripple's completion callback, not directly in onClick.
			rpPrev.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {				
				@Override
				public void onComplete(RippleView rippleView) {
					// On the first question Prev does nothing, and no save is requested.
					if(pos>0){
			        	pos--;
			        	// setQuestion runs as the ordered broadcast's final receiver, so the current
			        	// fragment receives it and saves without asking to advance before it is
			        	// replaced.
			        	Intent it=new Intent(StaticVariables.DISPLAY_MESSAGE_ANSWER);
			    		it.putExtra("type", "back");
			    		// pos is lowered before sending, so the final receiver shows the earlier
			    		// question.
			    		sendOrderedBroadcast(it, null, new BroadcastReceiver() {
			    			@Override
			    			public void onReceive(Context context, Intent intent) {
			    				setQuestion(pos);
			    			}
			    		}, null, RESULT_OK, null, null);
			        }
				}
			});
			break;
			
		case R.id.rlNext:
			rpNext.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {				
				@Override
				public void onComplete(RippleView rippleView) {
					// Next does not touch pos itself; if no fragment handles the save request,
					// nothing replies and the same question stays.
					Intent it=new Intent(StaticVariables.DISPLAY_MESSAGE_ANSWER);
		    		it.putExtra("type", "save");
		    		sendBroadcast(it);
				}
			});
			
			break;
		}
	}


}
