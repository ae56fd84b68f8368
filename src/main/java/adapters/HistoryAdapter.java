/*
 * Shows sent-command records newest first, though the list it reads is kept oldest first, by
 * mirroring each position. getCount, getItem and getView all read one shared list. updateItems
 * swaps that list and then calls notifyDataSetChanged so the view redraws.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.MessageRecord;
import com.toro.lynxhandheld.R;

import java.util.List;

/**
 * Lists sent commands newest first; the records are kept oldest first.
 */
public class HistoryAdapter extends BaseAdapter
{
    private final Context context;
    private final int layoutResourceId;
    /**
     * The field is not final because updateItems replaces it. The adapter keeps the caller's list
     * itself, so records added to that list show up after the next notify.
     */
    private List<MessageRecord> items;

    public HistoryAdapter(final Context context, final int layoutResourceId, final List<MessageRecord> items)
    {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    public void updateItems(final List<MessageRecord> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public MessageRecord getItem(int position)
    {
        // Mirrors the position so the last record shows first. With 3 records, position 0 reads
        // index 2 and position 2 reads index 0.
        return items.get(items.size() - 1 - position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the display position, so a record's id shifts each time a newer record is
        // added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when the list offers one. Passing false leaves attaching the new
        // row to the list itself.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        MessageRecord record = getItem(position);
        ((TextView)row.findViewById(R.id.history_code)).setText(record.id);
        ((TextView)row.findViewById(R.id.history_time)).setText(record.message);
        ((TextView)row.findViewById(R.id.history_status)).setText(record.status.name());
        return row;
    }
}
