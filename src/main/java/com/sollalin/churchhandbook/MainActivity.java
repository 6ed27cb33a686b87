/*
 * Hosts a six-page pager of intro screens that ends in a registration form. onCreate builds the
 * pager and stores the pager, dot row and four indicator dots in static fields, then starts a
 * background task that opens the hymn database and calls deleteAllHymnsForDenomination("P"). Each
 * slider fragment reacts to a tap on its main layout by arming a ripple-complete listener that
 * moves the shared pager forward. The first three sliders also recolour the dots through
 * changePos, and the fourth hides the dot row. The Register page checks its fields and sends a
 * JSON string in a SOAP call. On success it saves the reply into preferences and the local
 * database, then opens SelectService and finishes the activity.
 */
package com.sollalin.churchhandbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity 
{

	/**
	 * Row holding the indicator dots; it is static so the nested static fragments can hide it, and
	 * it is set in onCreate.
	 */
	static LinearLayout llImages;
	/**
	 * Page count returned by getCount; getItem has cases only for positions 0 through 5, so the
	 * two must change together.
	 */
	private static final int NUM_PAGES = 6;
	
	/**
	 * Static so the fragment listeners can call setCurrentItem; each onCreate reassigns it, so it
	 * refers to the pager of the most recently created activity.
	 */
	public static NonSwippablePager mPager;
	private PagerAdapter mPagerAdapter;
	
	UserFunctions functions;
	/**
	 * Four indicator dots indexed by page position 0 to 3; changePos reads every slot, so all four
	 * must be filled by onCreate first.
	 */
	static ImageView[] images = new ImageView[4];
  int counter = 0;
  boolean direction = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		functions = new UserFunctions(MainActivity.this);
		
		mPager = (NonSwippablePager) findViewById(R.id.pager);
		llImages = (LinearLayout) findViewById(R.id.llImages);
		
		mPager.setScrollDurationFactor(4);
		
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		
		images[0] = (ImageView)findViewById(R.id.ivOne);
		images[1] = (ImageView)findViewById(R.id.ivTwo);
		images[2] = (ImageView)findViewById(R.id.ivThree);
		images[3] = (ImageView)findViewById(R.id.ivFour);
		
		// The dots are looked up before the adapter is set; the pages touch images and llImages
		// only from tap callbacks, which run after onCreate has finished.
		mPager.setAdapter(mPagerAdapter);
		
    // Runs the database work off the UI thread; nothing waits on it, since onPostExecute is empty.
    new BindAsync().execute();
	

	}
	/**
	 * Background task whose only work is in doInBackground; it takes no arguments and returns
	 * null.
	 */
	class BindAsync extends AsyncTask<String, String, String>
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();			
		}
		
		protected String doInBackground(String... args) 
		{
			try
			{
				// Creates the helper for the database named HymnBook at version 3.
				DataBaseHelper db = new DataBaseHelper(MainActivity.this, "HymnBook", 3);
				
				try 
				{
					// An IOException here is rethrown as an Error, which the outer catch
					// (Exception) does not catch, so it escapes doInBackground; any other
					// exception is printed and the code goes on to open the database.
					db.createDataBase();
				} 
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					throw new Error("Unable to create database");
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					// The delete runs only if openDataBase returned normally; finally closes the
					// helper whether or not either call threw.
					db.openDataBase();
					db.deleteAllHymnsForDenomination("P");
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
				finally
				{
					db.close();
				}
			}
			catch (Exception e) 
			{
				try 
				{
					e.printStackTrace();
				} 
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) 
		{			
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Adds the items from menu_main to the action bar; returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item is passed to the
		// superclass.
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * FragmentStatePagerAdapter may destroy off-screen pages and rebuild them through getItem, so
	 * each page holds only what its onCreateView sets up.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
	{
		public ScreenSlidePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) 
		{
			Fragment fragment = null;
			// Positions 0 to 3 are the four intro screens, 4 is Register and 5 is a second
			// SliderOne; any position outside 0 to 5 returns null.
			switch (position) 
			{
			case 0:
				fragment = new SliderOne();
				break;
			case 1:
				fragment = new SliderTwo();
				break;
			case 2:
				fragment = new SliderThree();
	   		break;
	   		case 3:
		    	fragment = new SliderFour();
		    break;	
	   		case 4:
		    	fragment = new Register();
		    break;
	   		case 5:
		    	fragment = new SliderOne();
		    break;
			}						
			return fragment;
		}

		@Override
		public int getCount() 
		{
			return NUM_PAGES;
		}

	}

  /**
   * Paints the dot at position white and the rest grey; for example changePos(2) makes ivThree
   * white and ivOne, ivTwo and ivFour grey, while a position outside 0 to 3 greys all four.
   */
  static void changePos(int position)
  {
    for(int i=0; i<images.length; i++)
    {
      if(position == i)
      {
        images[i].setImageResource(R.drawable.myovalwhite);
      }
      else
      {
        images[i].setImageResource(R.drawable.myovalgrey);
      }
    }
  }

	
	/**
	 * First intro page with the christmas image, title and message; a tap moves the pager to page
	 * 1.
	 */
	public static class SliderOne extends Fragment
	{
		ImageView image;
		TextView title, desc;
		RelativeLayout rlmain;
		RippleView rpMain;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View theLayout = null;
			
			// With no container the fragment creates no view and returns null.
			if (container == null) 
			{
				return null;
			} 
			else 
			{
				theLayout = inflater.inflate(R.layout.slider_layout, container, false);
      	
				image = (ImageView)theLayout.findViewById(R.id.ivImage);
      	title = (TextView)theLayout.findViewById(R.id.tvTitle);
      	desc = (TextView)theLayout.findViewById(R.id.tvDesc);
      	rlmain = (RelativeLayout)theLayout.findViewById(R.id.rlmain);
      	
      	image.setImageResource(R.drawable.christmas);
      	title.setText(getString(R.string.christmass));
				desc.setText(getString(R.string.christmas_message));
				
				rpMain = (RippleView)theLayout.findViewById(R.id.rpMain);

        // The tap only registers the listener on rpMain; the page change happens when that ripple
        // reports completion, and each later tap replaces the listener with an identical one.
        rlmain.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
            {
	
              @Override
              public void onComplete(RippleView rippleView)
              {
                // The pager and the dots are updated together so the white dot matches the page
                // shown.
                mPager.setCurrentItem(1);
                MainActivity.changePos(1);
              }
            });
          }
        });

			}
												
			return theLayout;
		}
	}
	
	/**
	 * Second intro page with the edit image and message; a tap moves the pager to page 2 and moves
	 * the white dot with it.
	 */
	public static class SliderTwo extends Fragment
	{
		ImageView image;
		TextView title, desc;
		RelativeLayout rlmain;
		RippleView rpMain;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View theLayout = null;
			
			if (container == null) 
			{
				return null;
			} 
			else 
			{
				theLayout = inflater.inflate(R.layout.slider_layout, container, false);
				
				image = (ImageView)theLayout.findViewById(R.id.ivImage);
      	title = (TextView)theLayout.findViewById(R.id.tvTitle);
      	desc = (TextView)theLayout.findViewById(R.id.tvDesc);      	
      	
      	image.setImageResource(R.drawable.edit);
      	title.setText(getString(R.string.edit_hymns));
				rlmain = (RelativeLayout)theLayout.findViewById(R.id.rlmain);
				desc.setText(getString(R.string.edit_message));
				
				rpMain = (RippleView)theLayout.findViewById(R.id.rpMain);

        rlmain.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
            {

              @Override
              public void onComplete(RippleView rippleView)
              {
                mPager.setCurrentItem(2);
                MainActivity.changePos(2);
              }
            });
          }
        });
			}
												
			return theLayout;
		}
	}
	
	/**
	 * Third intro page with the notes image and message; a tap moves the pager to page 3 and moves
	 * the white dot with it.
	 */
	public static class SliderThree extends Fragment 
	{
		ImageView image;
		TextView title, desc;
		RelativeLayout rlmain;
		RippleView rpMain;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View theLayout = null;
			
			if (container == null) 
			{
				return null;
			} 
			else 
			{
				theLayout = inflater.inflate(R.layout.slider_layout, container, false);
      	
      	image = (ImageView)theLayout.findViewById(R.id.ivImage);
      	title = (TextView)theLayout.findViewById(R.id.tvTitle);
      	desc = (TextView)theLayout.findViewById(R.id.tvDesc);
      	rlmain = (RelativeLayout)theLayout.findViewById(R.id.rlmain);
      	
      	image.setImageResource(R.drawable.not);
      	title.setText(getString(R.string.notes));
				desc.setText(getString(R.string.notes_message));
				rpMain = (RippleView)theLayout.findViewById(R.id.rpMain);

        rlmain.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
            {

              @Override
              public void onComplete(RippleView rippleView)
              {
                mPager.setCurrentItem(3);
                MainActivity.changePos(3);
              }
            });
          }
        });
			}
												
			return theLayout;
		}
	}
	
	/**
	 * Fourth intro page with the update image and message; a tap moves on to the Register page.
	 */
	public static class SliderFour extends Fragment
	{
		ImageView image;
		TextView title, desc;
		RelativeLayout rlmain;
		RippleView rpMain;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View theLayout = null;
			
			if (container == null) 
			{
				return null;
			} 
			else 
			{
				theLayout = inflater.inflate(R.layout.slider_layout, container, false);
      	
      	image = (ImageView)theLayout.findViewById(R.id.ivImage);
      	title = (TextView)theLayout.findViewById(R.id.tvTitle);
      	desc = (TextView)theLayout.findViewById(R.id.tvDesc);
      	rlmain = (RelativeLayout)theLayout.findViewById(R.id.rlmain);
      	image.setImageResource(R.drawable.update);
      	title.setText(getString(R.string.update));
				desc.setText(getString(R.string.update_message));
				
				rpMain = (RippleView)theLayout.findViewById(R.id.rpMain);

        rlmain.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
            {

              @Override
              public void onComplete(RippleView rippleView)
              {
                // The dot row is hidden because only pages 0 to 3 have a dot; changePos is not
                // called here.
                llImages.setVisibility(View.GONE);
                mPager.setCurrentItem(4);
              }
            });
          }
        });
			}
												
			return theLayout;
		}
	}
	
	/**
	 * Registration page; onCreateView wires the spinner, checkbox and gender group to fields that
	 * the submit listener reads when it builds the request.
	 */
	public static class Register extends Fragment
	{		
		EditText etUsername, etEmail, etDenomination;
		RadioGroup rgGender;
		CheckBox cbDontWant;
		Spinner sphymnType;
		RelativeLayout rlmain;
		RippleView rpMain;
		
		/**
		 * Spinner entries; index 0 is a prompt that leaves hymnType empty.
		 */
		String[] deno = {"Hymn Type", "Catholic", "Methodist", "Baptist", "CAN"};
		/**
		 * Empty strings mean "not yet given"; the submit listener tests each one with
		 * functions.isEmpty.
		 */
		String genderString = "";
		String nameString = "";
		String emailString = "";
		String denominationString = "";
		String hymnType = "";
		
		/**
		 * Drawable id for the chosen hymn type, 0 until a type is picked; it is saved only when
		 * the checkbox is unchecked.
		 */
		int imageType = 0;
		
		/**
		 * Server response code: it starts at -1, which onPostExecute reports as no internet
		 * connection; 0 shows the server message and 1 opens SelectService.
		 */
		int respone = -1;
		
		String message;	
		
		ProgressDialog pDialog;
		
		UserFunctions functions;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View theLayout = null;
			
			if (container == null) 
			{
				return null;
			} 
			else 
			{
				theLayout = inflater.inflate(R.layout.register_layout, container, false);
        
			  sphymnType = (Spinner)theLayout.findViewById(R.id.sphymnType);

        functions = new UserFunctions(getActivity());
        rlmain = (RelativeLayout)theLayout.findViewById(R.id.rlmain);
        rpMain = (RippleView)theLayout.findViewById(R.id.rpMain);

        cbDontWant = (CheckBox)theLayout.findViewById(R.id.cbDontWant);
        etEmail = (EditText)theLayout.findViewById(R.id.etEmail);
        etUsername = (EditText)theLayout.findViewById(R.id.etUsername);
        etDenomination = (EditText)theLayout.findViewById(R.id.etDenomination);

        rgGender = (RadioGroup)theLayout.findViewById(R.id.rgGender);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, deno);
			  sphymnType.setAdapter(aa);

        sphymnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          {
            String[] types = new String[]{"Hymn Type", "Catholic", "Methodist", "Baptist", "CAN"};

            // Maps the spinner position to a hymn code and drawable; for example position 3
            // (Baptist) gives hymnType "B" and the bapt drawable. Picking the prompt again clears
            // hymnType but keeps the earlier imageType.
            if (position == 0)
            {
              hymnType = "";
            }
            else if (position == 1)
            {
              hymnType = "C";
              imageType = R.drawable.catholic;
            }
            else if (position == 2)
            {
              hymnType = "M";
              imageType = R.drawable.methodist;
            }
            else if (position == 3)
            {
              hymnType = "B";
              imageType = R.drawable.bapt;
            }
            else if (position == 4)
            {
              hymnType = "CAN";
              imageType = R.drawable.methodist;
            }
            else if (position == 5)
            {
              hymnType = "CAN";
              imageType = R.drawable.methodist;
            }
            else if (position == 6)
            {
              hymnType = "PGA";
              imageType = R.drawable.presby;
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent)
          {
            
          }
        });
        // Fields are checked in the order name, email, denomination and gender, and only the first
        // missing one is reported.
        rlmain.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            rpMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
            {

              @Override
              public void onComplete(RippleView rippleView)
              {
                nameString = functions.getText(etUsername);
                emailString = functions.getText(etEmail);
                denominationString = functions.getText(etDenomination);
                if (functions.isEmpty(nameString))
                {
                  etUsername.setError("Enter your username");
                }
                else if (functions.isEmpty(emailString))
                {
                  etEmail.setError("Enter your email");
                }
                else if (functions.isEmpty(denominationString))
                {
                  etDenomination.setError("Enter your denomination");
                }
                else if (functions.isEmpty(genderString))
                {
                  functions.showMessage("Select your gender");
                }
                else if (!cbDontWant.isChecked())
                {
                  if (functions.isEmpty(hymnType))
                  {
                    functions.showMessage("Select your hymn type");
                  }
                  else
                  {
                    // Builds the request with type registerUser, the form values, the phone ID,
                    // the hymn code and the app version, then sends its string form through
                    // RegUser.
                    JsonObject json = new JsonObject();
                    json.addProperty(StaticVariables.TYPE, "registerUser");
                    json.addProperty(StaticVariables.GENDER, genderString);
                    json.addProperty(StaticVariables.USERNAME, nameString);
                    json.addProperty(StaticVariables.EMAIL, emailString);
                    json.addProperty(StaticVariables.DENOMINATION, denominationString);
                    json.addProperty(StaticVariables.IMEI, functions.getPhoneID());
                    json.addProperty(StaticVariables.HYMN, hymnType);
                    json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
                    System.out.println("------------------" + json.toString());
                    new RegUser().execute(json.toString());
                  }
                }
                else
                {
                  // Same request as the branch above; hymnType is whatever the spinner last set,
                  // which may be empty or a type picked before the box was ticked.
                  JsonObject json = new JsonObject();
                  json.addProperty(StaticVariables.TYPE, "registerUser");
                  json.addProperty(StaticVariables.GENDER, genderString);
                  json.addProperty(StaticVariables.USERNAME, nameString);
                  json.addProperty(StaticVariables.EMAIL, emailString);
                  json.addProperty(StaticVariables.DENOMINATION, denominationString);
                  json.addProperty(StaticVariables.IMEI, functions.getPhoneID());
                  json.addProperty(StaticVariables.HYMN, hymnType);
                  json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
                  System.out.println("------------------" + json.toString());
                  new RegUser().execute(json.toString());
                }
              }
            });
          }
        });

        cbDontWant.setOnClickListener(new View.OnClickListener()
        {


          @Override
          public void onClick(View v)
          {
            System.out.println("---------------------------------------- " + cbDontWant.isChecked());

            // Ticking the box disables the spinner, because no hymn type is then needed; unticking
            // enables it again.
            if(cbDontWant.isChecked())
            {
              sphymnType.setEnabled(false);
            }
            else
            {
              sphymnType.setEnabled(true);
            }
          }
        });

        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {


          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId)
          {
            // Only the two known buttons set genderString; no case sets it back to empty.
            switch (checkedId)
            {


              case R.id.rbMale:

                genderString = "MALE";

                break;

              case R.id.rbFemaleMale:

                genderString = "FEMALE";

                break;

            }
          }
        });
			}
												
			return theLayout;
		}
		
		/**
		 * Shows a progress dialog, makes the SOAP call on a worker thread, parses the reply in a
		 * runnable posted to the UI thread, and then acts on respone in onPostExecute.
		 */
		class RegUser extends AsyncTask<String, String, String>
		{	
			// The activity this page was on at the tap; getActivity() is null once the page leaves it
			Activity activity;
			
			protected void onPreExecute() 
			{
				super.onPreExecute();
				activity = getActivity();
				
				// pDialog is a field of the fragment so that onPostExecute can dismiss it.
				pDialog = functions.prepareDialog("Registering ...", false);
				pDialog.show();
			}
			
			protected String doInBackground(String... args) 
			{				
				// Wraps args[0], the request JSON, as one string property named
				// StaticVariables.REQUEST in a contactServer request, sent in a SOAP 1.1 envelope
				// to StaticVariables.URL.
				SoapObject request = new SoapObject("http://beans.chb.example/" , "contactServer");
			
				@SuppressWarnings("unused")
				PropertyInfo propInfo = new PropertyInfo();
				
				PropertyInfo sayHello = new PropertyInfo();
				sayHello.setName(StaticVariables.REQUEST);//name to be sent to server
				sayHello.setValue(args[0]);
				sayHello.setType(String.class);
				
				request.addProperty(sayHello);
				
				SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				env.setOutputSoapObject(request);
				
				HttpTransportSE transportSE = new HttpTransportSE(StaticVariables.URL);
				
				try 
				{			
					transportSE.call("http://beans.chb.example/ChbWS/contactServer", env);
					// bodyIn is cast to SoapObject; a body of any other type throws
					// ClassCastException, which the catch below handles.
					final SoapObject resultsRequestSOAP = (SoapObject) env.bodyIn;						
					// Parsing and preference writes run in this posted runnable, and respone and
					// message are set inside it.
					activity.runOnUiThread(new Runnable() 
					{						
						@Override
						public void run() 
						{
							System.out.println("********** " + resultsRequestSOAP.getProperty(0));
							try 
							{
								// The first property of the reply is a JSON string carrying the
								// response code, the message and, on success, the user id and
								// service lists.
								JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
								respone = json.getInt(StaticVariables.RESPONSE);
								message = json.getString(StaticVariables.MESSAGE);
								
								// On success it saves the checkbox state, the returned user id,
								// the username and the registered flag; the hymn type and image
								// are saved only when the box is unchecked.
								if(respone == 1)
								{									
									functions.setPref(StaticVariables.VIEWHYMNS, cbDontWant.isChecked());
									functions.setPref(StaticVariables.USER_ID, json.getString(StaticVariables.USER_ID));
									functions.setPref(StaticVariables.USERNAME, nameString);
									functions.setPref(StaticVariables.HASREGISTERED, true);
									if(!cbDontWant.isChecked())
									{
										functions.setPref(StaticVariables.HYMNTYPE, hymnType);
										functions.setPref(StaticVariables.IMAGETYPE, imageType);
									}
									
									// Services from the reply are inserted and subscribed services
									// updated; finally closes the database even if a JSON array is
									// missing.
									Database db = new Database(activity);
									db.open();
									try
									{
										db.insertServices(json.getJSONArray(StaticVariables.SERVICES));
										db.updateServices(json.getJSONArray(StaticVariables.SUBSCRIBEDSERVICES));
									}
									finally
									{
										db.close();
									}
								}
							}	
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							catch (Exception e1) 
							{
								e1.printStackTrace();
							}
						}
					});					
				}					
				catch(final Exception e)
				{	
					// A failed call is printed on the UI thread; respone keeps its value, so a
					// first attempt that fails is reported by onPostExecute as no internet
					// connection.
					activity.runOnUiThread(new Runnable() 
					{						
						@Override
						public void run() 
						{
							e.printStackTrace();									
						}
					});	
				}				
				return null;
			}
			
			protected void onPostExecute(String file_url) 
			{				
				pDialog.dismiss();
				
				// Case 1 starts SelectService and finishes the activity the page was on; any value
				// other than -1, 0 or 1 only closes the dialog.
				switch (respone) 
				{
				case -1:
	        functions.showMessage("No internet connection");
	        break;
				case 0:
				  functions.showMessage(message);
					break;				
				case 1:					
		      activity.startActivity(new Intent(activity, SelectService.class));
		      activity.finish();
		      break;	
				}
			}
		}
	}
}
