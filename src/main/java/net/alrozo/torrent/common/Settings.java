/*
 * Holds the app's settings as static fields that any class can read and write through static
 * getters and setters, and also serves as the settings screen that shows and edits them. onCreate
 * binds each widget to the current static value and attaches a listener that writes the new value
 * back and calls TorrentService.saveSettings; the time pickers also schedule daily repeating
 * broadcasts to TimeframeReceiver. Widget references and the context are kept in static fields
 * while the screen exists and are cleared in onDestroy. The download path must be a writable
 * directory before it is stored, and the back button only closes the screen once that check
 * passes.
 */
package net.alrozo.torrent.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.alrozo.torrent.FileBrowserActivity;
import net.alrozo.torrent.R;

public class Settings extends Activity
{
	protected static final String TAG = Settings.class.getSimpleName();

	/**
	 * Default port range, with lowPort the bottom and highPort the top; both are held as short, so
	 * values above 32767 cannot be stored.
	 */
	private static short highPort = 6889;
	private static short lowPort  = 6881;
	private static boolean wifiResume     = false;
	private static boolean wifiOnly       = false;
	private static boolean wifiNetworks   = false;
	private static boolean timeframeOnly  = false;
	private static boolean timeframeResume = false;
	/**
	 * Start and end of the time window, with hours 0–23 and minutes 0–59 as the 24-hour pickers
	 * deliver them; both ends default to 0:00.
	 */
	private static int startHour   = 0;
    private static int startMinute = 0;
    private static int endHour     = 0;
    private static int endMinute   = 0;
    /**
     * Ends in a slash, the same form setDownloadPath() produces, so its equals test compares like
     * with like.
     */
    private static String downloadPath = "/sdcard/download/";
    private static boolean useDHT   = true;
    private static boolean useOngoing = true;
    private static int searchProvider = 0;

     /**
      * getWifiNetworkSSIDs returns this list object itself, and the list setter stores the
      * caller's list itself, so changes made on either side are seen by the other.
      */
     private static List<String> wifiNetworkSSIDs = new ArrayList<String>();

	/**
	 * Widgets and context of the settings screen, set in onCreate and cleared in onDestroy, so
	 * they are null before onCreate and after onDestroy.
	 */
	public static Button downloadButton;
	public static EditText downloadPathEdit;

	public static CheckBox wifiOnlyCheckbox;
	public static CheckBox dhtBox;
	public static CheckBox useOngoingCheckbox;
	public static CheckBox wifiResumeCheckbox;
	public static Context  context;

	/**
	 * Accessors marked synchronized lock on the Settings class; the hour, minute, timeframe, Wi-Fi
	 * networks and SSID accessors take no lock.
	 */
	public static synchronized String getDownloadPath()
    {
        return downloadPath;
    }

    public static int getEndHour()
	{
		return endHour;
	}

	public static int getEndMinute()
	{
		return endMinute;
	}

	public static synchronized short getHighPort()
	{
		return highPort;
	}

	public static synchronized short getLowPort()
	{
		return lowPort;
	}

	public static synchronized int getSearchProvider()
	{
		return searchProvider;
	}

	public static int getStartHour()
	{
		return startHour;
	}


    public static int getStartMinute()
	{
		return startMinute;
	}
    
	public static List<String> getWifiNetworkSSIDs()
	{
		return wifiNetworkSSIDs;
	}


	/**
	 * Puts a tab after every SSID, so [home, work] becomes home<tab>work<tab> and an empty list
	 * becomes an empty string; the String overload of setWifiNetworkSSIDs reads this form back.
	 */
	public static String getWifiNetworkSSIDString()
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < Settings.wifiNetworkSSIDs.size(); i++ )
		{
			buffer.append( wifiNetworkSSIDs.get(i) );
			buffer.append("\t");
		}

		return buffer.toString();
	}

	public static boolean isTimeframeOnly()
	{
		return timeframeOnly;
	}

	public static boolean isTimeframeResume()
	{
		return timeframeResume;
	}


	public static synchronized boolean isUseDHT()
	{
		return useDHT;
	}

	/**
	 * @return Wi-Fi networks setting
	 */
	public static boolean isWifiNetworks()
	{
		return wifiNetworks;
	}
	/**
	 * @return Whether torrents run on Wi-Fi only
	 */
	public static synchronized boolean isWifiOnly()
	{
		return wifiOnly;
	}

	/**
	 * @return Resume torrents on Wi-Fi
	 */
	public static synchronized boolean isWifiResume()
	{
		return wifiResume;
	}

	/**
	 * Sets the download path
	 *
	 * @param downloadpath
	 */
	public static synchronized void setDownloadPath(String downloadpath)
	{
		downloadPath = downloadpath;
	}

	/**
	 * @param endHour the endHour to set
	 */
	public static void setEndHour(int endHour)
	{
		Settings.endHour = endHour;
	}

	/**
	 * @param endMinute the endMinute to set
	 */
	public static void setEndMinute(int endMinute)
	{
		Settings.endMinute = endMinute;
	}

	/**
	 * Sets the high port value
	 *
	 * @param newHighPort
	 */
	public static synchronized void setHighPort(short newHighPort)
	{
		highPort = newHighPort;
	}

	/**
	 * Sets the low port value
	 *
	 * @param newLowPort
	 */
	public static synchronized void setLowPort(short newLowPort)
	{
		lowPort = newLowPort;
	}

	/**
	 * @param startHour the startHour to set
	 */
	public static void setStartHour(int startHour)
	{
		Settings.startHour = startHour;
	}

	/**
	 * @param startMinute the startMinute to set
	 */
	public static void setStartMinute(int startMinute)
	{
		Settings.startMinute = startMinute;
	}

	/**
	 * @param timeframeSetting the timeframeOnly to set
	 */
	public static void setTimeframeOnly(boolean timeframeSetting)
	{
		timeframeOnly = timeframeSetting;
	}

	/**
	 * @param timeframeResumeSetting the timeframeResume to set
	 */
	public static void setTimeframeResume(boolean timeframeResumeSetting)
	{
		timeframeResume = timeframeResumeSetting;
	}

	public static synchronized void setUseDHT(boolean dhtSetting)
	{
		useDHT = dhtSetting;
	}

	public static synchronized void setUseOngoing(boolean ongoing)
	{
		useOngoing = ongoing;
	}

	/**
	 * Sets the Wi-Fi networks setting
	 *
	 * @param wifi
	 */
	public static void setWifiNetworks(boolean wifi)
	{
		wifiNetworks = wifi;
	}

	/**
	 * @param wifiNetworkSSIDsList the wifiNetworkSSIDs to set
	 */
	public static void setWifiNetworkSSIDs(List<String> wifiNetworkSSIDsList)
	{
		Settings.wifiNetworkSSIDs = wifiNetworkSSIDsList;
	}

	/**
	 * @param wifiNetworkSSIDString tab separated SSIDs to set
	 */
	public static void setWifiNetworkSSIDs(String wifiNetworkSSIDString)
	{
		// A new list replaces the old one, so a list handed out earlier by getWifiNetworkSSIDs
		// keeps its old entries; the argument must not be null.
		wifiNetworkSSIDs = new ArrayList<String>();
		String tokens[] = wifiNetworkSSIDString.split("\t");

		for ( int i = 0; i < tokens.length; i++ )
		{
			// split drops trailing empty strings and this test drops inner ones, so
			// home<tab><tab>work<tab> gives [home, work].
			if ( tokens[i] != null && tokens[i].length() > 0 )
			{
				wifiNetworkSSIDs.add(tokens[i]);
			}
		}
	}

	/**
	 * Set whether or not torrents can be resumed via Wi-Fi only
	 *
	 * @param resumeSetting
	 */
	public static synchronized void setWifiOnly(boolean resumeSetting)
	{
		wifiOnly = resumeSetting;
	}

	/**
	 * Set whether or not torrents should be resumed when Wi-Fi becomes available
	 *
	 * @param resumeSetting
	 */
	public static synchronized void setWifiResume(boolean resumeSetting)
	{
		wifiResume = resumeSetting;
	}

	public static synchronized boolean useOngoing()
	{
		return useOngoing;
	}

    /**
     * Request code for the path chooser, matched in onActivityResult.
     */
    public static final int SAVE_PATH_REQUEST = 500;
	public static String savePathClassName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context = this;
		// The class name is later used both as the intent action and as the explicit target in
		// pathSearchClickListener.
		savePathClassName = FileBrowserActivity.class.getName();

		// Each checkbox starts from its static value, except the two plugged-in boxes, which
		// always start unchecked.
		wifiOnlyCheckbox = bindCheckBox(R.id.wifiOnly, wifiOnly, wifiClickListener);
		wifiResumeCheckbox = bindCheckBox(R.id.wifiResume, wifiResume, resumeClickListener);
		bindCheckBox(R.id.wifiNetworks, wifiNetworks, wifiNetworksClickListener);
		bindCheckBox(R.id.pluggedIn, false, pluggedInClickListener);
		bindCheckBox(R.id.pluggedInResume, false, pluggedInResumeClickListener);
		bindCheckBox(R.id.timeframe, timeframeOnly, timeframeClickListener);
		bindCheckBox(R.id.timeframeResume, timeframeResume, timeframeResumeClickListener);
		useOngoingCheckbox = bindCheckBox(R.id.ongoing, useOngoing, useOngoingClickListener);

		// The pickers show the stored start and end times in 24-hour form.
		bindTimePicker(R.id.startTime, startHour, startMinute, startTimeListener);
		bindTimePicker(R.id.endTime, endHour, endMinute, endTimeListener);

		// The field shows the stored path; pressing Enter or Done, or leaving the field, runs
		// setDownloadPath() on its text.
		downloadPathEdit = (EditText) findViewById(R.id.downloadPath);
		downloadPathEdit.setText(downloadPath);
		downloadPathEdit.setOnEditorActionListener(pathEditListener);
		downloadPathEdit.setOnFocusChangeListener(pathFocusListener);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(pathSearchClickListener);

		// Confirming or leaving the port field calls setPorts().
		EditText portEdit = (EditText) findViewById(R.id.port);
		portEdit.setOnEditorActionListener(portEditListener);
		portEdit.setOnFocusChangeListener(portFocusListener);

		((SeekBar) findViewById(R.id.maxActive)).setOnSeekBarChangeListener(maxActiveChangeListener);
		((SeekBar) findViewById(R.id.maxConnections)).setOnSeekBarChangeListener(maxConnectionsChangeListener);
		((SeekBar) findViewById(R.id.pieces)).setOnSeekBarChangeListener(piecesChangeListener);
	}

	@Override
	protected void onDestroy()
	{
		// The static fields must not keep this screen and its views once it is gone.
		context = null;
		downloadButton = null;
		downloadPathEdit = null;
		wifiOnlyCheckbox = null;
		wifiResumeCheckbox = null;
		useOngoingCheckbox = null;
		super.onDestroy();
	}

	/**
	 * Returns the box so onCreate can keep the ones it needs in static fields.
	 */
	private CheckBox bindCheckBox(int id, boolean checked, View.OnClickListener listener)
	{
		CheckBox checkbox = (CheckBox) findViewById(id);
		checkbox.setChecked(checked);
		checkbox.setOnClickListener(listener);
		return checkbox;
	}

	private void bindTimePicker(int id, int hour, int minute, TimePicker.OnTimeChangedListener listener)
	{
		TimePicker picker = (TimePicker) findViewById(id);
		picker.setIs24HourView(true);
		// setHour and setMinute are API level 23 calls; the picker is switched to 24-hour view
		// first, so the stored hour shows unchanged.
		picker.setHour(hour);
		picker.setMinute(minute);
		// Attached after the stored time is shown, so opening the screen sets no alarm.
		picker.setOnTimeChangedListener(listener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only the chooser's result: the request code must match, the result must be
		// RESULT_OK, and the path comes in the "path" string extra.
		if (SAVE_PATH_REQUEST == requestCode && resultCode == RESULT_OK && data != null)
		{
			String path = data.getStringExtra("path");

			if ( path != null && path.length() > 0 )
			{
				// The static field is null once the screen has been destroyed.
				if ( downloadPathEdit != null )
				{
					downloadPathEdit.setText(path);
				}

				// Stored as returned, without the trailing slash or the directory checks that
				// setDownloadPath() applies to typed paths.
				setDownloadPath(path);
				TorrentService.saveSettings();
			}
			else
			{
			    // A missing or empty path leaves the stored one unchanged.
			    Toast.makeText(this, "Unable to save path.  Try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Called when the Wi-Fi only checkbox is clicked. */
    protected final transient android.view.View.OnClickListener wifiClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			// Each checkbox listener writes the new checked state to its static field before
			// saving, so saveSettings sees the new value.
			wifiOnly = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

    /** Called when the Wi-Fi resume checkbox is clicked. */
    protected final transient android.view.View.OnClickListener resumeClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			wifiResume = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

    /** Called when wireless networks preference changes. */
    protected final transient android.view.View.OnClickListener wifiNetworksClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			wifiNetworks = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

    /** Called when power charger connected state changes. */
    protected final transient android.view.View.OnClickListener pluggedInClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// Saves settings without reading the box or changing any field.
			TorrentService.saveSettings();
		}
    };

    /** Called when power charger connected state changes. */
    protected final transient android.view.View.OnClickListener pluggedInResumeClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			TorrentService.saveSettings();
		}
    };

    /** Called when time frame state changes. */
    protected final transient android.view.View.OnClickListener timeframeClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			timeframeOnly = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

    /** Called when start time state changes. */
    protected final transient android.widget.TimePicker.OnTimeChangedListener startTimeListener = new android.widget.TimePicker.OnTimeChangedListener()
    {
		@Override
		public void onTimeChanged(TimePicker tp, int hour, int minutes)
		{
            // The chosen time is stored and saved before the alarm is set.
            startHour = hour;
            startMinute = minutes;

            TorrentService.saveSettings();

            // Only the time of day is replaced in the current date, so choosing 07:30 gives today
            // at 07:30:00.000, which can already be in the past.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
            // change, so setRepeating replaces this alarm rather than adding another; the end
            // listener uses a different code, which keeps the two alarms apart.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 432095743,
            		new Intent(context, TimeframeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // Repeat daily at the chosen time
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            						  AlarmManager.INTERVAL_DAY, pendingIntent);
		}
    };

    /** Called when end time state changes. */
    protected final transient android.widget.TimePicker.OnTimeChangedListener endTimeListener = new android.widget.TimePicker.OnTimeChangedListener()
    {
		@Override
		public void onTimeChanged(TimePicker tp, int hour, int minutes)
		{
            // Same steps as the start listener, for the end of the window.
            endHour = hour;
            endMinute = minutes;

            TorrentService.saveSettings();

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Both alarms send the same intent to TimeframeReceiver, with no extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 432095744,
            		new Intent(context, TimeframeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),
            						  AlarmManager.INTERVAL_DAY,pendingIntent);
		}
    };

    /** Called when time frame resume changes. */
    protected final transient android.view.View.OnClickListener timeframeResumeClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			timeframeResume = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

    /** Opens the save path chooser. */
    protected final transient android.view.View.OnClickListener pathSearchClickListener = new android.view.View.OnClickListener()
    {
    	@Override
		public void onClick(View v)
		{
    		// setClassName makes the intent explicit, so it starts FileBrowserActivity in this
    		// package; the result returns to onActivityResult under SAVE_PATH_REQUEST.
    		Intent i = new Intent(savePathClassName);
			i.setClassName(context, savePathClassName);
			startActivityForResult(i, SAVE_PATH_REQUEST);
		}
    };

    /**
     * Enter pressed
     */
    protected final transient TextView.OnEditorActionListener pathEditListener = new TextView.OnEditorActionListener()
    {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Reacts to a hardware Enter key event or the keyboard's Done action; returning false
			// lets the widget's default handling run as well.
			if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE )
			{
				setDownloadPath();
			}

			return false;
		}
    };

    /** Called when the download path field focus changes. */
    protected final transient android.view.View.OnFocusChangeListener pathFocusListener = new android.view.View.OnFocusChangeListener()
    {
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Leaving the field also commits it, so a typed path is checked even without Enter.
			if ( !hasFocus )
			{
				setDownloadPath();
			}
		}
    };

    /**
     * Enter pressed
     */
    protected final transient TextView.OnEditorActionListener portEditListener = new TextView.OnEditorActionListener()
    {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE )
			{
				setPorts();
			}

			return false;
		}
    };

    /** Called when the port field focus changes. */
    protected final transient android.view.View.OnFocusChangeListener portFocusListener = new android.view.View.OnFocusChangeListener()
    {
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Losing focus runs the same save as Enter or Done.
			if ( !hasFocus )
			{
				setPorts();
			}
		}
    };

    /** Called when max active seekbar value changes. */
    protected final transient SeekBar.OnSeekBarChangeListener maxActiveChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// The progress value is not used: every change, whether from the user or from code,
			// only saves settings, once per step while dragging.
			TorrentService.saveSettings();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
    };

    /** Called when max connections seekbar value changes. */
    protected final transient SeekBar.OnSeekBarChangeListener maxConnectionsChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			TorrentService.saveSettings();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
    };

    /** Called when pieces seekbar value changes. */
    protected final transient SeekBar.OnSeekBarChangeListener piecesChangeListener = new android.widget.SeekBar.OnSeekBarChangeListener()
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			TorrentService.saveSettings();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
    };

    /** Called to save state of completed torrent seeding when clicked. */
    protected final transient android.view.View.OnClickListener useOngoingClickListener = new android.view.View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			CheckBox checkbox = (CheckBox) v;
			useOngoing = checkbox.isChecked();
			TorrentService.saveSettings();
		}
    };

	/** Saves settings when user presses the back button.
	 *
	 */
	@Override
	public void onBackPressed()
	{
		//Cancel if problem setting path
		if ( setDownloadPath() && setPorts() )
		{
			// Reached only when both checks return true; && runs setPorts() only after the path is
			// accepted, and a rejected path keeps the screen open.
			finish();
		}
	}

	/** Saves download path from the edit field.
	 *
	 */
    private final boolean setDownloadPath()
    {
    	// Returns false when the field is empty or names something that is not a writable
    	// directory; a path equal to the stored one passes without touching the file system.
    	boolean successful = true;
    	String path = downloadPathEdit.getText().toString();

    	// Appends the missing slash, so /sdcard/music becomes /sdcard/music/ in both the field and
    	// the comparison below.
    	if ( path.length() > 0 && !path.endsWith("/") )
    	{
    		path = path + "/";
    		downloadPathEdit.setText(path);
    	}

    	if ( path.length() == 0 )
    	{
    		// An empty field is refused with a message and stays empty.
    		Toast.makeText(this, "You must enter a download location!", Toast.LENGTH_SHORT).show();
    		successful = false;
    	}
    	else if ( !path.equals( downloadPath ) )
    	{
    		// Only a path that differs from the stored one is checked and stored.
    		File currentPath = new File(path);

    		//Check validity of path
	    	if ( currentPath.isDirectory() )
	    	{
	    		if ( currentPath.canWrite() )
	    		{
	    			// The static path changes only here, after the directory is known to exist and
	    			// be writable.
	    			downloadPath = path;
	    			TorrentService.saveSettings();
	    		}
	    		else
	    		{
	    			Toast.makeText(this, "Path '" + path +"' exists, but is not writable", Toast.LENGTH_LONG).show();
	    			// The field reverts to the stored path, so a second back press compares equal
	    			// and closes the screen unless the text is edited again.
	    			downloadPathEdit.setText( downloadPath );
	    			successful = false;
	    		}
	    	}
	    	else
	    	{
	    		// A missing path, or a file that is not a directory, is refused the same way as an
	    		// unwritable directory.
	    		Toast.makeText(this, "Path '" + path +"' does not exist or is not a directory", Toast.LENGTH_LONG).show();
	    		downloadPathEdit.setText( downloadPath );
	    		successful = false;
	    	}
    	}

    	return successful;
    }

    /** Saves port values.
     *
     */
	private boolean setPorts()
	{
		// Saves the settings held now and always reports success, so onBackPressed depends only on
		// the path check.
		TorrentService.saveSettings();
		return true;
	}
}
