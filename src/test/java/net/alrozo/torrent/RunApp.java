/*
 * Asserts nothing of its own. It fails only if either wait runs past its 60 seconds or a call
 * throws.
 */
package net.alrozo.torrent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import net.alrozo.torrent.common.TorrentService;

import org.junit.Test;

import standin.StandIn;

/**
 * Starts the app at TorrentActivity with the stand-in on 127.0.0.1, adds the stand-in's torrent and
 * prints what the main screen shows once it has downloaded: mvn -q test -Dtest=RunApp
 */
public class RunApp extends AppTest
{
	@Test
	public void run() throws Exception
	{
		File data = temp.newFolder("swarm");
		// 100000 bytes, seeded by the size, so each run shares the same data.
		write(new File(data, "sample.txt"), 100000);

		try ( StandIn standIn = new StandIn(data) )
		{
			TorrentService.addTorrent(activity, new File(standIn.torrents, "sample.txt.torrent").getPath(),
					Collections.singletonList("sample.txt"), null);
			// Waits first for all pieces, then for the file on disk, each wait up to 60 seconds.
			idleUntil(() -> TorrentService.getTorrents().get(0).getTorrent().isComplete());
			idleUntil(() -> new File(downloads, "sample.txt").isFile());

			System.out.println(((TextView) activity.findViewById(R.id.memory)).getText());
			System.out.println(((TextView) activity.findViewById(R.id.sdcard)).getText());
			ListView list = (ListView) activity.findViewById(R.id.torrents);
			// Prints each row's visible TextViews, indented, and skips the hidden ones.
			for ( int i = 0; i < list.getAdapter().getCount(); i++ )
			{
				ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
				for ( int v = 0; v < row.getChildCount(); v++ )
				{
					View view = row.getChildAt(v);
					if ( view instanceof TextView && view.getVisibility() == View.VISIBLE )
					{
						System.out.println("  " + ((TextView) view).getText());
					}
				}
			}
		}
	}
}
