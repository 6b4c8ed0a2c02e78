/*
 * Adapts a list for list views, showing String.valueOf of each item in the text1 view of an
 * inflated or recycled cell. The list given is held, not copied, so removeItem and pushItem change
 * the caller's list too; neither notifies the view, so callers call notifyDataSetChanged after
 * them.
 */
package au.com.dalvetra.android.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.dalvetra.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists items as text in cells of a layout, in its android.R.id.text1.
 */
public class ListViewItemAdapter<T> extends BaseAdapter {

	protected List<T> items;

	private int layoutId;

	public ListViewItemAdapter(List<T> items) {
		this(R.layout.simple_dropdown_item_1line, items);
	}

	public ListViewItemAdapter(int layoutId, List<T> items) {
		this.layoutId = layoutId;
		// A null list becomes an empty one, so getCount never meets null.
		this.items = (items == null) ? new ArrayList<T>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = (convertView != null) ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position)));
		return view;
	}

	/**
	 * Empties the adapter; the list it was given stays as it is.
	 */
	public void clear() {
		items = new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		items.remove(item);
	}

	/**
	 * Puts the item first, once.
	 */
	public void pushItem(T item) {
		items.remove(item);
		// Example: pushing c into [a, b, c] gives [c, a, b]; pushing d then gives [d, c, a, b].
		// remove drops only the first equal entry.
		items.add(0, item);
	}
}
