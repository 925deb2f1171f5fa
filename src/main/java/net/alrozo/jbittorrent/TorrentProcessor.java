package net.alrozo.jbittorrent;

import com.turn.ttorrent.bcodec.BDecoder;
import com.turn.ttorrent.bcodec.BEValue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads .torrent files with ttorrent's bencoding decoder.
 */
public class TorrentProcessor
{
	/**
	 * @param path the .torrent file
	 * @return the decoded .torrent, or null when it can't be read or decoded
	 */
	public Map<String, BEValue> parseTorrent(String path)
	{
		try ( InputStream in = new FileInputStream(path) )
		{
			return BDecoder.bdecode(in).getMap();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @param torrentData a map from parseTorrent()
	 * @return the torrent's files, or null when the map is not a .torrent
	 */
	public TorrentFile getTorrentFile(Map<?, ?> torrentData)
	{
		try
		{
			return new TorrentFile(((BEValue) torrentData.get("info")).getMap());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
