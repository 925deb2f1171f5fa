package net.alrozo.torrent.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Fired by the daily start and end alarms that Settings sets. Inside the time frame it resumes the
 * stopped torrents when that is set; outside it, it stops the running ones when torrents may run
 * only in the time frame.
 */
public class TimeframeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		TorrentService.loadSettings(context);

		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = Settings.getStartHour() * 60 + Settings.getStartMinute();
		int end = Settings.getEndHour() * 60 + Settings.getEndMinute();
		// A frame whose end is before its start runs past midnight.
		boolean inside = start <= end ? minute >= start && minute < end : minute >= start || minute < end;

		for ( Client client : TorrentService.getTorrents() )
		{
			boolean stopped = Client.STOPPED.equals(client.getTorrent().getStatus());

			if ( inside && stopped && Settings.isTimeframeResume() )
			{
				TorrentService.getHandler().sendMessage(TorrentService.getHandler().obtainMessage(TorrentService.START, client));
			}
			else if ( !inside && !stopped && Settings.isTimeframeOnly() )
			{
				TorrentService.getHandler().sendMessage(TorrentService.getHandler().obtainMessage(TorrentService.STOP, client));
			}
		}

		TorrentService.refresh();
	}
}
