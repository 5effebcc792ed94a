/*
 * Shows the app's settings in a dark-themed dialog fragment and keeps each control mirrored in a
 * "0"/"1" string field; those fields go to SharedPreferences only when Save is pressed.
 * onCreateDialog finds the views and attaches listeners that keep the string fields in step with
 * the controls. It then runs the Load methods, which read each value from its own preferences file
 * and set the controls; any state change this causes goes through the same listeners. The MP3 tag,
 * MP3 auto-loader and save-to-SD switches and record modes 1 and 2 are locked: clicking them
 * resets the control and offers the store page of APP_PNAME_PRO through AlertMessagePro. When SD
 * saving is on, the app's external files directories are listed as up to four path choices, and
 * Save stores the chosen button's text and tag with the flag.
 */
package com.JaltaVik.cloudradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import java.io.File;

import com.JaltaVik.cloudradio.util.Database;

public class SettingDialog extends DialogFragment {
	/**
	 * Defaults used when a preferences key is missing; every flag is a string, "1" for on and "0"
	 * for off, matching what the Save button writes.
	 */
	public static final String DEFAULT="0";
	public static final String DefaultArtWork="1";
	public static final String DefaultMP3Tag="0";
	public static final String DefaultMP3Loader="0";
	public static final String DefaultZombie="0";
	public static final String DefaultSaveSDCard="0";
	public static final String DefaultScreen="1";
	public static final String DefaultAnimation="1";
	
	/**
	 * Last path written by Save, taken from the text of the checked path button.
	 */
	public String SdCardPath ="";
	
	/**
	 * Record mode group; the tag of its checked button is what Save stores as Record_setting.
	 */
	RadioGroup radioGroup_record;
	RadioButton RadioMode;
	RadioButton RadioMode0;	
	RadioButton RadioMode1;
	RadioButton RadioMode2;
	
	Switch switch_mp3_tag;
	Switch switch_artWork;
	Switch switch_Zombie_mode;
	Switch switch_screen;
	Switch switch_animation;
	
	Switch switch_mp3_tag_auto_loader;
	Switch switch_Saveto;


    /**
     * Panel holding the path choices; made visible by the Save-to listener and hidden by NoSdCard.
     */
    LinearLayout LinearLayout_MySdPath;
	RadioGroup radioGroup_paths;
	/**
	 * Not looked up from the layout here; Save reassigns it to whichever path button is checked.
	 */
	RadioButton radioButtonPath0;
	RadioButton radioButtonPath1;
	RadioButton radioButtonPath2;
	RadioButton radioButtonPath3;
	RadioButton radioButtonPath4;
	
	EditText editText_SDcardPath;
	
	/**
	 * Working copies of each setting as "0"/"1" strings, updated by the checked-change listeners
	 * and the Load methods and read by the Save button.
	 */
	String IsArtWorkEnabled=DefaultArtWork;
	/**
	 * This initial "1" only survives when the stored value is neither "0" nor "1"; a missing key
	 * loads as DEFAULT "0" and overrides it.
	 */
	String isMp3TagEnabled ="1";
	String isZombieEnabled =DefaultZombie;
	String isMp3AutoLoaderEnabled=DefaultMP3Loader;
	String isSaveSDCardEnabled=DefaultSaveSDCard;
	String isScreenEnabled=DefaultScreen;
	String isAnimationdEnabled=DefaultAnimation;
	/**
	 * Package id used to build the store link in AlertMessagePro.
	 */
	private static final String APP_PNAME_PRO = "com.JaltaVik.cloudradioPro";


	private void AlertMessagePro(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getResources().getString(R.string.CloudRadioPro))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent goToMarket = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ APP_PNAME_PRO));
								try {
									context.startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Log.w("SettingDialog", "No activity to open store page", e);
								}
								dialog.dismiss();
							}
						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

    /**
     * Builds the whole dialog. Listeners are attached before the Load methods run, so a state
     * change made while loading goes through the same listeners and leaves the fields and controls
     * in agreement.
     */
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View view=inflater.inflate(R.layout.fragment_setting_dialog, null);   
		
		// Must be found here, before any Load call, because the Save-to listener shows or hides
		// this panel.
		LinearLayout_MySdPath = (LinearLayout) view.findViewById(R.id.LinearLayout_MySdPath);
		
		//Screen
		switch_screen=(Switch) view.findViewById(R.id.switch_screen);
		// Each plain switch listener maps checked to "1" and unchecked to "0" in its field;
		// nothing is persisted until the positive button.
		switch_screen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isScreenEnabled="1";
					Log.e("isScreenEnabled",isScreenEnabled);
				}
				else
				{
					isScreenEnabled="0";
					Log.e("isScreenEnabled",isScreenEnabled);
				}
			}
		});
		
		switch_animation = (Switch) view.findViewById(R.id.switch_animation);
		switch_animation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isAnimationdEnabled="1";
					Log.e("isAnimationdEnabled",isAnimationdEnabled);
				}
				else
				{
					isAnimationdEnabled="0";
					Log.e("isAnimationdEnabled",isAnimationdEnabled);
				}
			}
		});
		
		switch_mp3_tag=(Switch) view.findViewById(R.id.switch_mp3_tag);	
		// A click has already toggled the switch by the time this runs. Setting it back to
		// unchecked fires the checked-change listener below with false, so the field ends as "0",
		// and then the prompt opens.
		switch_mp3_tag.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				switch_mp3_tag.setChecked(false);
				AlertMessagePro(getActivity());				
			}
		});
		switch_mp3_tag.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Swallow drag gestures so the switch cannot be slid on
					if(event.getActionMasked() == MotionEvent.ACTION_MOVE)					
						return true;
					// Returning false for every other action lets taps through, so the click
					// listener above still runs.
					return false;
				}
			});
		switch_mp3_tag.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isMp3TagEnabled="1";
					Log.e("isMp3TagEnabled",isMp3TagEnabled);
				}
				else
				{
					isMp3TagEnabled="0";
					Log.e("isMp3TagEnabled",isMp3TagEnabled);
				}
			}
		});
		
		
		
		switch_artWork=(Switch) view.findViewById(R.id.switch_artWork);
		switch_artWork.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					IsArtWorkEnabled="1";
					Log.e("IsArtWorkEnabled",IsArtWorkEnabled);
				}
				else
				{
					IsArtWorkEnabled="0";
					Log.e("IsArtWorkEnabled",IsArtWorkEnabled);
				}
			}
		});
		
		
		
		
		
		
		
		switch_Zombie_mode=(Switch) view.findViewById(R.id.switch_Zombie_mode);
		switch_Zombie_mode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isZombieEnabled="1";
					Log.e("isZombieEnabled",isZombieEnabled);
				}
				else
				{
					isZombieEnabled="0";
					Log.e("isZombieEnabled",isZombieEnabled);
				}
			}
		});
		
		//Mp3 Loader
		switch_mp3_tag_auto_loader=(Switch) view.findViewById(R.id.switch_mp3_tag_auto_loader);		
		// Same lock as the MP3 tag switch: the click resets the switch, which sets the field to
		// "0" through the listener below, then shows the prompt.
		switch_mp3_tag_auto_loader.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				switch_mp3_tag_auto_loader.setChecked(false);
				AlertMessagePro(getActivity());
			}
		});
		
		switch_mp3_tag_auto_loader.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallow drag gestures so the switch cannot be slid on
				if(event.getActionMasked() == MotionEvent.ACTION_MOVE)					
					return true;
				return false;
			}
		});
		switch_mp3_tag_auto_loader.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isMp3AutoLoaderEnabled="1";
					Log.e("isMp3AutoLoaderEnabled",isMp3AutoLoaderEnabled);
				}
				else
				{
					isMp3AutoLoaderEnabled="0";
					Log.e("isMp3AutoLoaderEnabled",isMp3AutoLoaderEnabled);
				}
			}
		});
		
		
		switch_Saveto=(Switch) view.findViewById(R.id.switch_Saveto);
		
		// The click toggles the switch before this runs, so the listener below may first run its
		// checked branch. Resetting to false then runs its unchecked branch, which hides the path
		// panel again through NoSdCard(0).
		switch_Saveto.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				switch_Saveto.setChecked(false);
				AlertMessagePro(getActivity());
			}
		});
		
		switch_Saveto.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallow drag gestures so the switch cannot be slid on
				if(event.getActionMasked() == MotionEvent.ACTION_MOVE)					
					return true;
				return false;
			}
		});
		
		// The checked branch goes ahead only if Database.checkAndroidVersion() passes and
		// CheckSdCardExist finds a directory. Otherwise NoSdCard switches saving back off, and a
		// toast names the case: message1 for no directory, message2 for a failed version check.
		switch_Saveto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					if(Database.checkAndroidVersion())
					{
						if(CheckSdCardExist())
						{
							LinearLayout_MySdPath.setVisibility(View.VISIBLE);
							isSaveSDCardEnabled="1";
							Log.e("isSaveSDCardEnabled",isSaveSDCardEnabled);

							// Show one path option per external files directory (up to four)
							int Count = 0;
							for( File f : getActivity().getExternalFilesDirs(null) )
							{
								Count ++;
								try{
								// Count is the 1-based position in the array, so a null entry
								// still uses up its slot. With [dirA, null, dirB], buttons 1 and 3
								// are shown and button 2 keeps whatever visibility and text it
								// had; entries past the fourth are ignored.
								if( f!=null && Count == 1)
								{
									radioButtonPath1.setVisibility(View.VISIBLE);
									radioButtonPath1.setText(f.getAbsolutePath());
								}
							
								if( f!=null && Count == 2)
								{					
									radioButtonPath2.setVisibility(View.VISIBLE);
									radioButtonPath2.setText(f.getAbsolutePath());
								}
								
								if( f!=null && Count == 3)
								{
									radioButtonPath3.setVisibility(View.VISIBLE);
									radioButtonPath3.setText(f.getAbsolutePath());
								}
								
								if( f!=null && Count == 4)
								{
									radioButtonPath4.setVisibility(View.VISIBLE);
									radioButtonPath4.setText(f.getAbsolutePath());
								}
								}catch(Exception e)
								{
								e.printStackTrace();
								}
							}				
						}
						else
						{

							// Version check passed but no external directory was returned, so the
							// no-card toast is shown.
							NoSdCard(1);
						}									
					}
					else
					{

						NoSdCard(0);		
						Toast.makeText(getActivity(), 
													getActivity().getResources().getString(R.string.setting_dialog_Message2),
													Toast.LENGTH_LONG).show();
					}
				}				
				else
				{

					// NoSdCard(0) resets the flag and hides the panel without a toast. Its own
					// setChecked(false) finds the switch already off, so this branch is not
					// entered again.
					NoSdCard(0);
					Log.e("isSaveSDCardEnabled",isSaveSDCardEnabled);
				}
				
			}


		});		
		
		//HistoryMode
		radioGroup_record = (RadioGroup)view.findViewById(R.id.radioGroup_record);
		RadioMode0=(RadioButton) view.findViewById(R.id.radioButton_0);	
		RadioMode1=(RadioButton) view.findViewById(R.id.radioButton_1);
		RadioMode2=(RadioButton) view.findViewById(R.id.radioButton_2);		

		// Modes 1 and 2 are locked: a click selects mode 0 again and shows the prompt. LoadSetting
		// uses setChecked, which does not trigger these click listeners.
		RadioMode1.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {			
				RadioMode0.setChecked(true);
				AlertMessagePro(getActivity());
			}
		});
		
		RadioMode2.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				RadioMode0.setChecked(true);
				AlertMessagePro(getActivity());
			}
		});
		
		//PATH
		/* Select Path */
		radioGroup_paths = (RadioGroup)view.findViewById(R.id.radioGroup_paths);
		// Looked up before the Load calls below, because LoadSDCardSetting can check the Save-to
		// switch, and its listener writes to these buttons.
		radioButtonPath1=(RadioButton) view.findViewById(R.id.radioButtonPath1);
		radioButtonPath2=(RadioButton) view.findViewById(R.id.radioButtonPath2);		
		radioButtonPath3=(RadioButton) view.findViewById(R.id.radioButtonPath3);		
		radioButtonPath4=(RadioButton) view.findViewById(R.id.radioButtonPath4);	
	    
	    
	    
	    // Any focus change on a path button, whether gained or lost, checks that button.
	    radioButtonPath1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            radioButtonPath1.setChecked(true);
	            Log.e("radioButtonPath1","ischecked");
	        }
	    });
	    radioButtonPath2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            radioButtonPath2.setChecked(true);
	            Log.e("radioButtonPath1","ischecked");
	        }
	    });
	    radioButtonPath3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            radioButtonPath3.setChecked(true);
	            Log.e("radioButtonPath1","ischecked");
	        }
	    });
	    radioButtonPath4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            radioButtonPath4.setChecked(true);
	            Log.e("radioButtonPath1","ischecked");
	        }
	    });
	    
	    
	    	
			
		
		// LoadSDCardSetting may trigger the Save-to listener, which needs the path buttons found
		// above. LoadScreenSetting also loads the animation switch.
		LoadSetting();
		LoadArtWorkSetting();				
		LoadMp3TagSetting();
		LoadMp3LoaderSetting();
		LoadZombieSetting();
		LoadSDCardSetting();
		LoadScreenSetting();
		
			// Cancel writes nothing, so changes held only in the fields are dropped with the
			// dialog.
			builder.setView(view)			
				   .setTitle(getResources().getString(R.string.BaseMenu_Setting))
		           .setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
		        
		        	  public void onClick(DialogInterface dialog, int id) {
		        		  // User cancelled the dialog
					}
		           })
				   .setPositiveButton(getResources().getString(R.string.btnSave), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each setting goes to its own preferences file and is written with
							// commit(), which blocks until the write finishes. Record_setting
							// holds the checked mode button's tag, which LoadSetting compares with
							// "1" and "2".
							SharedPreferences sharedPref = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							int SelectedMode = radioGroup_record.getCheckedRadioButtonId();
							RadioMode = (RadioButton)view.findViewById(SelectedMode);
							String GetRecMode=(String)RadioMode.getTag();
							
							Log.i("onCreateDialog","TAG="+RadioMode.getTag());
							editor.putString("Record_setting", GetRecMode);
							editor.commit();
							
							SharedPreferences sharedPref2 = getActivity().getSharedPreferences("ArtWork_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor1 = sharedPref2.edit();
							Log.e("IsArtWorkEnabled",IsArtWorkEnabled);
							editor1.putString("IsArtWorkEnabled", IsArtWorkEnabled);
							editor1.commit();	
							
							SharedPreferences sharedPref3 = getActivity().getSharedPreferences("Mp3Tag_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor2 = sharedPref3.edit();
							Log.e("Mp3Tag_Setting",isMp3TagEnabled);
							editor2.putString("isMp3TagEnabled", isMp3TagEnabled);
							editor2.commit();	
							
							SharedPreferences sharedPref4 = getActivity().getSharedPreferences("Zombie_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor3 = sharedPref4.edit();
							Log.e("Zombie_Setting",isZombieEnabled);
							editor3.putString("isZombieEnabled", isZombieEnabled);
							editor3.commit();
							
							SharedPreferences sharedPref5 = getActivity().getSharedPreferences("Mp3_loader_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor4 = sharedPref5.edit();
							Log.e("Mp3_loader_Setting",isMp3AutoLoaderEnabled);
							editor4.putString("isMp3AutoLoaderEnabled", isMp3AutoLoaderEnabled);
							editor4.commit();
							
							Toast.makeText(getActivity(), 
									getResources().getString(R.string.SettingDialog_Saved), 
									Toast.LENGTH_SHORT).show();
							
							
							//Path
							int PathChosen = radioGroup_paths.getCheckedRadioButtonId();
							// Text and tag are taken from the checked path button and saved even
							// when SD saving is off. LoadCurrentSdPath later matches the tag
							// against a directory position from "1" to "4".
							radioButtonPath0 = (RadioButton)view.findViewById(PathChosen);
							String GetSdPath=(String)radioButtonPath0.getText();
							Log.i("SDCard Path","Path="+radioButtonPath0.getText());							
							
							SharedPreferences sharedPref6 = getActivity().getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor5 = sharedPref6.edit();
							Log.e("isSaveSDCardEnabled",isSaveSDCardEnabled);
							editor5.putString("isSaveSDCardEnabled", isSaveSDCardEnabled);
							SdCardPath=GetSdPath;
							editor5.putString("SdCardPath", SdCardPath);
							editor5.putString("SDCardTagPath", ""+radioButtonPath0.getTag());
							editor5.commit();
							Log.e("SdCardPath",SdCardPath);
						
							SharedPreferences sharedPref7 = getActivity().getSharedPreferences("Screen_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor6 = sharedPref7.edit();
							Log.e("isScreenEnabled",isScreenEnabled);
							editor6.putString("isScreenEnabled", isScreenEnabled);
							editor6.commit();
							
							SharedPreferences sharedPref8 = getActivity().getSharedPreferences("Animation_Setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor7 = sharedPref8.edit();
							Log.e("isAnimationdEnabled",isAnimationdEnabled);
							editor7.putString("isAnimationdEnabled", isAnimationdEnabled);
							editor7.commit();
							
							
												
							Toast.makeText(getActivity(),
									getResources().getString(R.string.SettingDialog_Saved),
									Toast.LENGTH_SHORT).show();						
						}
					}); 		

		
		// Create the AlertDialog object and return it		
		return builder.create();
	}

	/**
	 * Turns SD saving off: unchecks the switch, sets the flag to "0" and hides the path panel.
	 * Passing 1 also shows the no-card toast; any other value stays silent. When called from
	 * inside the Save-to listener, its setChecked(false) can re-enter that listener once with
	 * false.
	 */
	private void NoSdCard(int NoSdcard) {
		switch_Saveto.setChecked(false);
		isSaveSDCardEnabled="0";
		LinearLayout_MySdPath.setVisibility(View.GONE);					
		if(NoSdcard == 1)
					Toast.makeText(getActivity(), 
										getActivity().getResources().getString(R.string.setting_dialog_Message1),
										Toast.LENGTH_LONG).show();						
	}
  /**
   * Returns true when getExternalFilesDirs gives a non-null array with at least one entry; the
   * entries themselves are not checked for null.
   */
  @SuppressLint("NewApi")
  boolean CheckSdCardExist() { 	 
	  boolean CardExist=false;
	  File[] F=getActivity().getExternalFilesDirs(null);
	  if( F!=null)
	  {
		  int GetNPath=F.length;
		  if(GetNPath>0)
		  {
			  CardExist=true;
		  }
	  }
	  return CardExist;
    }
	private void EnableDisable(boolean state)
	{
		switch_mp3_tag.setChecked(state);
		switch_artWork.setChecked(state);
		
		switch_mp3_tag.setEnabled((state));
		switch_artWork.setEnabled((state));
		RadioMode0.setEnabled(state);
		RadioMode1.setEnabled(state);
		RadioMode2.setEnabled(state);
	}
	/**
	 * The boolean loaders share one pattern: read the key with a default, then set field and
	 * switch for "0" or "1". Any other stored string leaves both unchanged.
	 */
	private void LoadMp3LoaderSetting()
	{
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Mp3_loader_Setting", Context.MODE_PRIVATE);
		String GetAutoMp3Tag = sharedPref.getString("isMp3AutoLoaderEnabled", DEFAULT);
		Log.i("Load",GetAutoMp3Tag);
		if(GetAutoMp3Tag.equals("0"))
		{		
			isMp3AutoLoaderEnabled="0";
			switch_mp3_tag_auto_loader.setChecked(false);
		}
		else if(GetAutoMp3Tag.equals("1"))
		{
			isMp3AutoLoaderEnabled="1";
			switch_mp3_tag_auto_loader.setChecked(true);
		}	
	}
    /**
     * A stored "1" checks the Save-to switch; if that changes its state, the listener runs its
     * version and directory checks first. If those checks fail, NoSdCard sets the flag to "0" and
     * LoadCurrentSdPath then does nothing.
     */
    private void LoadSDCardSetting() 
    {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
		String GetSDCardTag = sharedPref.getString("isSaveSDCardEnabled", DEFAULT);
		Log.i("Load",GetSDCardTag);
		if(GetSDCardTag.equals("0"))
		{		
			isSaveSDCardEnabled="0";
			switch_Saveto.setChecked(false);
		}
		else if(GetSDCardTag.equals("1"))
		{
			isSaveSDCardEnabled="1";
			switch_Saveto.setChecked(true);
			
			LoadCurrentSdPath(sharedPref);
		}		
	}
    /**
     * A missing tag reads as "0", which matches no position, so no path button is checked. With
     * tag "3" and three directories, the third pass sets radioButtonPath3's text to that
     * directory's path, checks it and shows it.
     */
    @SuppressLint("NewApi")
	private void LoadCurrentSdPath(SharedPreferences sharedPref) 
    {
		if(isSaveSDCardEnabled.equals("1"))
		{
			String GetSDCardTag = sharedPref.getString("SDCardTagPath", DEFAULT);
			Log.i("GetSDCardTag",GetSDCardTag);
			// Re-select the saved path option by its position among the external files directories
			int Count = 0;
			for( File f : getActivity().getExternalFilesDirs(null)  )
			{
				Count ++;
				try{
				if( Count == 1 &&  GetSDCardTag.equals("1") )
				{
					radioButtonPath1.setText(f.getAbsolutePath());	
					radioButtonPath1.setChecked(true);
					radioButtonPath1.setVisibility(View.VISIBLE);
				}
			
				if( Count == 2 && GetSDCardTag.equals("2") )
				{					
					radioButtonPath2.setText(f.getAbsolutePath());
					radioButtonPath2.setChecked(true);
					radioButtonPath2.setVisibility(View.VISIBLE);
				}
				
				if( Count == 3 && GetSDCardTag.equals("3"))
				{
					radioButtonPath3.setText(f.getAbsolutePath());
					radioButtonPath3.setChecked(true);
					radioButtonPath3.setVisibility(View.VISIBLE);
				}
				
				if( Count == 4 && GetSDCardTag.equals("4"))
				{
					radioButtonPath4.setText(f.getAbsolutePath());
					radioButtonPath4.setChecked(true);
					radioButtonPath4.setVisibility(View.VISIBLE);
				}			
				if( f!=null )
					Log.e("EXTERNALSD",f.getAbsolutePath());
				}
				catch(Exception e)
				{
					// Reached when the entry for the saved tag is null. SD saving is then
					// switched off and the panel hidden.
					NoSdCard(0);
					e.printStackTrace();
				}
			}
		}		
	}
	/**
	 * Missing key reads as DEFAULT "0", so zombie mode starts off.
	 */
	private void LoadZombieSetting() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Zombie_Setting", Context.MODE_PRIVATE);
		String GetZombieTag = sharedPref.getString("isZombieEnabled", DEFAULT);
		Log.i("Load",GetZombieTag);
		if(GetZombieTag.equals("0"))
		{		
			isZombieEnabled="0";
			switch_Zombie_mode.setChecked(false);
		}
		else if(GetZombieTag.equals("1"))
		{
			isZombieEnabled="1";
			switch_Zombie_mode.setChecked(true);
		}		
	}


	/**
	 * Missing key reads as DEFAULT "0", overriding the field's initial "1".
	 */
	private void LoadMp3TagSetting() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Mp3Tag_Setting", Context.MODE_PRIVATE);
		String GetMp3Tag = sharedPref.getString("isMp3TagEnabled", DEFAULT);
		Log.i("Load",GetMp3Tag);
		if(GetMp3Tag.equals("0"))
		{		
			isMp3TagEnabled="0";
			switch_mp3_tag.setChecked(false);
		}
		else if(GetMp3Tag.equals("1"))
		{
			isMp3TagEnabled="1";
			switch_mp3_tag.setChecked(true);
		}	
	}

	/**
	 * Missing key falls back to DefaultArtWork "1", so artwork starts on.
	 */
	private void LoadArtWorkSetting() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("ArtWork_Setting", Context.MODE_PRIVATE);
		String GetArtWorkMode = sharedPref.getString("IsArtWorkEnabled", DefaultArtWork);
		Log.i("Load",GetArtWorkMode);
		if(GetArtWorkMode.equals("0"))
		{		
			IsArtWorkEnabled="0";
			switch_artWork.setChecked(false);
		}
		else if(GetArtWorkMode.equals("1"))
		{
			IsArtWorkEnabled="1";
			switch_artWork.setChecked(true);
		}		
	}


	/**
	 * Only "2" and "1" select those modes; any other value, including the missing-key default "0",
	 * selects mode 0.
	 */
	private void LoadSetting() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
		String GetRecMode = sharedPref.getString("Record_setting", DEFAULT);
		Log.i("Load",GetRecMode);
		if(GetRecMode.equals("2"))
		{						
			RadioMode2.setChecked(true);
		}
		else if(GetRecMode.equals("1"))
		{
			RadioMode1.setChecked(true);
		}		
		else
		{
			RadioMode0.setChecked(true);	
		}		
	}
	/**
	 * Also loads the animation flag from its own file; both values default to "1" when their key
	 * is missing.
	 */
	private void LoadScreenSetting() 
	{
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Screen_Setting", Context.MODE_PRIVATE);
		String GetScreenTag = sharedPref.getString("isScreenEnabled", DefaultScreen);
		Log.i("GetScreenTag",GetScreenTag);
		if(GetScreenTag.equals("0"))
		{		
			isScreenEnabled="0";
			switch_screen.setChecked(false);
		}
		else if(GetScreenTag.equals("1"))
		{
			isScreenEnabled="1";
			switch_screen.setChecked(true);
		}
		
		SharedPreferences sharedPref1 = getActivity().getSharedPreferences("Animation_Setting", Context.MODE_PRIVATE);
		String GetScreenTag_anim = sharedPref1.getString("isAnimationdEnabled", DefaultAnimation);
		Log.i("GetScreenTag_anim",GetScreenTag_anim);
		if(GetScreenTag_anim.equals("0"))
		{		
			isAnimationdEnabled="0";
			switch_animation.setChecked(false);
		}
		else if(GetScreenTag_anim.equals("1"))
		{
			isAnimationdEnabled="1";
			switch_animation.setChecked(true);
		}
		
	}
	
}
