package net.alrozo.jbittorrent;

import com.turn.ttorrent.bcodec.BEValue;
import com.turn.ttorrent.bcodec.InvalidBEncodingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The files of a .torrent, named as they lie under the download folder: "name" for a single file,
 * "name/dir/file" for each file of a folder.
 */
public class TorrentFile
{
	private final List<String> fileNames = new ArrayList<String>();

	TorrentFile(Map<String, BEValue> info) throws InvalidBEncodingException
	{
		String name = info.get("name").getString();

		if ( info.containsKey("files") )
		{
			for ( BEValue file : info.get("files").getList() )
			{
				StringBuilder path = new StringBuilder(name);

				for ( BEValue element : file.getMap().get("path").getList() )
				{
					path.append('/').append(element.getString());
				}

				fileNames.add(path.toString());
			}
		}
		else
		{
			fileNames.add(name);
		}
	}

	public List<String> getFileNames()
	{
		return fileNames;
	}
}
