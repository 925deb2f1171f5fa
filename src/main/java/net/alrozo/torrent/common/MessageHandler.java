/*
 * Handler that, on each message, redraws the activity's torrent list if an adapter exists, shows
 * the message object as a long toast for TorrentService.FAILURE and one other code, then refreshes
 * the memory and SD card text views through TorrentActivity.updateMemory.
 */
package net.alrozo.torrent.common;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

public class MessageHandler extends Handler
{
	private final TorrentActivity context;
	private final int memoryViewId;
	private final int sdCardViewId;

	public MessageHandler(final TorrentActivity context, int memoryViewId, int sdCardViewId)
	{
		this.context = context;
		this.memoryViewId = memoryViewId;
		this.sdCardViewId = sdCardViewId;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public synchronized void handleMessage(Message msg)
	{
		//refresh list
		if (TorrentActivity.getAdapter() != null )
		{
			TorrentActivity.getAdapter().notifyDataSetChanged();
		}

		//Display message text via a toast
		if ( msg.what == TorrentService.FAILURE ||  msg.what == 100000 )
		{
			// msg.obj must be non-null for these codes, since its toString text becomes the toast.
			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
		}

		TorrentActivity.updateMemory(context, (TextView) context.findViewById(memoryViewId),
									 (TextView) context.findViewById(sdCardViewId), null);
	}
}
