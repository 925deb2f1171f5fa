/*
 * Exercises the settings screen under Robolectric, using the activity, temp folder and downloads
 * folder the class inherits. Each test opens Settings through the main activity's menu and builds
 * it by hand. The tests check that views and the static Settings getters stay in step and that the
 * download path is checked on leaving the screen. They also check that Browse round-trips through
 * FileBrowserActivity and that a picked time schedules a daily TimeframeReceiver alarm. The last
 * test broadcasts to TimeframeReceiver directly and watches a torrent stop and then restart.
 */
package net.alrozo.torrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;

import net.alrozo.torrent.common.Client;
import net.alrozo.torrent.common.Settings;
import net.alrozo.torrent.common.TimeframeReceiver;
import net.alrozo.torrent.common.TorrentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest
{
	/** Opens the settings screen from the main screen's menu. */
	private Settings openSettings()
	{
		// The menu click only records an Intent, so the Settings activity has to be built from
		// getNextStartedActivity; setup() then runs it through create, start and resume.
		shadowOf(activity).clickMenuItem(2);
		return Robolectric.buildActivity(Settings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void changedSettingSurvivesRestart()
	{
		// Set before openSettings, so the values are already in place when the screen fills its
		// views during setup.
		Settings.setTimeframeOnly(true);
		Settings.setStartHour(7);
		Settings settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.timeframe)).isChecked());
		assertEquals(7, ((TimePicker) settings.findViewById(R.id.startTime)).getHour());

		((CheckBox) settings.findViewById(R.id.wifiOnly)).performClick();
		assertTrue(Settings.isWifiOnly());
		// The static value is cleared without saving, so getting true back from loadSettings
		// proves the click also persisted it.
		Settings.setWifiOnly(false);
		TorrentService.loadSettings(activity);
		assertTrue(Settings.isWifiOnly());
	}

	@Test
	public void downloadPathIsCheckedOnBack() throws Exception
	{
		Settings settings = openSettings();
		EditText path = (EditText) settings.findViewById(R.id.downloadPath);

		path.setText("");
		settings.onBackPressed();
		assertEquals("You must enter a download location!", ShadowToast.getTextOfLatestToast());

		// A folder that does not exist is refused: the field goes back to the stored path with a
		// trailing "/", and the activity stays open.
		path.setText(downloads.getPath() + "/missing");
		settings.onBackPressed();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("does not exist or is not a directory"));
		assertEquals(downloads.getPath() + "/", path.getText().toString());
		assertFalse(settings.isFinishing());

		// A real folder is accepted and stored with "/" appended, and only then does onBackPressed
		// finish the screen.
		File other = temp.newFolder("other");
		path.setText(other.getPath());
		settings.onBackPressed();
		assertEquals(other.getPath() + "/", Settings.getDownloadPath());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void browseChoosesFolderInFileBrowser() throws Exception
	{
		new File(downloads, "sub/inner").mkdirs();
		Settings settings = openSettings();
		settings.findViewById(R.id.downloadButton).performClick();
		// The same Intent is used twice: to build the browser and as the request passed to
		// receiveResult.
		Intent browse = shadowOf(settings).getNextStartedActivityForResult().intent;

		ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class, browse);
		// Set before setup, so the caller is already known while the browser's onCreate runs.
		shadowOf(controller.get()).setCallingActivity(settings.getComponentName());
		FileBrowserActivity browser = controller.setup().get();
		ListView files = (ListView) browser.findViewById(R.id.files);
		// Sub-folders are listed with a trailing "/". Clicking item 0 moves into sub, whose only
		// entry is inner/.
		assertEquals("sub/", files.getAdapter().getItem(0));
		shadowOf(files).performItemClick(0);
		assertEquals("inner/", files.getAdapter().getItem(0));

		// Select returns the folder being shown, sub, not the inner/ entry listed inside it.
		browser.findViewById(R.id.select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// Robolectric does not hand the result back to Settings by itself, so it is delivered
		// here.
		shadowOf(settings).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		// The chosen path is stored as returned, without the trailing "/" that onBackPressed adds.
		assertEquals(new File(downloads, "sub").getPath(), Settings.getDownloadPath());
	}

	@Test
	public void pickedTimeSetsDailyAlarm()
	{
		Settings settings = openSettings();
		((TimePicker) settings.findViewById(R.id.endTime)).setHour(22);
		assertEquals(22, Settings.getEndHour());

		// The same change schedules a repeating alarm every INTERVAL_DAY whose PendingIntent
		// targets TimeframeReceiver.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(TimeframeReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	/** Sets a time frame that starts the given minutes from now and lasts two hours. */
	private void timeframeFromNow(int minutes)
	{
		// Calendar carries over the hour and day. For example, at 23:30 with minutes = 60 the
		// start is 0:30 and the end is 2:30; with -60 at 10:30 the frame runs from 9:30 to 11:30.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, minutes);
		Settings.setStartHour(start.get(Calendar.HOUR_OF_DAY));
		Settings.setStartMinute(start.get(Calendar.MINUTE));
		start.add(Calendar.MINUTE, 120);
		Settings.setEndHour(start.get(Calendar.HOUR_OF_DAY));
		Settings.setEndMinute(start.get(Calendar.MINUTE));
		TorrentService.saveSettings();
		// The broadcast makes the receiver act on the new frame now, instead of waiting for the
		// daily alarm.
		activity.sendBroadcast(new Intent(activity, TimeframeReceiver.class));
	}

	@Test
	public void timeframeStopsAndResumesTorrents() throws Exception
	{
		Client client = addUnseededTorrent();
		Settings.setTimeframeOnly(true);
		Settings.setTimeframeResume(true);

		// A frame that starts in an hour leaves the present outside it, so the torrent is stopped.
		timeframeFromNow(60);
		idleUntil(() -> Client.STOPPED.equals(client.getTorrent().getStatus()));

		// A frame that began an hour ago covers the present. With resume on, the torrent comes
		// back as a new Client, so the wait is for the list entry to be replaced, not for the old
		// object's status.
		timeframeFromNow(-60);
		idleUntil(() -> TorrentService.getTorrents().get(0) != client);
		assertNotEquals(Client.STOPPED, TorrentService.getTorrents().get(0).getTorrent().getStatus());
	}
}
