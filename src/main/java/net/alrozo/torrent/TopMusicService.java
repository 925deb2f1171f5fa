package net.alrozo.torrent;

import net.alrozo.torrent.common.TorrentService;

/**
 * Shared entry point that refreshes the main screen after a torrent is added.
 */
public class TopMusicService
{
	private static final TopMusicService instance = new TopMusicService();

	public static TopMusicService getinstance()
	{
		return instance;
	}

	public void refreshito()
	{
		TorrentService.refresh();
	}
}
