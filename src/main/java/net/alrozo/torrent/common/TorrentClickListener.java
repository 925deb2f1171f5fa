package net.alrozo.torrent.common;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

/** Torrent row click listener that shows the action dialog.
 */
public class TorrentClickListener implements View.OnClickListener
{
	private static final String TAG = TorrentClickListener.class.getSimpleName();
	/**
	 * Shared by all listeners. The first label is rewritten before each dialog, and the order of
	 * the items must match the which values in TorrentActionListener.
	 */
	private static transient CharSequence itemList[] = { "Stop Download", "Remove Torrent", "File Browser" };

	private final transient int position;
	private final transient TorrentActivity context;

	protected TorrentClickListener(final TorrentActivity context, int pos)
	{
		this.context = context;
		position = pos;
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		AlertDialog dialog = buildDialog();

		if ( dialog != null )
		{
			dialog.show();
		}
	}

	/** Builds the action dialog for the torrent.
	 *
	 * @return dialog, or null if the item is unknown
	 */
	private AlertDialog buildDialog()
	{
		AlertDialog build = null;

		try
		{
			// A torrent that is complete or finished and no longer runs, or whose status contains
			// "Stop", is offered Start. Any other torrent, a seeding one too, is offered Stop.
			if ( ( TorrentActivity.getAdapter().getItem(position).getTorrent().isComplete() ||
					TorrentActivity.getAdapter().getItem(position).getTorrent().isFinished() ) &&
					TorrentActivity.getAdapter().getItem(position).getState() == Client.ClientState.DONE )
			{
				itemList[0] = "Start Download";
			}
			else if ( TorrentActivity.getAdapter().getItem(position).getTorrent().getStatus().contains("Stop") )
			{
				itemList[0] = "Start Download";
			}
			else
			{
				itemList[0] = "Stop Download";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setTitle(TorrentActivity.getAdapter().getItem(position).getTorrent().getName());
			builder.setItems(itemList, new TorrentActionListener(context, position) );

			build = builder.create();
		}
		catch (IndexOutOfBoundsException e)
		{
			// A position no longer in the adapter leaves build null, and onClick then shows
			// nothing.
			Log.e(TAG, "Unknown item " + position);
		}

		return build;
	}
}
