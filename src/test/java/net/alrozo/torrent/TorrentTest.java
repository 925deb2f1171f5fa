/*
 * Runs torrents end to end through TorrentService and the main activity's list. StandIn makes
 * .torrent files from a temp folder and serves them from a tracker and seeders on the loopback
 * address. The tests add those torrents, wait until they complete or seed, and then check the
 * files on disk and the row views the adapter builds. Other tests use a row's dialog to stop,
 * start, browse and remove a torrent, check the name shown for a .torrent without a suffix, and
 * check that a missing file ends in a toast. The row helpers always read position 0.
 */
package net.alrozo.torrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.alrozo.torrent.common.Client;
import net.alrozo.torrent.common.Settings;
import net.alrozo.torrent.common.TorrentService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class TorrentTest extends AppTest
{
	/**
	 * Each call asks the adapter again, so text read from the result reflects the list at that
	 * moment.
	 */
	private View row()
	{
		ListView list = (ListView) activity.findViewById(R.id.torrents);
		return list.getAdapter().getView(0, null, list);
	}

	private String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row and picks an action of its dialog. */
	private AlertDialog tapRow(int action)
	{
		row().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(action);
		return dialog;
	}

	@Test
	public void downloadsFromSwarmAndDeletesUncheckedFiles() throws Exception
	{
		File album = temp.newFolder("swarm", "album");
		write(new File(album, "a.bin"), 300000);
		write(new File(album, "b.bin"), 1000);
		// With ongoing off, a finished torrent stops itself, which the second wait relies on.
		Settings.setUseOngoing(false);

		// Closing stops the seeders, tracker and HTTP server; the file checks after the block need
		// only the local copies.
		try ( StandIn standIn = new StandIn(album.getParentFile()) )
		{
			// Only album/a.bin is listed as wanted, so b.bin must not end up in the download
			// folder.
			TorrentService.addTorrent(activity, new File(standIn.torrents, "album.torrent").getPath(),
					Arrays.asList("album/a.bin"), null);
			Client client = TorrentService.getTorrents().get(0);
			assertEquals("album", text(row(), R.id.name));

			idleUntil(() -> client.getTorrent().isComplete());
			idleUntil(() -> Client.STOPPED.equals(client.getTorrent().getStatus()));

			// Starting it again, as the time frame does, would fetch b.bin anew: it stays as it is.
			TorrentService.getHandler().sendMessage(TorrentService.getHandler().obtainMessage(TorrentService.START, client));
			shadowOf(Looper.getMainLooper()).idle();
			// The same Client object is still in the list. By contrast, a real restart, as in the
			// dialog test, puts a new Client in its place.
			assertSame(client, TorrentService.getTorrents().get(0));
		}

		assertArrayEquals(Files.readAllBytes(new File(album, "a.bin").toPath()),
				Files.readAllBytes(new File(downloads, "album/a.bin").toPath()));
		assertFalse(new File(downloads, "album/b.bin").exists());
		View row = row();
		assertEquals("Completed - 100%", text(row, R.id.status));
		// Speeds are shown in kBs with one decimal place, and two spaces come before the peer
		// counts.
		assertTrue(text(row, R.id.speed).matches("Speed - DL \\d+\\.\\d kBs - UL \\d+\\.\\d kBs  Peers \\d+/\\d+"));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
		assertEquals(View.GONE, row.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void seedsOnAfterCompletionWhenOngoing() throws Exception
	{
		File data = temp.newFolder("swarm");
		write(new File(data, "song.bin"), 1000);
		// With ongoing on, the torrent keeps running after completion and reports "Seeding"
		// instead of stopping.
		Settings.setUseOngoing(true);

		try ( StandIn standIn = new StandIn(data) )
		{
			TorrentService.addTorrent(activity, new File(standIn.torrents, "song.bin.torrent").getPath(),
					Arrays.asList("song.bin"), null);
			// The wait runs inside the try block, while the seeders that supply the data are still
			// up.
			idleUntil(() -> "Seeding".equals(TorrentService.getTorrents().get(0).getTorrent().getStatus()));
		}
		assertTrue(new File(downloads, "song.bin").isFile());
	}

	@Test
	public void rowDialogStopsStartsBrowsesAndRemoves() throws Exception
	{
		Client client = addUnseededTorrent();
		// The completion figure has two decimals here, while a finished row shows "Completed -
		// 100%".
		idleUntil(() -> "Completion - 0.00%".equals(text(row(), R.id.status)));

		AlertDialog dialog = tapRow(0);
		assertEquals("Stop Download", shadowOf(dialog).getItems()[0].toString());
		assertEquals(client.getTorrent().getName(), shadowOf(dialog).getTitle().toString());
		idleUntil(() -> "Stopped".equals(text(row(), R.id.status)));

		assertEquals("Start Download", shadowOf(tapRow(0)).getItems()[0].toString());
		// Starting creates a new Client at index 0, so the wait is for that replacement.
		idleUntil(() -> TorrentService.getTorrents().get(0) != client);
		assertNotEquals(Client.STOPPED, TorrentService.getTorrents().get(0).getTorrent().getStatus());

		tapRow(2);
		assertEquals(FileBrowserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Taken before removal, so its status can still be checked once the list is empty.
		Client restarted = TorrentService.getTorrents().get(0);
		tapRow(1);
		idleUntil(() -> TorrentService.getTorrents().isEmpty());
		assertEquals(Client.STOPPED, restarted.getTorrent().getStatus());
	}

	@Test
	public void rowOfTorrentFileWithoutSuffixShowsItsName() throws Exception
	{
		File plain = new File(temp.newFolder("saved"), "alone");
		// getName is used here as the path of the added .torrent file, which is copied under a
		// name with no suffix.
		Files.copy(new File(addUnseededTorrent().getTorrent().getName()).toPath(), plain.toPath());
		TorrentService.addTorrent(activity, plain.getPath(), Arrays.asList("alone.bin"), null);
		ListView list = (ListView) activity.findViewById(R.id.torrents);
		// Index 1, because the first torrent still holds row 0. The name is the whole file name,
		// since there is no suffix to strip.
		assertEquals("alone", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	@Test
	public void failureToAddShowsToast() throws Exception
	{
		TorrentService.addTorrent(activity, new File(temp.getRoot(), "missing.torrent").getPath(), Arrays.asList(), null);
		// The toast may come later, so the test waits for it before checking its text and that
		// nothing was added.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to start torrent"));
		assertTrue(TorrentService.getTorrents().isEmpty());
	}
}
