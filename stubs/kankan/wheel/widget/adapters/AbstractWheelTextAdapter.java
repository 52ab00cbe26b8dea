package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-wheel widget's text adapter (not served by any package): each item is
 * the given layout with getItemText(index) in its text view.
 */
public abstract class AbstractWheelTextAdapter {
    private final LayoutInflater inflater;
    private final int itemResourceId;
    private final int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        inflater = LayoutInflater.from(context);
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(itemResourceId, parent, false);
        TextView text = (TextView) convertView.findViewById(itemTextResourceId);
        text.setText(getItemText(index));
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    /**
     * Redraws the wheels that show this adapter.
     */
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
