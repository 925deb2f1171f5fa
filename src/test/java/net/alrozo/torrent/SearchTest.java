/*
 * Drives a search from the main menu through the results, the file picker and the added torrent,
 * against a StandIn over four files. The data are a "blue song" folder with one.bin and two.bin,
 * plus "blue tune.bin" and "green.bin". The search and each .torrent download run on their own
 * threads. So every step waits on the main looper for a newer dialog before it goes on.
 */
package net.alrozo.torrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import net.alrozo.torrent.common.Client;
import net.alrozo.torrent.common.TorrentService;
import net.alrozo.torrent.search.ISOHunt;
import net.alrozo.torrent.search.TorrentSearchPrev;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

public class SearchTest extends AppTest
{
	private StandIn standIn;

	@Before
	public void startStandIn() throws Exception
	{
		// Each file's random bytes are seeded by its size, so its contents are the same on every
		// run.
		File data = temp.newFolder("swarm");
		File song = new File(data, "blue song");
		song.mkdir();
		write(new File(song, "one.bin"), 1000);
		write(new File(song, "two.bin"), 2000);
		write(new File(data, "blue tune.bin"), 3000);
		write(new File(data, "green.bin"), 4000);
		standIn = new StandIn(data);
	}

	@After
	public void stopStandIn()
	{
		standIn.close();
	}

	/** Searches from the main screen's menu and returns the dialog that answers. */
	private AlertDialog search(String text) throws Exception
	{
		// Cleared so the wait below ends only on this search's dialog.
		TorrentSearchPrev.setResultsDialog(null);
		// Item 1 is MENU_SEARCH, which opens the prompt.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(text);
		// The Search button hands the text to TorrentSearchPrev, and ISOHunt fetches the reply on
		// its own thread.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> TorrentSearchPrev.getResultsDialog() != null);
		return TorrentSearchPrev.getResultsDialog();
	}

	private String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private ListView results(AlertDialog dialog)
	{
		return (ListView) shadowOf(dialog).getView().findViewById(R.id.searchResults);
	}

	@Test
	public void searchListsMatchesAndPickerAddsCheckedFiles() throws Exception
	{
		// "Blue" matches both blue entries but not green.bin, which the count of 2 shows.
		ListView list = results(search("Blue"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("blue song", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("blue tune.bin", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping a row downloads its .torrent on a new thread. The wait ends when a newer dialog
		// replaces the results.
		list.getAdapter().getView(0, null, list).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != results);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView files = picker.getListView();
		// The picker names files as TorrentFile builds them, "name/dir/file", and starts with all
		// checked.
		assertEquals(Arrays.asList("blue song/one.bin", "blue song/two.bin"),
				Arrays.asList(files.getAdapter().getItem(0), files.getAdapter().getItem(1)));
		assertTrue(files.isItemChecked(0) && files.isItemChecked(1));

		// Unchecks two.bin, so only one.bin is passed on as a file to keep.
		shadowOf(picker).clickOnItem(1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> TorrentService.getTorrents().size() == 1);
		Client client = TorrentService.getTorrents().get(0);
		// Client sets "Seeding" from ttorrent's SEEDING state. On that state it deletes each file
		// that is not in keptFiles, which removes two.bin.
		idleUntil(() -> client.getTorrent().isComplete() && "Seeding".equals(client.getTorrent().getStatus()));
		assertTrue(new File(downloads, "blue song/one.bin").isFile());
		assertTrue(!new File(downloads, "blue song/two.bin").exists());
		assertEquals(1, ((ListView) activity.findViewById(R.id.torrents)).getAdapter().getCount());
	}

	@Test
	public void pickerCancelAndClearAllAddNothing() throws Exception
	{
		ListView list = results(search("green"));
		// Each round taps the row again for a fresh picker and closes it with a different button.
		for ( int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL } )
		{
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			list.getAdapter().getView(0, null, list).performClick();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		}
		// Runs whatever is still queued, so an add would have landed before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TorrentService.getTorrents().isEmpty());
	}

	@Test
	public void failedSearchesSayWhy() throws Exception
	{
		// A query with no match gives this message.
		assertEquals("Search Failed: 0 results returned", message(search("purple")));

		// Pointing the search at the StandIn and then closing it makes the request fail, so
		// ISOHunt posts ERROR.
		System.setProperty(ISOHunt.URL_PROPERTY, standIn.url("/search"));
		standIn.close();
		assertEquals("Search Failed: " + TorrentSearchPrev.ERROR_MESSAGE, message(search("blue")));

		// Pressing Search with the text left empty is rejected with its own message.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invalid Search: Search text cannot be blank", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void linkNameWithFolderSavesIntoDownloadFolder() throws Exception
	{
		ListView list = results(search("green"));
		((JSONObject) list.getAdapter().getItem(0)).put("enclosure_url", standIn.url("/torrents/saved%2Fgreen.bin.torrent"));
		// The link's last part, "saved%2Fgreen.bin.torrent", decodes to "saved/green.bin.torrent".
		// SearchResultListAdapterPrev keeps only "green.bin.torrent", which already ends in
		// .torrent.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list.getAdapter().getView(0, null, list).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertTrue(new File(downloads, "green.bin.torrent").isFile());
	}

	@Test
	public void failedTorrentDownloadSaysSo() throws Exception
	{
		ListView list = results(search("green"));
		// With the served .torrent gone, the download throws and the adapter posts 100000.
		new File(standIn.torrents, "green.bin.torrent").delete();
		list.getAdapter().getView(0, null, list).performClick();
		// The wait ends only once the failure dialog is showing with its message.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Download of .torrent failed, please try again".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
