/*
 * Records in a static flag whether a charger is connected when power connect or disconnect
 * broadcasts arrive, then asks the torrent service to refresh. The flag's accessors lock on the
 * class, so other threads can read it.
 */
package net.alrozo.torrent.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver that tracks power connection state and notifies the torrent service.
 *
 */
public class PowerStateReceiver extends BroadcastReceiver
{
    public static final boolean POWER_CONNECTED    = true;
    public static final boolean POWER_DISCONNECTED = false;

	private static boolean pluggedIn = false;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Settings are loaded before the flag changes and before the refresh is sent.
        TorrentService.loadSettings(context);

        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
        {
        	setPluggedIn(POWER_CONNECTED);
        }
        else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
        {        	
        	setPluggedIn(POWER_DISCONNECTED);
        }

        // Sent for every broadcast, including actions other than the two handled, which leave the
        // flag unchanged.
        TorrentService.getHandler().sendMessage( TorrentService.getHandler().obtainMessage(
        		TorrentService.REFRESH) );
    }

	/**
	 * @return Power status
	 */
	public static synchronized boolean isPluggedIn()
	{
		return pluggedIn;
	}
	
	/**
	 * Set power status
	 * 
	 * @param power
	 */
	public static synchronized void setPluggedIn(boolean power)
	{
		pluggedIn = power;
	}
}
