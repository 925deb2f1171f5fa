package net.alrozo.torrent.search;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Asks isoHunt's JSON search for a query and posts the reply to the handler: SUCCESS with the
 * JSONObject, or ERROR on any failure.
 */
public class ISOHunt extends Thread
{
	/** System property with the search server's address. */
	public static final String URL_PROPERTY = "net.alrozo.torrent.isohunt";
	private static final String TAG = ISOHunt.class.getSimpleName();

	private final String query;
	private final Handler handler;

	public ISOHunt(String query, Handler handler)
	{
		this.query = query;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		try
		{
			URL url = new URL(System.getProperty(URL_PROPERTY, "http://isohunt.com/js/json.php")
					+ "?ihq=" + URLEncoder.encode(query, "UTF-8") + "&start=1&rows=20&sort=seeds");

			try ( InputStream in = url.openStream() )
			{
				JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				handler.sendMessage(handler.obtainMessage(TorrentSearchPrev.SUCCESS, reply));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Search failed", e);
			handler.sendEmptyMessage(TorrentSearchPrev.ERROR);
		}
	}
}
