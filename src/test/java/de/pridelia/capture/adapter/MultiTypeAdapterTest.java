/*
 * Tests MultiTypeAdapter, which lets each ListItem row choose its layout, view holder and binding.
 * Word overrides all three, and a plain ListItem uses the defaults, which the test shows give an
 * ImageView. The first test checks view types and when a convertView is reused. The second filters
 * three words and waits on the main looper, because an Android Filter works on a worker thread and
 * reports back on the thread that started it.
 */
package de.pridelia.capture.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.pridelia.capture.model.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {
    /** A text row with its own layout, holder and binding. */
    static class Word extends ListItem {
        final String text;

        Word(String text) {
            this.text = text;
        }

        @Override
        public int getLayoutId(int position) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public Object createViewHolder(View view, int position) {
            // The holder is the TextView itself, so binding needs no lookup.
            return view.findViewById(android.R.id.text1);
        }

        /**
         * The position is part of the text so the test can tell which position a reused view was
         * last bound for.
         */
        @Override
        public void bindViewHolder(MultiTypeAdapter<?> adapter, Object holder, int position) {
            ((TextView) holder).setText(text + " at " + position);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void usesEachItemsLayoutAndReusesViewsOfTheSameTypeAndMode() {
        ListItem photo = new ListItem();
        MultiTypeAdapter<ListItem> adapter = new MultiTypeAdapter<>(context,
                new ArrayList<>(Arrays.asList(new Word("a"), photo, new Word("b"))), false);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        // Both Words get the same view type and the plain ListItem a different one, which decides
        // whether a convertView may be reused.
        assertEquals(0, adapter.getItemViewType(2));

        View word = adapter.getView(0, null, parent);
        assertEquals("a at 0", ((TextView) word.findViewById(android.R.id.text1)).getText().toString());
        // The convertView is a Word row, not a view of the photo's type, so a new view is made.
        View photoRow = adapter.getView(1, word, parent);
        assertNotSame(word, photoRow);
        assertTrue(photoRow instanceof ImageView);
        // Row 2 has the same type as row 0, so the same view comes back, bound again with row 2's
        // text.
        assertSame(word, adapter.getView(2, word, parent));
        assertEquals("b at 2", ((TextView) word.findViewById(android.R.id.text1)).getText().toString());
        // The drop-down is a different mode, so a view made by getView is not reused there even
        // for the same type.
        assertNotSame(word, adapter.getDropDownView(2, word, parent));
    }

    @Test
    public void filtersCaseSensitivelyOnlyWithCloneOnFilter() {
        MultiTypeAdapter<Word> cloning = adapter(true);
        filter(cloning, "apple");
        // With cloneOnFilter, the search for apple keeps only "apple pie"; "Apple" does not match
        // because of its capital letter.
        assertEquals(1, cloning.getCount());
        assertEquals("apple pie", cloning.getItem(0).text);
        // An empty filter brings back all three items.
        filter(cloning, "");
        assertEquals(3, cloning.getCount());

        MultiTypeAdapter<Word> plain = adapter(false);
        filter(plain, "apple");
        // Without cloneOnFilter, the same filter keeps two of the three words.
        assertEquals(2, plain.getCount());
    }

    private MultiTypeAdapter<Word> adapter(boolean cloneOnFilter) {
        return new MultiTypeAdapter<>(context, new ArrayList<>(Arrays.asList(
                new Word("Apple"), new Word("apple pie"), new Word("Banana"))), cloneOnFilter);
    }

    private static void filter(MultiTypeAdapter<Word> adapter, String text) {
        final boolean[] done = {false};
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Idles the main looper until the listener has run, for at most 5 seconds, so that a
        // filter that never finishes fails the assertion and the test does not hang.
        for (long end = System.currentTimeMillis() + 5000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("filter finished", done[0]);
    }
}
