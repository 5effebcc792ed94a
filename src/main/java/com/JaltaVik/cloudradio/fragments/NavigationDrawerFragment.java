/*
 * Runs the app's side navigation drawer: a RecyclerView menu whose eight items depend on whether a
 * user id is saved, a touch listener that maps tapped positions to screens, store links or logout,
 * and the drawer toggle wiring. The host activity calls setUp with the drawer container id, the
 * DrawerLayout and the toolbar; setUp reads the learned-drawer flag loaded in onCreate, and the
 * logout branch of the click handler uses the layout and container stored there. Flags live in a
 * private SharedPreferences file through SavePreference and readFromShared. The menu adapter is
 * rebuilt in onCreateView, on resume and after logout, so the login/logout item matches the saved
 * user.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.AboutActivity;
import com.JaltaVik.cloudradio.Activities.Login;
import com.JaltaVik.cloudradio.Activities.Search;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.MenuAdapter;
import com.JaltaVik.cloudradio.data.MenuData;
import com.JaltaVik.cloudradio.util.Database;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

  /**
   * Name of the private preferences file that SavePreference and readFromShared both use.
   */
  public static final String PREF_FILE_NAME = "testpref";
  /**
   * Stored as the string "true" or "false", not as a boolean preference.
   */
  public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
  private static final String APP_PNAME = "com.JaltaVik.cloudradio";
  private static final String APP_PNAME_PRO = "com.JaltaVik.cloudradioPro";
  private RecyclerView recyclerView;
  public ActionBarDrawerToggle mDrawerToggle;
  private DrawerLayout mDrawerLayout;
  private MenuAdapter menuAdapter;
  private Context context;
  /**
   * The drawer's container view in the activity, looked up in setUp and passed to openDrawer and
   * closeDrawer.
   */
  private View ContainerFragment;
  FragmentManager fragmentManager2;
  private boolean mUserLearnedDrawer;
  /**
   * Set to true in onCreate when the fragment is restored from saved state.
   */
  private boolean mFromSavedInstanceState;
  private LinearLayout LinearLayout_NuntioPro;
  /**
   * Values LogOut writes back. DEFAULT_USER_ID is also the no-user marker that GetData and the
   * click handler compare against.
   */
  static final int DEFAULT_RES = 0;
  static final long DEFAULT_USER_ID = -1;

  /**
   * Callbacks that RecyclerTouchListener fires with the touched child view and its position in the
   * list.
   */
  public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
  }

  public NavigationDrawerFragment() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Boolean.valueOf yields true only for the string "true" (case ignored), so a missing key
    // falls back to "false" and counts as not yet learned.
    mUserLearnedDrawer = Boolean.valueOf(readFromShared(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
    Log.i("mUserLearnedDrawer", "mUserLearnedDrawer:" + readFromShared(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
    if (savedInstanceState != null) {
      mFromSavedInstanceState = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilt on each resume so that coming back from another screen, such as Login, refreshes
    // item 1 between login and logout.
    menuAdapter = new MenuAdapter(getActivity(), GetData(context));
    recyclerView.setAdapter(menuAdapter);
  }

  /**
   * Resets the saved login by writing DEFAULT_RES as Result and DEFAULT_USER_ID as user_id in the
   * "ResultLogin" file, shows the logout toast, then turns auto-sync off. apply() updates the
   * in-memory preferences at once and writes to disk in the background.
   */
  private void LogOut(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).edit();
    editor.putInt("Result", DEFAULT_RES);
    editor.putLong("user_id", DEFAULT_USER_ID);
    editor.apply();
    Toast.makeText(context, getResources().getString(R.string.BaseActivity_logout), Toast.LENGTH_LONG).show();
    saveAutoSyncSetting();
  }

  /**
   * Stores "0" as a string under IsAutoSync; it uses the context field, which onCreateView sets.
   */
  private void saveAutoSyncSetting() {
    SharedPreferences.Editor editor = context.getSharedPreferences("Setting_auto_play_stops",
        Context.MODE_PRIVATE).edit();
    editor.putString("IsAutoSync", "0");
    editor.apply();
  }

  /**
   * Returns eight items in a fixed order that the click handler's position checks depend on: home,
   * login or logout, search, settings, sleep, about, rate, remove ads. The two branches differ
   * only in item 1, which offers logout when the saved user id differs from DEFAULT_USER_ID and
   * login otherwise. Icons and titles are paired by index, so both arrays must keep the same
   * length and order.
   */
  public static List<MenuData> GetData(Context context) {
    List<MenuData> list;

    if (!(Database.GetSavedUserId(context) == DEFAULT_USER_ID)) {
      list = new ArrayList<>();
      int[] icons = {R.drawable.ic_home_black_24dp, R.drawable.ic_logout_black_24dp, R.drawable.ic_search_black_24dp,
          R.drawable.ic_settings_black_24dp, R.drawable.ic_timer_black_24dp, R.drawable.ic_info_black_24dp,
          R.drawable.ic_rate_review_black_24dp, R.drawable.remove_ads};
      String[] titles = {context.getResources().getString(R.string.BaseMenu_Home),
          context.getResources().getString(R.string.BaseMenu_Logout),
          context.getResources().getString(R.string.title_activity_search),
          context.getResources().getString(R.string.BaseMenu_Setting),
          context.getResources().getString(R.string.BaseMenu_Sleep),
          context.getResources().getString(R.string.BaseMenu_About),
          context.getResources().getString(R.string.BaseMenu_Rate),
          context.getResources().getString(R.string.remove_ads)};

      // Each MenuData gets the icon resource in Id and the matching text in Title.
      for (int i = 0; i < icons.length; i++) {
        MenuData navItem = new MenuData();
        navItem.Id = icons[i];
        navItem.Title = titles[i];
        list.add(navItem);
      }
    } else {
      list = new ArrayList<>();
      int[] icons = {R.drawable.ic_home_black_24dp, R.drawable.ic_login_black_24dp, R.drawable.ic_search_black_24dp,
          R.drawable.ic_settings_black_24dp, R.drawable.ic_timer_black_24dp, R.drawable.ic_info_black_24dp,
          R.drawable.ic_rate_review_black_24dp, R.drawable.remove_ads};
      String[] titles = {context.getResources().getString(R.string.BaseMenu_Home),
          context.getResources().getString(R.string.BaseMenu_Log_in),
          context.getResources().getString(R.string.title_activity_search),
          context.getResources().getString(R.string.BaseMenu_Setting),
          context.getResources().getString(R.string.BaseMenu_Sleep),
          context.getResources().getString(R.string.BaseMenu_About),
          context.getResources().getString(R.string.BaseMenu_Rate),
          context.getResources().getString(R.string.remove_ads)};


      for (int i = 0; i < icons.length; i++) {
        MenuData navItem = new MenuData();
        navItem.Id = icons[i];
        navItem.Title = titles[i];
        list.add(navItem);
      }

    }

    return list;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
    context = getActivity();
    // The adapter is set here as well as in onResume, so the list is filled as soon as the view
    // exists.
    menuAdapter = new MenuAdapter(getActivity(), GetData(context));
    recyclerView.setAdapter(menuAdapter);
    fragmentManager2 = getFragmentManager();
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Taps are detected by RecyclerTouchListener rather than by the adapter; each position check
    // below must match the item order GetData produces.
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
      @Override
      public void onClick(View view, final int position) {
        if (position == 0) {
          Intent intent = new Intent(getActivity(), TabStationsActivityV2.class);
          startActivity(intent);
        }
        // Item 1 changes meaning with the login state. With no saved user it opens Login;
        // otherwise it logs out, rebuilds the adapter so the item turns into login, closes the
        // drawer and asks the activity to rebuild its options menu. Closing uses mDrawerLayout and
        // ContainerFragment, which setUp assigns.
        if (position == 1) {
          if (Database.GetSavedUserId(context) == DEFAULT_USER_ID) {
            Intent intent = new Intent(getActivity(), Login.class);
            startActivity(intent);

          } else {
            LogOut(context);
            menuAdapter = new MenuAdapter(getActivity(), GetData(context));
            recyclerView.setAdapter(menuAdapter);
            mDrawerLayout.closeDrawer(ContainerFragment);
            getActivity().invalidateOptionsMenu();
          }


        }
        if (position == 2) {
          Intent intent = new Intent(getActivity(), Search.class);
          startActivity(intent);
        }

        if (position == 3) {
          Intent intent = new Intent(context, SettingActivity.class);
          context.startActivity(intent);
        }
        if (position == 4) {
          Intent intent = new Intent(context, SleepActivity.class);
          context.startActivity(intent);
        }
        if (position == 5) {
          Intent intent = new Intent(context, AboutActivity.class);
          startActivity(intent);
        }
        if (position == 6) {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
          } catch (ActivityNotFoundException e) {
            Log.w("NavigationDrawer", "No activity to open store page", e);
          }
        }
        // Same as item 6, but for the package named by APP_PNAME_PRO.
        if (position == 7) {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME_PRO)));
          } catch (ActivityNotFoundException e) {
            Log.w("NavigationDrawer", "No activity to open store page", e);
          }
        }
      }

      @Override
      public void onLongClick(View view, int position) {
      }
    }));
    return view;
  }

  /**
   * Needs onCreate to have run, since it reads mUserLearnedDrawer, and needs the activity's layout
   * in place, since it looks up the container by fragmentID.
   */
  public void setUp(int fragmentID, DrawerLayout drawerLayout, final Toolbar toolbar) {

    ContainerFragment = getActivity().findViewById(fragmentID);
    mDrawerLayout = drawerLayout;
    mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
        R.string.drawer_open, R.string.drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Marks the drawer as learned the first time the user opens it and saves that as the
        // string "true".
        if (!mUserLearnedDrawer) {
          mUserLearnedDrawer = true;
          SavePreference(getActivity(), KEY_USER_LEARNED_DRAWER, "" + mUserLearnedDrawer);
        }
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Rebuilds the activity's options menu each time the drawer finishes closing.
        getActivity().invalidateOptionsMenu();
      }

      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        // While the drawer is under 60% open, the toolbar fades as 1 - offset, so an offset of 0.5
        // gives alpha 0.5. Past 0.6 the alpha is left at its last value, which is near 0.4 during
        // a smooth slide.
        if (slideOffset < 0.6) {
          toolbar.setAlpha(1 - slideOffset);
        }
      }
    };

    // On the first run the drawer opens automatically once and the flag is saved, so later
    // launches start with it closed.
    if (!mUserLearnedDrawer) {
      mDrawerLayout.openDrawer(ContainerFragment);
      mUserLearnedDrawer = true;
      SavePreference(getActivity(), KEY_USER_LEARNED_DRAWER, "" + mUserLearnedDrawer);

    }
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    // syncState is posted so it runs after the current main-thread work, letting the toggle icon
    // match the drawer's state once the layout has settled.
    mDrawerLayout.post(new Runnable() {
      @Override
      public void run() {
        mDrawerToggle.syncState();
      }
    });

  }

  /**
   * Stores any value as a string under the given key; apply() commits asynchronously.
   */
  public static void SavePreference(Context context, String key, String value) {
    SharedPreferences sharedPreference = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreference.edit();
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * Returns the stored string, or defultvalue when the key is absent; the preference is read
   * twice, once for the log line and once for the result.
   */
  public static String readFromShared(Context context, String key, String defultvalue) {
    SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    Log.i("sharedvalue", preferences.getString(key, defultvalue));
    return preferences.getString(key, defultvalue);
  }

  /**
   * Turns raw touches on the list into click and long-click callbacks by way of a GestureDetector.
   */
  class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(final Context context, final RecyclerView recyclerView,
                                 final ClickListener clickListener) {
      this.clickListener = clickListener;
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
          // Long presses are reported straight from the detector for the child under the press
          // point; a press over empty space finds no child and is ignored.
          View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
          if (child != null && clickListener != null) {
            clickListener.onLongClick(child, recyclerView.getChildPosition(child));
          }
        }
      });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

      // Every touch event is fed to the detector, but the click fires only when it reports a
      // completed single tap over a child.
      View child = rv.findChildViewUnder(e.getX(), e.getY());
      if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
        clickListener.onClick(child, rv.getChildPosition(child));
      }
      // Returning false never claims the gesture, so the RecyclerView still scrolls and its
      // children still receive their touches.
      return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
  }
}
