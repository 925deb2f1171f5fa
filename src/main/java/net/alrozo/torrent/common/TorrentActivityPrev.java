package net.alrozo.torrent.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import net.alrozo.torrent.R;
import net.alrozo.torrent.search.TorrentSearchPrev;

/**
 * Base of the main screen that holds the search prompt.
 */
public class TorrentActivityPrev extends Activity
{
	/** Shows the search prompt. Its Search button runs the search through TorrentSearchPrev. */
	protected void showSearchPrompt()
	{
		EditText input = new EditText(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.search);
		builder.setView(input);
		builder.setPositiveButton(R.string.search, new TorrentSearchPrev(this, R.layout.search_results, input));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
}
