/*
 * Runs a torrent search from the text in an EditText and shows the outcome in dialogs. A
 * positive-button click on the host dialog lands in onClick, which installs a Handler in the
 * static field, opens a progress dialog and starts an ISOHunt provider with the trimmed query and
 * that handler. The handler dismisses the progress dialog and branches on msg.what: a result list,
 * a multi-choice file picker that hands the chosen files to TorrentService, or an error dialog.
 * The handler, progress dialog and results dialog are static, so every instance of this class
 * shares them.
 */
package net.alrozo.torrent.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.alrozo.jbittorrent.TorrentFile;
import net.alrozo.jbittorrent.TorrentProcessor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.alrozo.torrent.R;
import net.alrozo.torrent.TopMusicService;
import net.alrozo.torrent.common.TorrentActivityPrev;
import net.alrozo.torrent.common.TorrentService;

public class TorrentSearchPrev implements DialogInterface.OnClickListener
{
  private final TorrentActivityPrev context;
  private final EditText input;
  private final int resultListLayout;
  /**
   * Static and shared by all instances; each valid search replaces it, so only the newest search's
   * handler is reachable through getHandler.
   */
  public static Handler handler;
  /**
   * Holds whichever dialog was built last, either a result list or an error dialog, since both
   * builders store into it.
   */
  public static AlertDialog resultsDialog;
  public static ProgressDialog progressDialog;
  private static final String TAG = TorrentSearchPrev.class.getCanonicalName();
  public static final String ERROR_MESSAGE = "Search failed or 0 results";
  /**
   * SUCCESS and ERROR are compared against msg.what in the handler; other codes it handles are
   * literal numbers in handleMessage.
   */
  public static final int ERROR = 10000;
  public static final int SUCCESS = 10001;

  public TorrentSearchPrev(TorrentActivityPrev context, int resultListLayout, EditText input)
  { Log.i("MIGUEL", "SEARCH 01");
    this.context = context;
    this.input = input;
    this.resultListLayout = resultListLayout;
  }

  /**
   * The static accessors are synchronized on the class object, so reads and writes of the shared
   * fields from different threads are serialized.
   */
  public static synchronized Handler getHandler()
  {
    return handler;
  }

  public static synchronized ProgressDialog getProgressDialog()
  { Log.i("MIGUEL", "SEARCH ProgressDialog");
    return progressDialog;
  }

  public static synchronized AlertDialog getResultsDialog()
  {
    return resultsDialog;
  }

  private static synchronized void setHandler(Handler theHandler)
  {
    handler = theHandler;
  }

  public static synchronized void setProgressDialog(ProgressDialog progressDialog)
  {
    TorrentSearchPrev.progressDialog = progressDialog;
  }

  public static synchronized void setResultsDialog(AlertDialog resultsDialog)
  {
    TorrentSearchPrev.resultsDialog = resultsDialog;
  }

  /**
   * Wraps each JSON object from the array in a list, binds it to SearchResultListAdapterPrev
   * inside the inflated layout, and shows it as the new results dialog.
   */
  public void buildSearchResultList(JSONArray searchResults)
  { Log.i("MIGUEL", "SEARCH buildSearchResultList");
    List<JSONObject> torrentList = new ArrayList<JSONObject>(20);

    for ( int i = 0; i < searchResults.length(); i++ )
    {
      try
      {
        // An element that is not a JSON object throws here; its stack trace is printed and it is
        // skipped, so the list can hold fewer entries than searchResults.length().
        torrentList.add( searchResults.getJSONObject(i) );
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    Log.i("MIGUEL", "SEARCH buildSearchResultList searchResults.length() " + searchResults.length());
    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    View view = inflater.inflate(resultListLayout, null);
    // The list view is looked up by an id taken from the adapter class, so resultListLayout must
    // contain a view with that id or the next call fails on null.
    ListView resultListView = (ListView)view.findViewById(SearchResultListAdapterPrev.searchResultsList);
    Log.i("MIGUEL", "context "+context);
    Log.i("MIGUEL", "resultListView "+resultListView);
    Log.i("MIGUEL", "torrentList "+torrentList);
    resultListView.setAdapter( new SearchResultListAdapterPrev( context,
    android.R.layout.simple_list_item_1, torrentList ) );
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Search Results");
    builder.setView(view);
    builder.setPositiveButton("Cancel", null);
    setResultsDialog(builder.create());
    getResultsDialog().show();
  }

  /**
   * The dialog is stored as the results dialog even when show fails below.
   */
  public void buildErrorDialog(String message)
  {
    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
    errorDialogBuilder.setTitle("Search Failed");
    errorDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
    errorDialogBuilder.setMessage(message);
    errorDialogBuilder.setPositiveButton("Ok", null);
    setResultsDialog( errorDialogBuilder.create() );
    // show throws BadTokenException when the activity's window is no longer valid; it is logged
    // instead of crashing the handler.
    try
    {
      getResultsDialog().show();
    }
    catch (WindowManager.BadTokenException bte)
    {
      Log.e(TAG, "Unable to create Search Error Dialog: " + bte.getMessage());
    }
  }

  public synchronized TorrentActivityPrev getContext()
  {
    return context;
  }

  public synchronized EditText getInput()
  {
    return input;
  }

  public synchronized int getResultListLayout()
  {
    return resultListLayout;
  }

  /**
   * Buttons other than BUTTON_POSITIVE are ignored.
   */
  public void onClick(DialogInterface dialog, int which)
  { Log.i("MIGUEL", "SEARCH onClick which "+which);
    if ( which == DialogInterface.BUTTON_POSITIVE )
    { Log.i("MIGUEL", "SEARCH onClick Possitive");
      // A query that is empty after trimming skips the search and shows the invalid-input dialog
      // instead.
      if ( input.getText().toString().trim().length() > 0 )
      { Log.i("MIGUEL", "SEARCH onClick Possitive length > 0");
	// The handler must exist before the provider is built, because the provider receives the
	// static handler field.
	setHandler(new Handler()
	{
	  public synchronized void handleMessage(Message msg)
	  {
	    // dismiss progress dialog
	    try
	    {
	      // The progress dialog is dismissed first on every message code, including codes no
	      // branch below handles.
	      progressDialog.dismiss();
	    }
	    catch (IllegalArgumentException iae)
	    {
	      Log.e(TAG, "Unable to dismiss dialog: " + iae.getMessage());
	    }

	    // if all good, build the search result list
	    if ( msg.what == SUCCESS )
	    {
	      JSONObject obj = (JSONObject)msg.obj;
	      try
	      {
		// Results are read from obj.items.list; a missing key raises JSONException, which is
		// reported as zero results.
		JSONArray array = obj.getJSONObject("items").getJSONArray("list");
		buildSearchResultList(array);
	      }
	      catch (JSONException e)
	      {
		buildErrorDialog("0 results returned");
		Log.e(TAG, "JSON error getting array");
	      }
	    }
	    else if(msg.what == 100001)
	    {
	       // Code 100001 carries a torrent file name in msg.obj that is parsed to fill a file
	       // picker.
	       AlertDialog.Builder pickerBuilder = new AlertDialog.Builder(context);
	      pickerBuilder.setCancelable(true);
	      final String torrentFileName = msg.obj.toString();
	      TorrentFile torrent = null;
	      TorrentProcessor torrentProcessor = new TorrentProcessor();
	      // A null parse result leaves torrent null, which falls through to the empty picker
	      // below.
	      Map<?, ?> torrentData = torrentProcessor.parseTorrent(torrentFileName);
	      if (torrentData != null)
	      {
	        torrent = torrentProcessor.getTorrentFile(torrentData);
	      }
	      else
	      {
	        Log.w(TAG, "Torrent data is null");  
	      }

	      final CharSequence[] items;
	      final boolean[] selectedItems;
	      // Every file starts checked; for a torrent with three files, items and selectedItems
	      // both get length 3 with all entries true.
	      if (torrent != null && torrent.getFileNames() != null)
	      {
	        items = new CharSequence[torrent.getFileNames().size()];
	        selectedItems = new boolean[torrent.getFileNames().size()];
	        for (int c = 0; c < items.length; c++)
	        {
	          items[c] = torrent.getFileNames().get(c);
	          selectedItems[c]=true;
	        }
	      }
	      else
	      {
	        // With no file names the picker shows no rows, and Ok then passes an empty list to
	        // addTorrent.
	        items = new CharSequence[0];
	        selectedItems = new boolean[0];
	      }
	      pickerBuilder.setIcon(android.R.drawable.ic_menu_add);
	      pickerBuilder.setTitle(context.getString(R.string.picker));
	      DialogInterface.OnMultiChoiceClickListener fileChoiceListener = new DialogInterface.OnMultiChoiceClickListener()
	      {
	        @Override
	        public void onClick(DialogInterface dialog, int which, boolean isChecked)
	        {
	          // Rejects the negative button constants and any index outside selectedItems, so only
	          // real rows update it; unchecking row 1 of three sets selectedItems[1] to false.
	          if(which!=AlertDialog.BUTTON_NEGATIVE && which != AlertDialog.BUTTON_NEUTRAL && which != AlertDialog.BUTTON_POSITIVE && which<selectedItems.length  && which>-1)
	            selectedItems[which]=isChecked;
	        }
	      };
	      pickerBuilder.setMultiChoiceItems(items, selectedItems,
	      fileChoiceListener);
	      pickerBuilder.setNegativeButton(context.getString(android.R.string.cancel), new
	      DialogInterface.OnClickListener()
	      {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	          dialog.dismiss();
	        }
	      });
	      pickerBuilder.setNeutralButton(context.getString(R.string.clearAll), new
	      DialogInterface.OnClickListener()
	      {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	          dialog.dismiss();
	        }
	      });
	      pickerBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface dialog, int which)
	        {
	          List<String> torrentFiles = new ArrayList<String>();
	          dialog.dismiss();
	          // Gathers the names still checked; in the three-file example with row 1 unchecked,
	          // this yields the names at indexes 0 and 2.
	          for (int c = 0; c < items.length; c++)
	          {
	            if (selectedItems[c])
	            {
	              torrentFiles.add(items[c].toString());
	            }
	          }
	          // Adds the torrent with only the selected files, then calls refreshito on the
	          // TopMusicService instance.
	          TorrentService.addTorrent(context, torrentFileName, torrentFiles,
	          null);
	          TopMusicService.getinstance().refreshito();
	        }
	      });
	      AlertDialog alert = pickerBuilder.create();
	      alert.show();
	    }
	    else if ( msg.what == ERROR )
	    {
	      buildErrorDialog(ERROR_MESSAGE);
	    }
	    else if(msg.what == 100000)
	    {
	      // Code 100000 reports a failed .torrent download.
	      buildErrorDialog("Download of .torrent failed, please try again");
	    }
	  }
	}
	);

	//display progress dialog
	setProgressDialog( ProgressDialog.show(context, "", context.getString(R.string.searching), true));
	// The progress dialog is stored before the provider starts, so it already exists when the
	// handler dismisses it; touching outside closes it without stopping the search.
	getProgressDialog().setCanceledOnTouchOutside(true);

	//run the search
	ISOHunt provider = new ISOHunt(input.getText().toString().trim(), handler);
	provider.start();
      }
      else //search input is blank/invalid
      {
	Log.i("MIGUEL", "SEARCH invalid");
	// Built and shown directly, without storing it in the shared results dialog field.
	AlertDialog.Builder invalidInputDialog = new AlertDialog.Builder(context);
	invalidInputDialog.setTitle("Invalid Search");
	invalidInputDialog.setMessage("Search text cannot be blank");
	invalidInputDialog.setIcon(android.R.drawable.ic_dialog_alert);
	invalidInputDialog.create().show();
      }
    }
  }
}
