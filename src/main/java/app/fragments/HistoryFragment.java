package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import adapters.HistoryAdapter;
import network.CommandClient;
import app.model.MessageRecord;
import com.toro.lynxhandheld.R;
import com.toro.lynxhandheld.activities.MainActivity;

/**
 * Fragment for showing previously sent commands
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * The host activity must implement this; onAttach throws for any activity that does not.
     */
    public interface HistoryListener
    {
        public void onEntrySelected(final MessageRecord cmd);
    }

    private ListView historyList;
    private HistoryAdapter historyAdapter;
    private HistoryListener listener;

    private void confirmClearHistory()
    {
        // History is cleared only from the positive button; dismissing or cancelling leaves it
        // untouched.
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.history_clear_title)
            .setMessage(R.string.history_clear_message)
            .setPositiveButton(R.string.global_clear,
                               new DialogInterface.OnClickListener()
                               {
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                       // clear the history list
                                       CommandClient.getInstance().clearHistory();

                                       // The list is refreshed from MainActivity.history after the
                                       // client clears its history, so both must refer to the same
                                       // records for the list to empty.
                                       refreshHistory();
                                   }

                               })
            .setNegativeButton(android.R.string.cancel,
                               new DialogInterface.OnClickListener()
                               {
                                   // Cancel needs no action; the dialog closes by itself.
                                   public void onClick(DialogInterface dialog, int which)
                                   {

                                   }
                               })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /***
     * Handle a selected menu item
     * @param item selected menu item
     * @return true if the item was handled here, otherwise the result of the base class
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Only the clear item is consumed here; every other item goes to the base class.
        switch(item.getItemId())
        {
            case R.id.menu_clear:
                confirmClearHistory();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setHasOptionsMenu(true);
    }

    /**
     * Update the items in the history list view
     */
    public void refreshHistory()
    {
        // The adapter is given the shared static history list, not a copy made by this fragment.
        historyAdapter.updateItems(MainActivity.history);
    }

    /***
     * Bind Fragment interface
     * @param activity Activity to attach this Fragment to
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (HistoryListener)activity;
        }
        catch(final ClassCastException e)
        {
            // Rethrown with the activity's name so a host without the interface fails when
            // attached rather than on the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /***
     * Method when the item is clicked
     * @param parent Parent Adapter View
     * @param view View that was clicked
     * @param position Position in the listview entry
     * @param id ID in the list view entry
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The listener is null after detach, so clicks arriving then are dropped.
        if(listener != null)
        {
            // The list shows newest first, so the position counts back from the end: with 5
            // records, position 0 maps to index 4 and position 4 to index 0.
            final MessageRecord entry = MainActivity.history.get(MainActivity.history.size() - 1 - position);
            listener.onEntrySelected(entry);
        }
    }

    /***
     * Set the actions to the menu overflow
     * @param menu Menu to Inflate
     * @param inflater Mean Inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_clear, menu);
        MenuItem clearMenuItem = menu.findItem(R.id.menu_clear);
        clearMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /***
     * Method to inflate layout xml
     * @param inflater LayoutInflater to inflate with
     * @param container ViewGroup from which to inflate from
     * @param savedInstanceState Bundle instance state to use (unused)
     * @return View provided layout Views
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main_cmd_history, container, false);

        historyList = (ListView)view.findViewById(R.id.listViewCmdHistory);
        historyAdapter = new HistoryAdapter(this.getActivity(), R.layout.listview_item_row_history, MainActivity.history);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        return view;
    }

    /***
     * Unbind the HistoryFragment interface
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it was attached to.
        listener = null;
    }

}
