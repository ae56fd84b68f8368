package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import adapters.ReferenceAdapter;
import app.command.CommandRegistry;
import app.model.CommandItem;
import com.toro.lynxhandheld.R;

/**
 * Fragment for the command reference list
 */
public class ReferenceFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Handler for touch events in the reference list
     */
    public interface ReferenceListener
    {
        public void onReferenceSelected(final CommandItem command);
    }

    private AbsListView referenceList;
    private ReferenceAdapter referenceAdapter;

    // listener callback
    private ReferenceListener listener;
    /**
     * Stays null until the options menu is created; updateSortState checks for that.
     */
    MenuItem sortMenuItem;

    // true when the reference list is sorted by code numbers
    boolean sortByNumbers = false;

    /***
     * Handle a selected menu item
     * @param item selected menu item
     * @return true if the item was handled here, otherwise the result of the base class
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menu_sort:
                // Flips between code order and description order; the menu title and the adapter
                // are then updated together.
                sortByNumbers = !sortByNumbers;
                updateSortState();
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
     * Keeps the menu title and the adapter order in line with sortByNumbers. The menu item may not
     * exist yet, but the adapter must already be built, so this cannot run before onCreate.
     */
    public void updateSortState()
    {
        // make sure we have a menu object
        if(sortMenuItem != null)
        {
            // update the menu item text
            if(sortByNumbers)
                sortMenuItem.setTitle(R.string.references_sort_numbers);
            else
                sortMenuItem.setTitle(R.string.references_sort_letters);
        }

        // change the sort order in the adapter
        referenceAdapter.setSortByNumbers(sortByNumbers);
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
            listener = (ReferenceListener)activity;
        }
        catch(final ClassCastException e)
        {
            // Rethrown with the activity's name so a host without the interface fails at attach
            // time.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /***
     * Build the reference adapter and apply the current sort state
     * @param savedInstanceState Bundle saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView attaches it to the list, and starts in
        // description order.
        referenceAdapter = new ReferenceAdapter(this.getActivity(), R.layout.listview_item_row_reference, CommandRegistry.getInstance().sortByDescription());
        updateSortState();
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
        if(listener != null)
        {
            // The tapped position is resolved against a registry list sorted the same way as the
            // adapter; the two orders must stay identical or the wrong command is selected.
            if(sortByNumbers)
            {
                final CommandItem entry = CommandRegistry.getInstance().sortByCode().get(position);
                listener.onReferenceSelected(entry);
            }
            else
            {
                final CommandItem entry = CommandRegistry.getInstance().sortByDescription().get(position);
                listener.onReferenceSelected(entry);
            }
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
        // inflate the menu
        inflater.inflate(R.menu.menu_sort, menu);
        // cache the menu item object
        sortMenuItem = menu.findItem(R.id.menu_sort);
        // always show the menu item in the action bar
        sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Called again after the menu exists so its title matches a sort state chosen before the
        // menu was created.
        super.onCreateOptionsMenu(menu, inflater);

        // update the title depending on user's sorting preference
        updateSortState();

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
        View view = inflater.inflate(R.layout.fragment_main_reference, container, false);

        referenceList = (AbsListView)view.findViewById(R.id.listViewReference);
        referenceList.setAdapter(referenceAdapter);
        referenceList.setOnItemClickListener(this);
        return view;
    }

    /***
     * Unbind the ReferenceFragment interface
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it was attached to.
        listener = null;
    }

}
