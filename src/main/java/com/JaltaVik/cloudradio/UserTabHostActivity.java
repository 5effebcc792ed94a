/*
 * Shows two browsing pages, genres and continents, as swipeable tabs inside the base activity's
 * container. onCreate reads the tab titles, hides the shared footer, inflates the pager layout,
 * turns the drawer toggle into a button that closes the activity, and binds a two-page fragment
 * adapter to the sliding tab strip. Any exception during that setup is logged and the activity
 * finishes. The continent page receives the static UserId as its "user_id" argument.
 */
package com.JaltaVik.cloudradio;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.fragments.GenreFragment;
import com.JaltaVik.cloudradio.util.SlidingTabLayout;

public class UserTabHostActivity extends BaseActivity implements ActionBar.TabListener
{

	private String[] Titles = new String[2];

	ViewPager pager;
	private SlidingTabLayout mTabs;
	private FragmentTabHost mTabHost;

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An exception at any step skips the remaining setup; it is logged and the activity is closed.
		try
		{
			Titles[0] = context.getResources().getString(R.string.UserTabHostActivity_Genres);
			Titles[1] = context.getResources().getString(R.string.UserTabHostActivity_Continent);

			LinearLayout item = (LinearLayout) findViewById(R.id.Container);
			LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);

			if(itemfooter != null) {
				itemfooter.setVisibility(View.GONE);
			}

			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.usertabhost_layout, item);

			// Turning off the drawer indicator lets the toolbar's navigation button call the
			// listener set below, so a tap on it finishes this activity instead of opening the
			// drawer.
			navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

			navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});


			// Because the container was passed as root, inflate returned the container itself, so
			// the pager is found among its children.
			pager = (ViewPager) view.findViewById(R.id.pager_world);
			pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

			// The tab strip is looked up in the whole activity, not only in the inflated view.
			mTabs = (SlidingTabLayout) findViewById(R.id.NewsTabs_world);

			mTabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

			// To use the ViewPager attached to the SlidingTabsLayout.
			mTabs.setViewPager(pager);

		}
		catch(Exception e)
		{
			Log.e("UserTabHostActivity", "Setup failed", e);
			finish();
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	class MyViewPagerAdapter extends FragmentStatePagerAdapter
	{
		public MyViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * This count must match the two titles and the two getItem branches.
		 */
		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Any position other than 0 or 1 returns null; getCount keeps requests within that
			// range.
			Fragment fragment = null;

			if(position == 0)
			{
				fragment = new GenreFragment();
			}

			if(position == 1)
			{
				// A fresh Bundle is made on each call, since the state adapter may call getItem
				// again to rebuild this page.
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", UserId);
				fragment = new ContinentFragment();
				fragment.setArguments(bundle);
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return Titles[position];
		}
	}

	JSONObject jObj = null;
	/**
	 * Static and separate from the UserId in TabStationsActivity; it stays -1 unless assigned
	 * elsewhere.
	 */
	static int UserId = -1;
}
