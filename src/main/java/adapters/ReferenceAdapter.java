/*
 * Shows command items, one row each with the code and the localized description. Rows first come
 * from the list passed to the constructor. setSortByNumbers replaces that list with the registry's
 * list sorted by code or by description, then calls notifyDataSetChanged so the view redraws.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.command.CommandRegistry;
import app.model.CommandItem;
import com.toro.lynxhandheld.R;

import java.util.List;

/**
 * Lists the commands with their codes and descriptions, in the registry's order.
 */
public class ReferenceAdapter extends BaseAdapter
{
    private final Context context;
    private final int layoutResourceId;
    /**
     * The field is not final because setSortByNumbers replaces it.
     */
    private List<CommandItem> items;

    public ReferenceAdapter(final Context context, final int layoutResourceId, final List<CommandItem> items)
    {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    public void setSortByNumbers(final boolean sortByNumbers)
    {
        // true takes the registry's list sorted by code and false its list sorted by description.
        // Either way the constructor's list is dropped.
        items = sortByNumbers ? CommandRegistry.getInstance().sortByCode() : CommandRegistry.getInstance().sortByDescription();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public CommandItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is only the position, not an id of the command.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when there is one. Otherwise it inflates a new row without
        // attaching it, since the list adds the row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        CommandItem command = getItem(position);
        ((TextView)row.findViewById(R.id.reference_code)).setText(command.code);
        ((TextView)row.findViewById(R.id.reference_description)).setText(command.getLocalizedDescription());
        return row;
    }
}
