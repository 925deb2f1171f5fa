package net.alrozo.torrent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.turn.ttorrent.common.Torrent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.alrozo.torrent.common.Client;
import net.alrozo.torrent.common.Settings;
import net.alrozo.torrent.common.TorrentActivity;
import net.alrozo.torrent.common.TorrentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app at its launcher with the clients on 127.0.0.1 and an empty download folder, and
 * stops every torrent client after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected TorrentActivity activity;
	protected File downloads;

	@Before
	public void startApp() throws Exception
	{
		System.setProperty(Client.ADDRESS_PROPERTY, "127.0.0.1");
		downloads = temp.newFolder("downloads");
		Settings.setDownloadPath(downloads.getPath() + "/");
		activity = Robolectric.setupActivity(TorrentActivity.class);
	}

	@After
	public void stopTorrents()
	{
		for ( Client client : TorrentService.getTorrents() )
		{
			client.stop();
		}
		TorrentService.getTorrents().clear();
	}

	/** Runs the main looper until the condition holds, for at most 60 seconds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if ( condition.getAsBoolean() )
			{
				return;
			}
			Thread.sleep(50);
		}
		while ( System.currentTimeMillis() < end );
		throw new AssertionError("timed out");
	}

	/** Writes random data of the given size. */
	protected static File write(File file, int size) throws Exception
	{
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		return Files.write(file.toPath(), bytes).toFile();
	}

	/** Adds a torrent that nobody seeds, so it stays downloading. */
	protected Client addUnseededTorrent() throws Exception
	{
		Torrent torrent = Torrent.create(write(temp.newFile("alone.bin"), 1000),
				new URI("http://127.0.0.1:9/announce"), "test");
		File torrentFile = temp.newFile("alone.torrent");
		try ( OutputStream out = new FileOutputStream(torrentFile) )
		{
			torrent.save(out);
		}
		TorrentService.addTorrent(activity, torrentFile.getPath(), Collections.singletonList("alone.bin"), null);
		return TorrentService.getTorrents().get(0);
	}
}
