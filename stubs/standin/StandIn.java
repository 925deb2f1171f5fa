/*
 * Binds the tracker, seeders and HTTP server to the loopback address on ports the system picks;
 * the tracker's port comes from a socket that is opened and closed at once, and close stops the
 * seeders, then the tracker, then the HTTP server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.turn.ttorrent.client.Client;
import com.turn.ttorrent.client.SharedTorrent;
import com.turn.ttorrent.common.Torrent;
import com.turn.ttorrent.tracker.TrackedTorrent;
import com.turn.ttorrent.tracker.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import org.json.JSONObject;

import net.alrozo.torrent.search.ISOHunt;

/**
 * Stand-in, on 127.0.0.1 only, for the isoHunt search server and for a torrent swarm, which can't
 * be had here. From a folder of files and sub-folders it makes a .torrent for each with ttorrent,
 * runs ttorrent's Tracker, seeds each with a ttorrent Client, and serves with the JDK's HttpServer
 * the search reply for the torrents whose names hold every word of the query, and the .torrent
 * files. Started, it points the app's search setting at itself.
 */
public class StandIn implements AutoCloseable
{
	public final File torrents;
	private final Tracker tracker;
	private final List<Client> seeders = new ArrayList<Client>();
	private final HttpServer http;

	public StandIn(File data) throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		int trackerPort;
		try ( ServerSocket socket = new ServerSocket(0, 1, loopback) )
		{
			trackerPort = socket.getLocalPort();
		}
		tracker = new Tracker(new InetSocketAddress(loopback, trackerPort));
		tracker.start();

		torrents = new File(data.getParentFile(), data.getName() + "-torrents");
		torrents.mkdirs();
		File[] entries = data.listFiles();
		Arrays.sort(entries);
		for ( File entry : entries )
		{
			File[] files = entry.listFiles();
			Torrent torrent;
			if ( files == null )
			{
				torrent = Torrent.create(entry, tracker.getAnnounceUrl().toURI(), "stand-in");
			}
			else
			{
				Arrays.sort(files);
				torrent = Torrent.create(entry, Arrays.asList(files), tracker.getAnnounceUrl().toURI(), "stand-in");
			}
			try ( OutputStream out = new FileOutputStream(new File(torrents, entry.getName() + ".torrent")) )
			{
				torrent.save(out);
			}
			tracker.announce(new TrackedTorrent(torrent));
			Client seeder = new Client(loopback, new SharedTorrent(torrent, data, true));
			seeder.share();
			seeders.add(seeder);
		}

		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/search", this::search);
		http.createContext("/torrents/", this::torrentFile);
		http.start();

		System.setProperty(ISOHunt.URL_PROPERTY, url("/search"));
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/** isoHunt's reply: {"items":{"list":[...]}}, without "items" when nothing matches. */
	private void search(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery().replaceAll(".*ihq=([^&]*).*", "$1");
		String[] words = URLDecoder.decode(query, "UTF-8").toLowerCase(Locale.ROOT).trim().split("\\s+");
		StringJoiner list = new StringJoiner(",");

		String[] names = torrents.list();
		Arrays.sort(names);
		for ( String name : names )
		{
			String title = name.substring(0, name.length() - ".torrent".length());
			boolean match = true;
			for ( String word : words )
			{
				match &= title.toLowerCase(Locale.ROOT).contains(word);
			}
			if ( match )
			{
				list.add("{\"title\":" + JSONObject.quote(title) + ",\"enclosure_url\":"
						+ JSONObject.quote(url("/torrents/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"))) + "}");
			}
		}

		String reply = list.length() == 0 ? "{\"total_results\":0}" : "{\"items\":{\"list\":[" + list + "]}}";
		send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	private void torrentFile(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		File file = new File(torrents, path.substring(path.lastIndexOf('/') + 1));
		if ( file.isFile() )
		{
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
		else
		{
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try ( OutputStream out = exchange.getResponseBody() )
		{
			out.write(body);
		}
	}

	@Override
	public void close()
	{
		for ( Client seeder : seeders )
		{
			seeder.stop();
		}
		tracker.stop();
		http.stop(0);
	}
}
