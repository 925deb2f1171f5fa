package net.alrozo.torrent.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the torrent clients and the settings. Its handler starts (3) and stops (2) clients, and
 * hands every message on to the main screen's MessageHandler, which refreshes the screen.
 */
public class TorrentService extends Service
{
	private static final String TAG = TorrentService.class.getSimpleName();
	public static final int STOP    = 2;
	public static final int START   = 3;
	public static final int REFRESH = 101;
	public static final int FAILURE = 10000;

	private static final List<Client> torrents = new ArrayList<Client>();
	private static Handler messageHandler;
	private static Context settingsContext;

	private static final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == START )
			{
				Client old = (Client) msg.obj;
				int position = torrents.indexOf(old);

				// A stopped ttorrent client can't run again: a fresh one re-checks the data. A
				// completed torrent whose unchecked files were deleted stays stopped, as a fresh
				// client would fetch those files again.
				if ( position >= 0 && (!old.getTorrent().isComplete() || old.keptFiles.containsAll(old.getTorrent().getFilenames())) )
				{
					try
					{
						Client client = new Client(settingsContext, old.torrentFile, old.folder, old.keptFiles);
						torrents.set(position, client);
						start(client);
					}
					catch (Exception e)
					{
						fail(e);
					}
				}
			}
			else if ( msg.what == STOP )
			{
				((Client) msg.obj).stop(false);
			}

			if ( messageHandler != null )
			{
				messageHandler.handleMessage(msg);
			}
		}
	};

	public static Handler getHandler()
	{
		return handler;
	}

	public static List<Client> getTorrents()
	{
		return torrents;
	}

	public static void setMessageHandler(Handler mainScreenHandler)
	{
		messageHandler = mainScreenHandler;
	}

	/** Refreshes the main screen; callable from any thread. */
	public static void refresh()
	{
		handler.sendEmptyMessage(REFRESH);
	}

	private static void fail(Exception e)
	{
		Log.e(TAG, "Torrent failed", e);
		handler.sendMessage(handler.obtainMessage(FAILURE, "Unable to start torrent: " + e.getMessage()));
	}

	private static void start(Client client)
	{
		if ( Settings.useOngoing() )
		{
			client.share();
		}
		else
		{
			client.download();
		}
	}

	/**
	 * Loads a .torrent and starts downloading it into the download path.
	 *
	 * @param context
	 * @param torrentFileName path of the .torrent file
	 * @param chosenFileNames the torrent's files to keep once it has completed
	 * @param unused callers pass null
	 */
	public static void addTorrent(Context context, String torrentFileName, List<String> chosenFileNames, Object unused)
	{
		try
		{
			File folder = new File(Settings.getDownloadPath());

			if ( !folder.isDirectory() )
			{
				throw new FileNotFoundException("no folder " + folder);
			}

			Client client = new Client(context, new File(torrentFileName), folder, chosenFileNames);
			torrents.add(client);
			start(client);
		}
		catch (Exception e)
		{
			fail(e);
		}
	}

	/** Takes the client at the position out of the list, after the messages already sent. */
	public static void removeTorrent(Context context, final int position)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if ( position < torrents.size() )
				{
					torrents.remove(position);
				}

				refresh();
			}
		});
	}

	public static synchronized void loadSettings(Context context)
	{
		settingsContext = context.getApplicationContext();
		SharedPreferences prefs = settingsContext.getSharedPreferences("settings", MODE_PRIVATE);

		Settings.setHighPort((short) prefs.getInt("highPort", Settings.getHighPort()));
		Settings.setLowPort((short) prefs.getInt("lowPort", Settings.getLowPort()));
		Settings.setWifiResume(prefs.getBoolean("wifiResume", Settings.isWifiResume()));
		Settings.setWifiOnly(prefs.getBoolean("wifiOnly", Settings.isWifiOnly()));
		Settings.setWifiNetworks(prefs.getBoolean("wifiNetworks", Settings.isWifiNetworks()));
		Settings.setTimeframeOnly(prefs.getBoolean("timeframeOnly", Settings.isTimeframeOnly()));
		Settings.setTimeframeResume(prefs.getBoolean("timeframeResume", Settings.isTimeframeResume()));
		Settings.setStartHour(prefs.getInt("startHour", Settings.getStartHour()));
		Settings.setStartMinute(prefs.getInt("startMinute", Settings.getStartMinute()));
		Settings.setEndHour(prefs.getInt("endHour", Settings.getEndHour()));
		Settings.setEndMinute(prefs.getInt("endMinute", Settings.getEndMinute()));
		Settings.setDownloadPath(prefs.getString("downloadPath", Settings.getDownloadPath()));
		Settings.setUseDHT(prefs.getBoolean("useDHT", Settings.isUseDHT()));
		Settings.setUseOngoing(prefs.getBoolean("useOngoing", Settings.useOngoing()));
		Settings.setWifiNetworkSSIDs(prefs.getString("wifiNetworkSSIDs", Settings.getWifiNetworkSSIDString()));
	}

	/** Stores the settings with the context that loadSettings() was given. */
	public static synchronized void saveSettings()
	{
		settingsContext.getSharedPreferences("settings", MODE_PRIVATE).edit()
				.putInt("highPort", Settings.getHighPort())
				.putInt("lowPort", Settings.getLowPort())
				.putBoolean("wifiResume", Settings.isWifiResume())
				.putBoolean("wifiOnly", Settings.isWifiOnly())
				.putBoolean("wifiNetworks", Settings.isWifiNetworks())
				.putBoolean("timeframeOnly", Settings.isTimeframeOnly())
				.putBoolean("timeframeResume", Settings.isTimeframeResume())
				.putInt("startHour", Settings.getStartHour())
				.putInt("startMinute", Settings.getStartMinute())
				.putInt("endHour", Settings.getEndHour())
				.putInt("endMinute", Settings.getEndMinute())
				.putString("downloadPath", Settings.getDownloadPath())
				.putBoolean("useDHT", Settings.isUseDHT())
				.putBoolean("useOngoing", Settings.useOngoing())
				.putString("wifiNetworkSSIDs", Settings.getWifiNetworkSSIDString())
				.apply();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
