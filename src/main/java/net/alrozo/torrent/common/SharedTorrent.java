package net.alrozo.torrent.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

/**
 * ttorrent's shared torrent with the status text that the rows show. Its name is the path of the
 * .torrent file it was loaded from.
 */
public class SharedTorrent extends com.turn.ttorrent.client.SharedTorrent
{
	private final File torrentFile;
	volatile String status;

	public SharedTorrent(File torrentFile, File folder) throws IOException, NoSuchAlgorithmException
	{
		super(Files.readAllBytes(torrentFile.toPath()), folder);
		this.torrentFile = torrentFile;
	}

	@Override
	public String getName()
	{
		return torrentFile.getPath();
	}

	public String getStatus()
	{
		return status;
	}
}
