/*
 * Tests ColoredPagerTitleStrip as a child of a ViewPager in a plain Robolectric activity, paged by
 * a three-page adapter whose titles and colours are fields a test can replace. The strip's
 * leftText, centerText and rightText views, along with its shown flag and hideCountdown, are read
 * directly. The tests cover neighbour titles and their colours, scrolling, data changes and
 * adapter swaps, hiding on a timer, rejection of a wrong parent, adapter or measure, and text
 * settings from attributes and setters.
 */
package de.pridelia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ColoredPagerTitleStripTest {
    /** The README's example adapter. */
    static class FruitAdapter extends ColoredPagerAdapter {
        /**
         * Not final, so a test can swap titles. colors stays three long, so a shorter titles array
         * still finds a colour for each page.
         */
        String[] titles = {"Apple", "Banana", "Cherry"};
        int[] colors = {Color.RED, Color.YELLOW, Color.MAGENTA};

        @Override public int getCount() { return titles.length; }
        @Override public CharSequence getPageTitle(int position) { return titles[position]; }
        @Override public int getPageColor(int position) { return colors[position]; }
        /**
         * Each page object is the page view itself, as returned by instantiateItem.
         */
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private Activity activity;
    private ViewPager pager;
    private ColoredPagerTitleStrip strip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The README's example, with the strip's height given. */
    private void show(ColoredPagerTitleStrip titleStrip, int height) {
        strip = titleStrip;
        pager = new ViewPager(activity);
        pager.setAdapter(new FruitAdapter());
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        // The caller gives either WRAP_CONTENT or a fixed pixel height; the attribute test needs
        // 200 to check vertical placement.
        params.height = height;
        params.gravity = Gravity.TOP;
        pager.addView(strip, params);
        activity.setContentView(pager);
        // Runs layout and any work posted while attaching, so that the titles are already set when
        // the test reads them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTitles(String left, String center, String right) {
        assertEquals(left, strip.leftText.getText().toString());
        assertEquals(center, strip.centerText.getText().toString());
        assertEquals(right, strip.rightText.getText().toString());
    }

    @Test
    public void showsNeighbourTitlesInTheirPageColours() {
        show(new ColoredPagerTitleStrip(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Page 0 has no page to its left, so the left title is empty.
        assertTitles("", "Apple", "Banana");
        assertEquals(Color.RED, strip.centerText.getCurrentTextColor());
        // This is Color.YELLOW, 0xFFFFFF00, with its alpha lowered to 0x99, which is 153 of 255: a
        // side title takes its page's colour at reduced opacity.
        assertEquals(0x99FFFF00, strip.rightText.getCurrentTextColor());
        pager.setCurrentItem(2, false);
        assertTitles("Banana", "Cherry", "");
        assertEquals(0x99FFFF00, strip.leftText.getCurrentTextColor());
        assertEquals(Color.MAGENTA, strip.centerText.getCurrentTextColor());
    }

    @Test
    public void followsScrollingDataChangesAndANewAdapter() {
        show(new ColoredPagerTitleStrip(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        pager.beginFakeDrag();
        // Drags left by 0.6 of the pager's width, more than half a page, so the titles centre on
        // page 1 before the drag ends.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        assertTitles("Apple", "Banana", "Cherry");
        pager.endFakeDrag();
        idle();

        FruitAdapter adapter = (FruitAdapter) pager.getAdapter();
        adapter.titles = new String[] {"Fig", "Grape", "Kiwi"};
        // The current page stays 1, and the change notification makes the strip read the new
        // titles at once.
        adapter.notifyDataSetChanged();
        assertTitles("Fig", "Grape", "Kiwi");

        FruitAdapter other = new FruitAdapter();
        other.titles = new String[] {"Lime", "Mango"};
        pager.setAdapter(other);
        // A new adapter starts at page 0. Its colours are still the default array, so the centre
        // title is red.
        assertTitles("", "Lime", "Mango");
        assertEquals(Color.RED, strip.centerText.getCurrentTextColor());

        // Attached before the pager has an adapter, it waits for the first one.
        strip = new ColoredPagerTitleStrip(activity);
        pager = new ViewPager(activity);
        pager.addView(strip, new ViewPager.LayoutParams());
        activity.setContentView(pager);
        pager.setAdapter(new FruitAdapter());
        assertTitles("", "Apple", "Banana");
    }

    @Test
    public void hidesAfterTheCountdownAndShowsOnAScrollStateChange() {
        show(new ColoredPagerTitleStrip(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        strip.hideAfterDelay();
        // After 300 ms the strip is still shown; after 500 ms in all it has hidden and set an
        // animation. So the delay is longer than 300 ms and at most 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(strip.shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(strip.shown);
        assertNotNull(strip.getAnimation());

        pager.beginFakeDrag();
        // Starting a drag changes the pager's scroll state, which shows the strip again and sets
        // hideCountdown to 400. It is hidden again 500 ms later.
        assertTrue(strip.shown);
        assertEquals(400, strip.hideCountdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(strip.shown);
    }

    @Test
    public void rejectsAWrongParentAdapterOrWidth() {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new ColoredPagerTitleStrip(activity));
        // Setting the content view attaches the frame, and the strip throws when it finds itself
        // outside a ViewPager.
        assertThrows(IllegalStateException.class, () -> activity.setContentView(frame));

        ViewPager plain = new ViewPager(activity);
        // A plain PagerAdapter gives no page colours, so a strip in this pager throws as well once
        // it is attached.
        plain.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 0; }
            @Override public boolean isViewFromObject(View view, Object object) { return false; }
        });
        plain.addView(new ColoredPagerTitleStrip(activity));
        assertThrows(IllegalStateException.class, () -> activity.setContentView(plain));

        ColoredPagerTitleStrip loose = new ColoredPagerTitleStrip(activity);
        // Measuring a strip that has no parent, with an AT_MOST width spec, also throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> loose.measure(
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST)));
    }

    @Test
    public void takesTextSettingsFromAttributesAndSetters() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@android:style/TextAppearance.Material.Button")
                .addAttribute(android.R.attr.textSize, "30px")
                .addAttribute(android.R.attr.gravity, "center_vertical")
                .build();
        show(new ColoredPagerTitleStrip(activity, attrs), 200);
        TextView center = strip.centerText;
        assertEquals(30f, center.getTextSize(), 0f);
        // TextAppearance.Material.Button sets all caps, so the transformation method upper-cases
        // titles.
        assertEquals("APPLE", center.getTransformationMethod().getTransformation("Apple", center).toString());
        // center_vertical puts the title in the middle of the 200-pixel strip: its top is (200
        // minus its height) / 2.
        assertEquals((200 - center.getHeight()) / 2, center.getTop());

        strip.setGravity(Gravity.BOTTOM);
        idle();
        assertEquals(200, center.getBottom());
        strip.setGravity(Gravity.TOP);
        idle();
        assertEquals(0, center.getTop());

        strip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        assertEquals(12f, center.getTextSize(), 0f);
        // Moves to page 1 so there is a left title whose gap to the centre title can be measured.
        pager.setCurrentItem(1, false);
        strip.setTextSpacing(500);
        idle();
        // The spacing of 500 pixels is the gap between the left title's right edge and the centre
        // title's left edge.
        assertEquals(center.getLeft() - 500, strip.leftText.getRight());
    }
}
