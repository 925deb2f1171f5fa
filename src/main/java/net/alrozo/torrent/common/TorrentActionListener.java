package net.alrozo.torrent.common;

import android.content.DialogInterface;
import android.content.Intent;

import net.alrozo.torrent.FileBrowserActivity;

/** Responds to clicks in torrent item dialogs. */
public class TorrentActionListener implements DialogInterface.OnClickListener
{
	public static final int FILEBROWSER = 10;
	private final transient int position;
	private final transient TorrentActivity context;

	/** Necessary package scoped constructor.
	 *
	 * @param act
	 * @param pos
	 */
	protected TorrentActionListener(TorrentActivity act, int pos)
	{
		position = pos;
		context  = act;
	}

	/** Responds to clicks from dialog menu.
	 *
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The value of which follows the order of itemList in TorrentClickListener: 0 is
		// start/stop, 1 is remove, 2 is the file browser.
		if ( which == 0 )
		{
			// Read here, as the list may change before the thread below runs.
			final Client torrent = TorrentActivity.getAdapter().getItem(position);

			// Only a status equal to "Stopped", in any case, takes this branch. Every other status
			// sends the other message.
			if ( torrent.getTorrent().getStatus().equalsIgnoreCase("Stopped"))
			{
				//Start
				new Thread()
				{
					@Override
					public void run()
					{
						TorrentService.getHandler().sendMessage( TorrentService.getHandler().
								obtainMessage(TorrentService.START, torrent));
					}
				}.start();

			}
			else
			{
				//stop
				new Thread()
				{
					@Override
					public void run()
					{
						TorrentService.getHandler().sendMessage( TorrentService.getHandler().
							obtainMessage( TorrentService.STOP, torrent));
					}
				}.start();


			}
		}
		else if ( which == 1 )
		{
			//Stop the torrent, then remove it
			final Client torrent = TorrentActivity.getAdapter().getItem(position);
			new Thread()
			{
				@Override
				public void run()
				{
					// sendMessage only queues the message, so removeTorrent() can run before the
					// handler has acted on it.
					TorrentService.getHandler().sendMessage( TorrentService.getHandler().
							obtainMessage( TorrentService.STOP, torrent ) );
					TorrentService.removeTorrent(context, position);
				}
			}.start();
		}
		else if ( which == 2 )
		{
			context.startActivity( new Intent(context, FileBrowserActivity.class) );
		}

		// Runs at once, before the threads above have sent anything.
		TorrentActivity.getAdapter().notifyDataSetChanged();
		dialog.dismiss();
	}

}
