/*
 * Checks the main screen as AppTest starts it: the list's adapter, the two free-space labels, the
 * service start and the Settings menu item. It also checks that power broadcasts flip
 * PowerStateReceiver's flag and rewrite the labels.
 */
package net.alrozo.torrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import net.alrozo.torrent.common.PowerStateReceiver;
import net.alrozo.torrent.common.TorrentActivity;
import net.alrozo.torrent.common.TorrentService;

import org.junit.Test;
public class MainScreenTest extends AppTest
{
	@Test
	public void startShowsListLabelsAndMenu()
	{
		// The list must hold the same adapter object that TorrentActivity hands out statically.
		assertSame(TorrentActivity.getAdapter(), ((ListView) activity.findViewById(R.id.torrents)).getAdapter());
		assertTrue(((TextView) activity.findViewById(R.id.memory)).getText().toString().matches("Memory: \\d+ MB free"));
		assertTrue(((TextView) activity.findViewById(R.id.sdcard)).getText().toString().matches("SD card: \\d+ MB free"));
		assertEquals(TorrentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// Item 2 is MENU_SETTINGS.
		shadowOf(activity).clickMenuItem(2);
		assertEquals("net.alrozo.torrent.common.Settings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void powerBroadcastSetsFlagAndRefreshes()
	{
		TextView memory = (TextView) activity.findViewById(R.id.memory);
		// Blanked so the check below proves the broadcast rewrote it.
		memory.setText("");
		activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Runs the messages queued on the main looper before the flag and label are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PowerStateReceiver.isPluggedIn());
		assertTrue(memory.getText().toString().startsWith("Memory"));

		activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PowerStateReceiver.isPluggedIn());
	}
}
