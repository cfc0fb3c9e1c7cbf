/*
 * Reads the owner and url of one image entry from its map and binds them to a row: the url is
 * loaded into the row's ImageView as a URI and the given listener handles clicks on it.
 */
package de.pridelia.capture;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import de.pridelia.capture.adapter.MultiTypeAdapter;
import de.pridelia.capture.model.ListItem;

import java.util.Map;

/**
 * One child of the database's "images" node, shown as a row of layout_photo.
 */
public class PhotoAdapter extends ListItem {
    public final String key;
    public final String owner;
    final String url;
    final View.OnClickListener clickListener;

    public PhotoAdapter(String key, Map<String, Object> image, String uid, View.OnClickListener clickListener) {
        this.key = key;
        // A key missing from the map gives null here, and a value that is not a String makes the
        // cast throw ClassCastException.
        this.owner = (String) image.get("owner");
        this.url = (String) image.get("url");
        this.clickListener = clickListener;
    }

    @Override
    public void bindViewHolder(MultiTypeAdapter<?> adapter, Object holder, int position) {
        // The holder must be an ItemViewHolder whose view is an ImageView, or one of the casts
        // throws.
        ImageView photo = (ImageView) ((ItemViewHolder) holder).view;
        photo.setImageURI(Uri.parse(url));
        photo.setOnClickListener(clickListener);
    }
}
