/*
 * Shows one folder at a time. show() replaces the shown folder, the entries array and the
 * adapter's rows together, so a tapped row's position indexes the same sorted entries its label
 * came from. Tapping a file does nothing. Only a tapped folder or onCreate changes the folder that
 * Select returns.
 */
package net.alrozo.torrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import net.alrozo.torrent.common.Settings;

/**
 * Lists a folder's entries, starting at the download path; a folder opens it. Started for a
 * result, its Select button returns the folder shown as the extra "path".
 */
public class FileBrowserActivity extends Activity
{
	/**
	 * The folder on screen, read by the Select button when it is pressed.
	 */
	private File folder;
	/**
	 * Starts empty rather than null and keeps the same order as the adapter's rows.
	 */
	private File[] entries = new File[0];
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.files);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if ( entries[position].isDirectory() )
				{
					show(entries[position]);
				}
			}
		});

		View select = findViewById(R.id.select);
		// Only non-null when the screen was started for a result; otherwise the button keeps the
		// visibility the layout gives it.
		if ( getCallingActivity() != null )
		{
			select.setVisibility(View.VISIBLE);
			select.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setResult(RESULT_OK, new Intent().putExtra("path", folder.getPath()));
					finish();
				}
			});
		}

		show(new File(Settings.getDownloadPath()));
	}

	private void show(File dir)
	{
		folder = dir;
		setTitle(dir.getPath());
		File[] files = dir.listFiles();
		// listFiles() gives null for a path that is not a readable folder, which then shows no
		// rows instead of throwing.
		entries = files == null ? new File[0] : files;
		// File sorts by path name, so on a case-sensitive system "Zed" comes before "apple".
		Arrays.sort(entries);

		adapter.clear();
		for ( File entry : entries )
		{
			// A trailing slash marks folders, e.g. "music/".
			adapter.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
		}
	}
}
