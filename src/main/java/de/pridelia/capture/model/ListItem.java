/*
 * Default item for MultiTypeAdapter. Every position uses layout_photo, the holder only keeps the
 * row view, binding does nothing, and filtering is a case-sensitive substring test on toString.
 */
package de.pridelia.capture.model;

import android.view.View;

import de.pridelia.capture.R;
import de.pridelia.capture.adapter.MultiTypeAdapter;

import java.io.Serializable;

public class ListItem implements Serializable {
	public int getLayoutId(int position) {
		return R.layout.layout_photo;
	}

	public Object createViewHolder(View view, int position) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.view = view;
		return holder;
	}

	public void bindViewHolder(MultiTypeAdapter<?> adapter, Object holder, int position) {
		// The cast needs a holder made by createViewHolder above.
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
	}

	public boolean matches(CharSequence constraint) {
		return this.toString().contains(constraint);
	}

	public static class ItemViewHolder {
		public View view;

	}
}
