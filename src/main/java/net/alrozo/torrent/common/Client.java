package net.alrozo.torrent.common;

import android.content.Context;

import com.turn.ttorrent.client.peer.SharingPeer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alrozo.torrent.R;

/**
 * A ttorrent client over one .torrent file, with the rates, peers and status that the rows show.
 */
public class Client extends com.turn.ttorrent.client.Client
{
	/** System property with the address that clients bind and announce; the host's own when unset. */
	public static final String ADDRESS_PROPERTY = "net.alrozo.torrent.address";
	public static final String STOPPED = "Stopped";

	/** Download and upload rates in bytes a second, updated while the client runs. */
	public volatile double dl;
	public volatile double ul;
	public volatile Set<SharingPeer> connected = Collections.emptySet();
	public volatile Set<SharingPeer> peers = Collections.emptySet();

	final File torrentFile;
	final File folder;
	final List<String> keptFiles;
	private final String downloadingText;
	private volatile boolean stopped = false;

	/**
	 * @param context
	 * @param torrentFile the .torrent file
	 * @param folder the folder the data goes into
	 * @param keptFiles the torrent's files that stay once it has completed; the others are deleted
	 */
	public Client(Context context, File torrentFile, File folder, List<String> keptFiles)
			throws IOException, NoSuchAlgorithmException
	{
		super(bindAddress(), new SharedTorrent(torrentFile, folder));
		this.torrentFile = torrentFile;
		this.folder = folder;
		this.keptFiles = keptFiles;
		downloadingText = context.getString(R.string.downloading);
		stateChanged(getState());
		addObserver((observable, state) -> stateChanged((ClientState) state));
	}

	private static InetAddress bindAddress() throws IOException
	{
		String address = System.getProperty(ADDRESS_PROPERTY);
		return address == null ? InetAddress.getLocalHost() : InetAddress.getByName(address);
	}

	@Override
	public SharedTorrent getTorrent()
	{
		return (SharedTorrent) super.getTorrent();
	}

	private void stateChanged(ClientState state)
	{
		if ( !stopped )
		{
			getTorrent().status = state == ClientState.SHARING ? downloadingText
					: state.name().charAt(0) + state.name().substring(1).toLowerCase();
		}

		if ( state == ClientState.SEEDING )
		{
			// ttorrent fetches whole pieces, so the files left unchecked go once all is there.
			for ( String name : getTorrent().getFilenames() )
			{
				if ( !keptFiles.contains(name) )
				{
					new File(folder, name).delete();
				}
			}
		}

		TorrentService.refresh();
	}

	@Override
	public void stop(boolean wait)
	{
		stopped = true;
		getTorrent().status = STOPPED;
		super.stop(wait);
	}

	/** Runs every few seconds while the client shares: takes the peers and rates from ttorrent. */
	@Override
	public synchronized void info()
	{
		super.info();

		Set<SharingPeer> known = getPeers();
		Set<SharingPeer> bound = new HashSet<SharingPeer>();
		double down = 0;
		double up = 0;

		for ( SharingPeer peer : known )
		{
			if ( peer.isConnected() )
			{
				bound.add(peer);
				down += peer.getDLRate().get();
				up += peer.getULRate().get();
			}
		}

		dl = down;
		ul = up;
		connected = bound;
		peers = known;
		TorrentService.refresh();
	}
}
