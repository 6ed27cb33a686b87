package com.sollalin.churchhandbook;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The tabs depend on hideHymns: true gives service and notes, false gives songs, service and notes.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter{
	
	CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
	private int[] imageResId;
	Context c; boolean hideHymns;
	
	// Build a Constructor and assign the passed Values to appropriate values in the class
	public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int numbOfTabs, Context c, boolean hideHymns) {
		super(fm);

		this.Titles = mTitles;
		this.NumbOfTabs = numbOfTabs;
		this.c = c;
		this.hideHymns = hideHymns;
		// Icon order matches the positions getItem uses for each case.
		if(this.hideHymns){
			this.imageResId = new int[] {
				    R.drawable.tabservice,R.drawable.tabnotes
			};
		}else{
			this.imageResId = new int[] {
				    R.drawable.tabhymn,R.drawable.tabservice,R.drawable.tabnotes
			};
		}
	}

	//This method return the fragment for the every position in the View Pager
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if(!hideHymns){
			if(position == 0) // if the position is 0 we are returning the First tab
			{
				SongsFragment tab1 = new SongsFragment();
				fragment = tab1;
			}else if(position == 1) // position 1 is the service tab
			{
				ServiceFragment tab2 = new ServiceFragment();
				fragment = tab2;
			} else // any other position is the notes tab
			{
				// Every position from 2 upward returns a notes tab.
				NoteFragment tab3 = new NoteFragment();
				fragment = tab3;
			}
		}else{
			if(position == 0) // position 0 is the service tab
			{
				ServiceFragment tab1 = new ServiceFragment();
				fragment =tab1;
			} else {
				NoteFragment tab2 = new NoteFragment();
				fragment = tab2;
			}
		}
		return fragment;
	}

	// This method return the Number of tabs for the tabs Strip
	@Override
	public int getCount() {
		// The count comes from the caller, not from hideHymns, so it must agree with the tabs
		// getItem builds.
		return NumbOfTabs;
	}
}
