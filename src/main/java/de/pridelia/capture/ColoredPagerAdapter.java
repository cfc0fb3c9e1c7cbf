package de.pridelia.capture;

import android.support.v4.view.PagerAdapter;

/**
 * The pager adapter that ColoredPagerTitleStrip requires: each page has a title colour.
 */
public abstract class ColoredPagerAdapter extends PagerAdapter {
    public abstract int getPageColor(int position);
}
