package net.alrozo.torrent.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONObject;

import net.alrozo.torrent.R;
import net.alrozo.torrent.common.Settings;

/**
 * Rows of search results, each showing its title. Tapping one downloads its .torrent into the
 * download folder and posts 100001 with the saved file, or 100000 on failure.
 */
public class SearchResultListAdapterPrev extends ArrayAdapter<JSONObject>
{
	/** The ListView of the results layout. */
	public static int searchResultsList = R.id.searchResults;

	public SearchResultListAdapterPrev(Context context, int resID, List<JSONObject> items)
	{
		super(context, resID, items);
	}

	@Override
	public View getView(int position, View row, ViewGroup rootView)
	{
		TextView view = (TextView) super.getView(position, row, rootView);
		final JSONObject result = getItem(position);

		view.setText(result.optString("title"));
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						download(result.optString("enclosure_url"));
					}
				}.start();
			}
		});

		return view;
	}

	private static void download(String address)
	{
		try ( InputStream in = new URL(address).openStream() )
		{
			// The decoded name may hold folders of its own: only its last part is kept.
			String name = new File(URLDecoder.decode(address.substring(address.lastIndexOf('/') + 1), "UTF-8")).getName();
			File file = new File(Settings.getDownloadPath(), name.endsWith(".torrent") ? name : name + ".torrent");
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			TorrentSearchPrev.getHandler().sendMessage(TorrentSearchPrev.getHandler().obtainMessage(100001, file.getPath()));
		}
		catch (Exception e)
		{
			TorrentSearchPrev.getHandler().sendMessage(TorrentSearchPrev.getHandler().obtainMessage(100000, e.toString()));
		}
	}
}
