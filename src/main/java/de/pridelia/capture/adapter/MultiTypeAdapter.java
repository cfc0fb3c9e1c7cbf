/*
 * Lets each list item pick its own layout, view holder, binding and filter match, so items of
 * different classes can share one list. View type ids are handed out per item class, and
 * getCommonView in the base class uses them to decide when a recycled row must be inflated again.
 */
package de.pridelia.capture.adapter;

import android.content.Context;
import android.view.View;

import de.pridelia.capture.model.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiTypeAdapter<T extends ListItem> extends TypedArrayAdapter<T> {
	Map<Class<?>, Integer> typeIds = new HashMap<Class<?>, Integer>();

	public MultiTypeAdapter(Context context, ArrayList<T> objects, boolean cloneOnFilter) {
		super(context, objects, cloneOnFilter);
	}

	@Override
	protected int getLayoutId(int position) {
		return getItem(position).getLayoutId(position);
	}

	// one view type id per item class, assigned on first sight
	@Override
	protected int getItemType(T item) {
		if (typeIds.containsKey(item.getClass())) {
			return typeIds.get(item.getClass());
		} else {
			// The new id is the map size before insertion, so the first class seen gets 0 and the
			// second gets 1.
			typeIds.put(item.getClass(), typeIds.size());
			return typeIds.size() - 1;
		}
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		holder.type = getItemViewType(position);
		// The item's own holder goes in data, and type is recorded so needsRebind can spot a
		// recycled row from another item class.
		holder.data = getItem(position).createViewHolder(convertView, position);
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holderWrapper, int position) {
		getItem(position).bindViewHolder(this, holderWrapper.data, position);
	}

	@Override
	public boolean matches(CharSequence constraint, T item) {
		return item.matches(constraint);
	}
}
