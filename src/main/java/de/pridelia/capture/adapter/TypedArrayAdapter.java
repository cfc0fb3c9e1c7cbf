/*
 * Array adapter base that reuses row views through a ViewHolder stored as the view tag. getView
 * and getDropDownView both go through getCommonView, which inflates and creates a holder only when
 * there is no view or the tagged holder's type or drop-down mode differs, then binds through the
 * subclass hooks. Each position can be animated once until resetAnimations clears the record. When
 * cloneOnFilter is set, filtering runs against a private copy of the starting list and refills the
 * adapter from it.
 */
package de.pridelia.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TypedArrayAdapter<T> extends ArrayAdapter<T> {

	private List<T> originalItems;
	private boolean cloneOnFilter;
	private Filter filter;
	private boolean animationEnabled = false;
	private int animationResId = 0;
	protected final Context context;
	FilterCountListener listener = null;
	private Map<Integer, Boolean> animatedPositions;

	public TypedArrayAdapter(Context context, List<T> objects, boolean cloneOnFilter) {
		super(context, 0, objects);
		this.cloneOnFilter = cloneOnFilter;
		if (cloneOnFilter) {
			// objects must be an ArrayList here. publishResults clears and refills the adapter's
			// list, so this copy is what keeps the full set for later filter passes.
			this.originalItems = (List<T>) ((ArrayList<T>) objects).clone();
		}
		this.context = context;
		// getCommonView reads this map without a null check, so it must exist before the first row
		// is built.
		resetAnimations();
	}
	
	protected abstract int getLayoutId(int position);
	
	protected int getItemType(T item) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when filtering moves it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCommonView(position, convertView, parent, false);
	}

	public View getCommonView(final int position, View convertView, ViewGroup parent, boolean dropDown) {
		ViewHolder holder;
		// A recycled view is reused only if its holder has the same view type and drop-down flag.
		// For example, a view tagged with type 0 offered for a type 1 position is inflated again.
		if (convertView == null || ((ViewHolder) convertView.getTag()).needsRebind(getItemViewType(position), dropDown)) {
			convertView = inflateView(convertView, position, parent, dropDown);
			if (dropDown) {
				holder = createDropDownViewHolder(convertView, position);
			} else {
				holder = createViewHolder(convertView, position);
			}
			holder.dropDown = dropDown;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position animates only once while enabled. After resetAnimations it animates again on
		// its next display. The duration is always forced to 500 ms.
		if ((animatedPositions.get(position) == null || !animatedPositions.get(position)) && animationEnabled) {
			Animation animation = AnimationUtils.loadAnimation(context, animationResId);
			animation.setDuration(500);
			convertView.startAnimation(animation);
			animatedPositions.put(position, true);
		}

		if (dropDown) {
			bindDropDownViewHolder(holder, position);
		} else {
			bindViewHolder(holder, position);
		}
		return convertView;
	}

	protected View inflateView(View convertView, int position, ViewGroup parent, boolean dropDown) {
		// Passing parent with attachToRoot false gives the row the parent's layout params without
		// adding it to the parent.
		return LayoutInflater.from(parent.getContext()).inflate(dropDown ? getDropDownLayoutId(position) : getLayoutId(position), parent, false);
	}

	protected abstract ViewHolder createViewHolder(View convertView, int position);

	public void resetAnimations() {
		animatedPositions = new HashMap<Integer, Boolean>();
	}

	protected abstract void bindViewHolder(ViewHolder holderWrapper, int position);

	public boolean matches(CharSequence constraint, T item) {
		// Default rule: case-insensitive substring match against the item's toString.
		return item.toString().toLowerCase().contains(constraint.toString().toLowerCase());
	}

	protected int getDropDownLayoutId(int position) {
		return getLayoutId(position);
	}

	protected ViewHolder createDropDownViewHolder(View convertView, int position) {
		return createViewHolder(convertView, position);
	}

	protected void bindDropDownViewHolder(ViewHolder holderWrapper, int position) {
		bindViewHolder(holderWrapper, position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCommonView(position, convertView, parent, true);
	}

	@Override
	public Filter getFilter() {
		if (!cloneOnFilter) {
			// This built-in filter does not call matches.
			return super.getFilter();
		}
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A non-empty constraint keeps the matching originals. An empty one returns a copy of
			// all of them. The listener gets the count in both cases, on the filter's worker
			// thread.
			if (constraint.length() > 0) {
				ArrayList<T> filterList = new ArrayList<T>();
				for (int i = 0; i < originalItems.size(); i++) {
					T item = originalItems.get(i);
					if (matches(constraint, item)) {
						filterList.add(item);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
				if (listener != null) {
					listener.onCountChanged(results.count);
				}
			} else {
				synchronized (this) {
					results.values = ((ArrayList<T>) originalItems).clone();
					results.count = originalItems.size();
					if (listener != null) {
						listener.onCountChanged(results.count);
					}
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults result) {
			// Runs on the UI thread. It empties the adapter, then adds the filtered items in
			// order.
			ArrayList<T> items = (ArrayList<T>) result.values;
			clear();

			int count = items.size();
			for (int i = 0; i < count; i++) {
				add(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public interface FilterCountListener {
		public void onCountChanged(int count);
	}

	/**
	 * Stores the view type and drop-down mode a row was built for, which needsRebind compares.
	 * data holds whatever holder the subclass created.
	 */
	public static class ViewHolder {
		public int type = 0;
		public Object data;
		private boolean dropDown = false;

		public boolean needsRebind(int type, boolean dropDown) {
			return this.type != type || this.dropDown != dropDown;
		}
	}
}
