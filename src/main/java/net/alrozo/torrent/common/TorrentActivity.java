package net.alrozo.torrent.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import net.alrozo.torrent.R;

/**
 * Main screen: the torrent list with the memory and SD card labels, and a menu with Search and
 * Settings.
 */
public class TorrentActivity extends TorrentActivityPrev
{
	private static final int MENU_SEARCH   = 1;
	private static final int MENU_SETTINGS = 2;

	private static DownloadListAdapter adapter;

	public static DownloadListAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Writes the free memory and the free space of the SD card into the two labels.
	 *
	 * @param context
	 * @param memoryLabel
	 * @param sdCardLabel
	 * @param unused callers pass null
	 */
	public static void updateMemory(Context context, TextView memoryLabel, TextView sdCardLabel, Object unused)
	{
		Runtime runtime = Runtime.getRuntime();
		long freeMemory = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();

		if ( memoryLabel != null )
		{
			memoryLabel.setText(context.getString(R.string.memory, freeMemory / 1048576));
		}

		if ( sdCardLabel != null )
		{
			sdCardLabel.setText(context.getString(R.string.sdcard,
					Environment.getExternalStorageDirectory().getFreeSpace() / 1048576));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DownloadListAdapter.setViews(R.layout.torrent_row, R.id.name, R.id.speed, R.id.status, R.id.error, R.id.progress);
		adapter = new DownloadListAdapter(this, R.layout.torrent_row, TorrentService.getTorrents());
		((ListView) findViewById(R.id.torrents)).setAdapter(adapter);

		TorrentService.setMessageHandler(new MessageHandler(this, R.id.memory, R.id.sdcard));
		TorrentService.loadSettings(this);
		startService(new Intent(this, TorrentService.class));

		updateMemory(this, (TextView) findViewById(R.id.memory), (TextView) findViewById(R.id.sdcard), null);
	}

	@Override
	protected void onDestroy()
	{
		// Messages and the list no longer reach this screen once it is gone.
		TorrentService.setMessageHandler(null);
		adapter = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_SEARCH, 0, R.string.search);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == MENU_SEARCH )
		{
			showSearchPrompt();
		}
		else if ( item.getItemId() == MENU_SETTINGS )
		{
			startActivity(new Intent(this, Settings.class));
		}

		return true;
	}
}
