/*
 * Shows six station and song pages as swipeable tabs. onCreate fills the tab titles, hides the
 * shared footer, inflates the pager layout into the base container and binds a fragment adapter to
 * the sliding tab strip. The adapter builds one fragment per position and reads the titles array
 * for tab labels, so the array order, getCount and the getItem branches must stay aligned.
 */
package com.JaltaVik.cloudradio;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class TabStationsActivity extends BaseActivity implements ActionBar.TabListener
{

	/**
	 * Tab labels indexed by pager position; they are filled in onCreate before the adapter is
	 * installed, so getPageTitle never reads an unset entry.
	 */
	private String[] Titles = new String[6];

	ViewPager pager;
	private SlidingTabLayout mTabs;

	ActionBar actionBar;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;

		AppRater.app_launched(context);

		Titles[0] = context.getResources().getString(R.string.TabStationActivity_favourite);
		Titles[1] = context.getResources().getString(R.string.TabStationActivity_Recent);
		Titles[2] = context.getResources().getString(R.string.my_radio_add_my_stations);
		Titles[3] = context.getResources().getString(R.string.TabStationActivity_bookmark);
		Titles[4] = context.getResources().getString(R.string.TabStationActivity_history);
		Titles[5] = context.getResources().getString(R.string.TabStationActivity_Record);

		LinearLayout item = (LinearLayout) findViewById(R.id.Container);
		LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);

		if(itemfooter != null) {
			itemfooter.setVisibility(View.GONE);
		}

		// With a non-null container as root, inflate attaches the layout to it and returns the
		// container itself, so the pager is looked up among the container's children.
		View view = (View) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.userstation_layout, item);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		mTabs = (SlidingTabLayout) findViewById(R.id.NewsTabs);

		mTabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
		// To use the ViewPager attached to the SlidingTabsLayout.
		mTabs.setViewPager(pager);

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Moves the pager to the page at the chosen tab's position, which uses the same 0 to 5
		// order as the adapter.
		pager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	/**
	 * A state adapter drops off-screen fragments, keeps their saved state and calls getItem again
	 * to rebuild them, so each call must return a new instance.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter
	{
		public MyViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return 6;
		}

		@Override
		public Fragment getItem(int position)
		{
			// This stays null for any position outside 0 to 5; getCount keeps requests within that
			// range.
			Fragment fragment = null;

			if(position == 0)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", UserId);
				fragment = new FavouriteStations();
				fragment.setArguments(bundle);
			}

			if(position == 1)
			{
				fragment = new Recent_station();
			}

			if(position == 2)
			{
				fragment = new MyRadio_stations();
			}

			if(position == 3)
			{
				fragment = new BookMarkSongsFragment();
			}

			if(position == 4)
			{
				fragment = new HistorySongsFragment();
			}

			if(position == 5)
			{
				fragment = new Recording_fragment();
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return Titles[position];
		}
	}

	/**
	 * Static, so shared by every instance; it stays -1 unless set elsewhere and goes unchanged
	 * into the favourites page's "user_id" argument.
	 */
	static int UserId = -1;
}
