package net.alrozo.torrent.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import net.alrozo.torrent.R;

/**
 * Adapter for torrent rows. The layout and view IDs are static, so setViews() must run before the
 * first row is built, and every instance shares them.
 */
public class DownloadListAdapter extends ArrayAdapter<Client>
{
    /**
     * Zero until setViews() assigns it.
     */
    private static int layout;
    /**
     * These texts are static so the static setStatusView() can reach them. Each new adapter
     * overwrites them with its own localized strings.
     */
    private static String completion100 = "Completed - 100%";
    private static String speedTxt = "Speed";
    private static String downloading = "downloading";

    private final transient List<Client> items;
    private static int    name;
    private static int    speed;
    private static int    status;
    private static int    error;
    private static int    progress;
    private final transient TorrentActivity context;

    /**
     * Sets the row layout and the view IDs used for each row.
     *
     * @param layoutID
     * @param nameView
     * @param speedView
     * @param statusView
     * @param errorView
     * @param progressView
     */
    public static void setViews(int layoutID, int nameView, int speedView, int statusView, int errorView, int progressView)
    {
        layout = layoutID;
        name = nameView;
        speed = speedView;
        status = statusView;
        error = errorView;
        progress = progressView;
    }

    /**
     * @param activity activity
     * @param resID resource ID of the row layout
     * @param items list of torrent clients
     */
    public DownloadListAdapter(TorrentActivity activity, int resID, List<Client> items)
    {
        super(activity, resID, items);
        this.items = items;
        context = activity;
        // The static labels are replaced here, so the adapter built most recently decides the text
        // that every row shows.
        completion100 = context.getString(R.string.completion100);
        downloading = context.getString(R.string.downloading);
        speedTxt = context.getString(R.string.speed);
    }

    @Override
	public View getView(int position, View row, ViewGroup rootView)
    {
        View view = row;

        if (view == null)
        {
        	// Assume there is not already a layout from last use
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params on the row's root element are not
            // applied.
            view = inflater.inflate(layout, null);
        }

        // A null entry leaves the row showing whatever the recycled view held before.
        if (items.size() > 0)
        {
            // Set name and click listener
            if ( items.get(position) != null )
            {
                TextView label = (TextView) view.findViewById(name);
                setNameView(view, label, items.get(position), position);

                // Set download stats
                TextView speedView = (TextView) view.findViewById(speed);
                setSpeedView(speedView, items.get(position));

                // Set status / completion
                TextView statusView = (TextView) view.findViewById(status);
                setStatusView(statusView, items.get(position));

                // Set error view
                TextView errorView = (TextView) view.findViewById(error);
                setErrorView(errorView, items.get(position));

                // Set progress bar
                ProgressBar progressView = (ProgressBar) view.findViewById(progress);
                setProgressView(progressView, items.get(position));
            }
        }

        return view;
    }

    /**
     * Sets the name and click listener
     *
     * @param rowLayout
     * @param label
     * @param item
     * @param itemNum
     */
    private void setNameView(View rowLayout, TextView label, Client item, int itemNum)
    {
        if (label != null)
        {
            // The listener is bound to the position, so a recycled view gets a fresh listener for
            // the row it now shows.
            rowLayout.setOnClickListener(new TorrentClickListener(context, itemNum));

            // Examples: "music/album.torrent" and "music/album" show "album", "album.torrent" shows
            // "album", and any other name is shown unchanged.
            if (item.getTorrent().getName().contains("/"))
            {
            	String name = item.getTorrent().getName().substring(item.getTorrent().getName().lastIndexOf('/') + 1);
            	label.setText(name.contains(".torrent") ? name.substring(0, name.indexOf(".torrent")) : name);
            }
            else if (item.getTorrent().getName().contains(".torrent"))
            {
            	label.setText(item.getTorrent().getName().substring(0, item.getTorrent().getName().indexOf(".torrent")));
            }
            else
            {
                label.setText(item.getTorrent().getName());
            }
        }
    }

    /**
     * Hides the error view
     *
     * @param error
     * @param item
     */
    private void setErrorView(TextView error, Client item)
    {
        // Always hidden. The item is not consulted.
        error.setVisibility(View.GONE);
    }

    /**
     * Sets the progress bar view
     *
     * @param progressBar
     * @param item
     */
    private void setProgressView(ProgressBar progressBar, Client item)
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
            // Completion is cut to an int, so 99.9 shows as 99.
            progressBar.setProgress( (int) item.getTorrent().getCompletion() );
        }
    }

    /*
     * Sets the download stats view
     * 
     * @param TextView
     * @param Client
     */
    public void setSpeedView(TextView statusView, Client item)
    {
        if (statusView != null)
        {
            statusView.setVisibility(View.VISIBLE);			
            // Rates are divided by 1024 and shown with one decimal, so a dl of 1536 shows "1.5
            // kBs". Peers read as connected over known, for example "3/10".
            statusView.setText(speedTxt + " - DL " + (new DecimalFormat("###0.0")).format((item.dl)/1024.0) + " kBs" +
            				   " - UL " + (new DecimalFormat("###0.0")).format((item.ul)/1024.0) + " kBs " + " Peers " +
             				   item.connected.size() + "/" + item.peers.size());
        }
    }

    /**
     * Sets either the status or the completion status
     *
     * @param statusView
     * @param item
     */
    public static void setStatusView(TextView statusView, Client item)
    {
        if (statusView != null)
        {
            // Only an exact 100.0 counts as complete. A value of 99.99 goes on to the status
            // branch.
            if ( item.getTorrent().getCompletion() == 100.0F )
            {
            	statusView.setVisibility(View.VISIBLE);
                statusView.setText(completion100);
            }
            else
            {
                statusView.setVisibility(View.VISIBLE);			
                
                // The percentage is shown only while the status matches the localized downloading
                // text, ignoring case. Any other status is shown as its own text.
                if ( item.getTorrent().getStatus().equalsIgnoreCase(downloading) )
                {
                    // Example: a completion of 42.5 shows "Completion - 42.50%".
                    statusView.setText("Completion - " + (new DecimalFormat("##0.00")).format(item.getTorrent().getCompletion()) + "%");
                }
                else
                {
                	statusView.setText( item.getTorrent().getStatus() );
                }
            }
        }
    }
}
