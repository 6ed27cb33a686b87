/*
 * Main screen after sign-up. If the registered flag is not set, it hands off to MainActivity and
 * finishes. Otherwise it starts cloud messaging registration when no id is stored, builds a tab
 * pager of two or three tabs depending on whether hymns are hidden, and shows a one-time dialog.
 * It also wires two floating buttons that broadcast "add" and "search" requests to fragments. Page
 * changes toggle which button shows, with the three-tab order used as the reference.
 */
package com.sollalin.churchhandbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.google.android.gcm.GCMRegistrar;

public class Home extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private int mMaxScrollSize;
    /**
     * Filled in by initToolbar from Utils.getToolbarHeight; it is static so other classes can read
     * it without a Home reference.
     */
    public static int mToolbarHeight;
    /**
     * Static so fragments can reach the buttons; the fields point at the views of the most
     * recently created Home.
     */
    static public FloatingActionButton flSearch;
    static public FloatingActionButton flAdd;

    CharSequence Titles[] = {"News", "Music", "Some Details"};
    /**
     * Lowered to 2 in onCreate when hymns are hidden; the adapter receives this count.
     */
    int Numboftabs = 3;
    private int[] imageResId;

    UserFunctions functions;
    public static FragmentManager fragmentManager;

    ViewPagerAdapter adapter;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        functions = new UserFunctions(this);
        // Without the registered flag the rest of onCreate is skipped; finish only marks the
        // activity to close, so the else branch is what keeps the setup from running.
        if(!functions.getPref(StaticVariables.HASREGISTERED, false)){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else{
            System.out.println("****************************** xoming to check "+functions.getPref(StaticVariables.GCM, ""));
            // An empty stored GCM id triggers registration; the id arrives later by broadcast.
            if(functions.getPref(StaticVariables.GCM, "").contentEquals(""))
                doReg(this);
        setContentView(R.layout.home);
        AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.materialup_appbar);

        flSearch = (FloatingActionButton) findViewById(R.id.flSearch);
		flAdd = (FloatingActionButton) findViewById(R.id.flAdd);
		
        appbarLayout.addOnOffsetChangedListener(this);
        // Read once here; the offset listener below does not use it.
        mMaxScrollSize = appbarLayout.getTotalScrollRange();
        initToolbar();

        fragmentManager = getSupportFragmentManager();
        
        boolean hideHymns = functions.getPref(StaticVariables.VIEWHYMNS, false);
        if(hideHymns){
            Numboftabs = 2;
            // Icons follow the tab order, so the array length must equal Numboftabs, or the loop
            // below reads past its end.
            imageResId = new int[]{R.drawable.tabservice,
                    R.drawable.tabnotes};
        }else{
            imageResId = new int[]{R.drawable.tabhymn, R.drawable.tabservice,
            R.drawable.tabnotes};
        }
        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        adapter = new ViewPagerAdapter(fragmentManager,Titles,Numboftabs, this, hideHymns);

        // Assigning ViewPager View and setting the adapter
        TabLayout tabLayout = (TabLayout) findViewById(R.id.materialup_tabs);
        pager = (ViewPager) findViewById(R.id.materialup_viewpager);
        pager.setAdapter(adapter);

        tabLayout.setupWithViewPager(pager);
        // Relies on setupWithViewPager having created one tab per adapter page.
        for(int i =0; i<tabLayout.getTabCount(); i++){
            tabLayout.getTabAt(i).setIcon(imageResId[i]);
        }

        // The flag is set before the dialog is shown, so the dialog appears once even if the user
        // leaves without answering.
        if(!functions.getPref(StaticVariables.FACEBOODIALOG, false)){
            functions.setPref(StaticVariables.FACEBOODIALOG, true);
            final Dialog credDialog = new Dialog(this);
            credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            credDialog.setContentView(R.layout.facebook_dialog);

            RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
            RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);

            RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
            RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);
            rlOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only registers the ripple listener; the dismiss and the browser launch
                    // run when that ripple finishes.
                    rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            credDialog.dismiss();
                            String url = "https://www.facebook.com/churchhandbook/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                }
            });


            rlCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            credDialog.dismiss();
                        }
                    });


                }
            });
            credDialog.show();
        }

		
		flAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The button only broadcasts; the fragment listening on MESSAGE_FRAGMENT decides
				// what "add" does.
				Intent it = new Intent(StaticVariables.MESSAGE_FRAGMENT);
				it.putExtra("type", "add");
				  sendBroadcast(it);
			} 
		});

		flSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sent on the songs fragment's action, since search belongs to the hymn tab.
				Intent it = new Intent(StaticVariables.MESSAGE_SONGFRAGMENT);
				it.putExtra("type", "search");
				  sendBroadcast(it);
				
			} 
		});

        // Without hymns the first tab is Services, which has no search.
        if (hideHymns) flSearch.setVisibility(View.GONE);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
                // Positions follow the three-tab order; without hymns the songs tab is missing.
                switch (hideHymns ? position + 1 : position){
					// Worked example: with hymns hidden, position 0 maps to case 1 and hides both
					// buttons, and position 1 maps to case 2 and shows add.
					case 0:
						flAdd.setVisibility(View.GONE);
						flSearch.setVisibility(View.VISIBLE);
                        break;
                    case 1:
						flAdd.setVisibility(View.GONE);
						flSearch.setVisibility(View.GONE);
						break;
					case 2:
						flAdd.setVisibility(View.VISIBLE);
						flSearch.setVisibility(View.GONE);
                        break;
                }
				
			}
		});
        }
    }

    /**
     * Must run after setContentView, because it looks the toolbar up in the inflated layout.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        setTitle("Church Handbook");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbarHeight = Utils.getToolbarHeight(this);
    }
    public void doReg(Context mContext){
        System.out.println("Started");
        System.out.println("****************************** in function");
        // These checks come first; the GCMRegistrar checks throw when the device or manifest lacks
        // what messaging needs.
        GCMRegistrar.checkDevice(mContext);
        GCMRegistrar.checkManifest(mContext);

        // An empty string means no id is stored yet; the id from register arrives later through
        // GCMIntentService.onRegistered.
        String regId = GCMRegistrar.getRegistrationId(mContext);
        System.out.println("Started");

        if (regId.equals("")) {
            // Not registered yet: request a registration id from GCM.
            GCMRegistrar.register(mContext, StaticVariables.SENDER_ID);
        } else {
            // Device is already registered on GCM, check server.
            System.out.println("*******Cloud messaging registration id " + regId);
            // Either branch broadcasts the known id in the same shape
            // GCMIntentService.onRegistered uses, so one receiver handles both.
            if (GCMRegistrar.isRegisteredOnServer(mContext)) {
                Intent it = new Intent("com.sollalin.churchhandbook.broadcast");
                it.putExtra("type", "gcm");
                it.putExtra(StaticVariables.GCM, regId);
                sendBroadcast(it);

            } else {
                try {
                    Intent it = new Intent("com.sollalin.churchhandbook.broadcast");
                    it.putExtra("type", "gcm");
                    it.putExtra(StaticVariables.GCM, regId);
                    sendBroadcast(it);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }
}
