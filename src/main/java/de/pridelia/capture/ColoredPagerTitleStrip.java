/*
 * Decorates a ViewPager with the titles of the previous, current and next pages, each in a
 * single-line text view coloured by that page's colour from a ColoredPagerAdapter. The titles
 * slide as the pager scrolls. The strip must be a direct child of a ViewPager whose adapter is a
 * ColoredPagerAdapter. On attach it registers one PageListener for scroll, selection, adapter-swap
 * and data-change events. updateText fills in texts and colours and re-measures the children, and
 * layoutTitles places them for a page offset. Changes in scroll state reveal the strip and restart
 * a countdown, and when the countdown ends the strip slides up out of view.
 */
package de.pridelia.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A non-interactive indicator of the current, next,
 * and previous pages of a ViewPager.
 */
@ViewPager.DecorView
public class ColoredPagerTitleStrip extends ViewGroup {
    /**
     * The constructor reads these by index: 0 for the appearance, 1 for the size and 3 for the
     * gravity.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[] {
            android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.gravity
    };

    private static final int[] ALL_CAPS_ATTRS = new int[] {
            android.R.attr.textAllCaps
    };

    ViewPager viewPager;
    TextView leftText;
    TextView centerText;
    TextView rightText;

    /**
     * Alpha from 0 to 255 given to the side titles' colours.
     */
    private int nonPrimaryAlpha;

    /**
     * Horizontal gap between the centre title and each side title; 16 dp by default.
     */
    private int textSpacing;

    private int gravity;

    /**
     * -1 means nothing has been laid out yet. It differs from any page, so the next layoutTitles
     * refreshes the text; onLayout and onPageSelected treat a negative offset as 0.
     */
    private int currentPosition = -1;
    float currentOffset = -1;

    private final PageListener pageListener = new PageListener();

    /**
     * While updateText runs, requestLayout is ignored, because updateText measures and lays out
     * the children itself.
     */
    private boolean updatingText;
    /**
     * While this is set, updateText skips its own call to layoutTitles.
     */
    private boolean inLayoutPass;

    /**
     * Held weakly so onAttachedToWindow can pass the adapter that was registered before as the old
     * one.
     */
    private WeakReference<ColoredPagerAdapter> adapterRef;

    /**
     * Ticks left before the strip hides; each tick is one 1 ms repost, so 400 hides it after at
     * least about 400 ms.
     */
    int hideCountdown=400;
    boolean shown = true;

    public ColoredPagerTitleStrip(Context context) {
        this(context, null);
    }

    public ColoredPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        addView(leftText = new TextView(context));
        addView(centerText = new TextView(context));
        addView(rightText = new TextView(context));

        final TypedArray ta = context.obtainStyledAttributes(attrs, TEXT_APPEARANCE_ATTRS);
        final int textAppearance = ta.getResourceId(0, 0);
        if (textAppearance != 0) {
            leftText.setTextAppearance(context, textAppearance);
            centerText.setTextAppearance(context, textAppearance);
            rightText.setTextAppearance(context, textAppearance);
        }
        // A size of 0 means the attribute is absent, so the text keeps its appearance size.
        final int textSize = ta.getDimensionPixelSize(1, 0);
        if (textSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        leftText.setTypeface(null, Typeface.BOLD);
        centerText.setTypeface(null, Typeface.BOLD);
        rightText.setTypeface(null, Typeface.BOLD);

        // Falls back to BOTTOM when no gravity attribute is given.
        gravity = ta.getInteger(3, Gravity.BOTTOM);

        ta.recycle();
        setNonPrimaryAlpha(0.6f);
        leftText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        rightText.setEllipsize(TextUtils.TruncateAt.END);
        boolean allCaps = false;
        // textAllCaps is read from the text appearance style, not from the view's own attributes.
        if (textAppearance != 0) {
            TypedArray taa = context.obtainStyledAttributes(textAppearance, ALL_CAPS_ATTRS);
            allCaps = taa.getBoolean(0, false);
            taa.recycle();
        }
        if (allCaps) {
            setSingleLineAllCaps(leftText);
            setSingleLineAllCaps(centerText);
            setSingleLineAllCaps(rightText);
        } else {
            leftText.setSingleLine();
            centerText.setSingleLine();
            rightText.setSingleLine();
        }
        final float density = context.getResources().getDisplayMetrics().density;
        // For example, a density of 2.0 gives a 32 px gap.
        textSpacing = (int) (16 * density);
    }

    /**
     * Set all caps transform in an API version safe way.
     */
    private static void setSingleLineAllCaps(TextView text) {
        allCapsHelper.apply(text);
    }

    /**
     * Chosen once, when the class loads, from the device SDK level.
     */
    private static AllCapsHelper allCapsHelper;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            allCapsHelper = new ModernAllCapsHelper();
        } else {
            allCapsHelper = new LegacyAllCapsHelper();
        }
    }

    interface AllCapsHelper {
        void apply(TextView text);
    }

    static class ModernAllCapsHelper implements AllCapsHelper {
        @Override
        public void apply(TextView text) {
            ColoredPagerTitleStrip.applyAllCaps(text);
        }
    }

    static class LegacyAllCapsHelper implements AllCapsHelper {
        @Override
        public void apply(TextView text) {
            // Below Ice Cream Sandwich the text is only made single-line and is not uppercased.
            text.setSingleLine();
        }
    }

    /**
     * Apply a transformation method that causes the text to show up in all capital letters
     * on a single line.
     */
    public static void applyAllCaps(TextView textView) {
        textView.setTransformationMethod(new AllCapsTransformation(textView.getContext()));
    }

    private static class AllCapsTransformation extends SingleLineTransformationMethod {
        private Locale locale;

        public AllCapsTransformation(Context context) {
            locale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            CharSequence transformed = super.getTransformation(source, view);
            // Uppercases with the configuration locale captured when the transformation was built.
            return transformed != null ? transformed.toString().toUpperCase(locale) : null;
        }
    }

    /**
     * Counts hideCountdown down by one per run and reposts itself 1 ms later. At zero it slides
     * the strip 400 px up over 200 ms and keeps it there with fillAfter. Since the counter is a
     * field, resetting it to 400 while the chain runs postpones the hide.
     */
    public void hideAfterDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCountdown--;
                if (hideCountdown == 0) {
                    clearAnimation();
                    TranslateAnimation animation = new TranslateAnimation(0,0,0,-400);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new FastOutSlowInInterpolator());
                    startAnimation(animation);
                    shown = false;
                }
                else postDelayed(this, 1);
            }
        }, 1);
    }

    /**
     * Set the size of the text in this PagerTitleStrip.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setTextSize(int unit, float size) {
        leftText.setTextSize(unit, size);
        centerText.setTextSize(unit, size);
        rightText.setTextSize(unit, size);
    }

    /**
     * When the page changed, the text is refreshed first. When the page is the same, the offset is
     * unchanged and force is false, the call returns without moving anything.
     */
    void layoutTitles(int curPage, float pageOffset,
                      boolean force) {
        boolean doCurrent = force || pageOffset != currentOffset;
        if (curPage != currentPosition) {
            updateText(curPage, (ColoredPagerAdapter)viewPager.getAdapter());
        } else if (!doCurrent) {
            return;
        }

        inLayoutPass = true;
        final int leftWidth = leftText.getMeasuredWidth();
        final int centerWidth = centerText.getMeasuredWidth();
        final int rightWidth = rightText.getMeasuredWidth();
        final int centerWidthHalf = centerWidth / 2;

        final int stripWidth = getWidth();
        final int stripHeight = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int textPaddingRight = paddingRight + centerWidthHalf;
        final int contentWidth = stripWidth - textPaddingRight - (paddingLeft + centerWidthHalf);
        // Maps the scroll offset to the centre title's place in [0, 1]: 0 gives 0.5 (centred) and
        // 0.3 gives 0.8 (moving left). 0.7 gives 1.2, which wraps to 0.2, because onPageScrolled
        // has already advanced the page, so the next title comes in from the right.
        float offset = (pageOffset + 0.5f);
        if (offset > 1.f) {
            offset--;
        }

        // Example: with width 1000, no padding and a centre width of 200, textPaddingRight is 100
        // and contentWidth is 800. An offset of 0.5 gives 1000-100-400-100 = 400, so the title
        // spans 400 to 600; an offset of 0.8 gives 160.
        final int centerLeft = stripWidth - textPaddingRight -
                (int) (contentWidth * offset) - centerWidthHalf;
        final int centerRight = centerLeft + centerWidth;

        final int leftBaseline = leftText.getBaseline();
        final int centerBaseline = centerText.getBaseline();
        final int rightBaseline = rightText.getBaseline();
        final int maxBaseline = Math.max(Math.max(leftBaseline, centerBaseline), rightBaseline);

        // Each view is shifted down by its gap to the deepest baseline, so all three baselines
        // line up.
        final int leftBaselineGap = maxBaseline - leftBaseline;
        final int centerBaselineGap = maxBaseline - centerBaseline;
        final int rightBaselineGap = maxBaseline - rightBaseline;

        final int leftHeight = leftText.getMeasuredHeight();
        final int centerHeight = centerText.getMeasuredHeight();
        final int rightHeight = rightText.getMeasuredHeight();

        final int maxHeight = Math.max(
                Math.max(leftBaselineGap + leftHeight, centerBaselineGap + centerHeight),
                rightBaselineGap + rightHeight);

        int vAlignMask = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int leftTop;
        final int centerTop;
        final int rightTop;
        // Any vertical gravity other than CENTER_VERTICAL or BOTTOM is laid out as TOP.
        switch (vAlignMask) {
            default:
            case Gravity.TOP:
                leftTop = paddingTop + leftBaselineGap;
                centerTop = paddingTop + centerBaselineGap;
                rightTop = paddingTop + rightBaselineGap;
                break;
            case Gravity.CENTER_VERTICAL:
                final int paddedHeight = stripHeight - paddingTop - paddingBottom;
                final int centerGap = (paddedHeight - maxHeight) / 2;
                leftTop = centerGap + leftBaselineGap;
                centerTop = centerGap + centerBaselineGap;
                rightTop = centerGap + rightBaselineGap;
                break;
            case Gravity.BOTTOM:
                final int bottomGravGap = stripHeight - paddingBottom - maxHeight;
                leftTop = bottomGravGap + leftBaselineGap;
                centerTop = bottomGravGap + centerBaselineGap;
                rightTop = bottomGravGap + rightBaselineGap;
                break;
        }

        centerText.layout(centerLeft, centerTop,
                centerRight, centerTop + centerText.getMeasuredHeight());
        final int sideViewMinLeft = paddingLeft;
        final int sideViewMaxRight = stripWidth - paddingRight;
        // The left title stays at the left padding until the centre pushes it further left. With
        // centerLeft 400, spacing 32 and width 150 it gets min(0, 218) = 0. At centerLeft 160 it
        // gets -22 and starts sliding off.
        int sideViewLeft = Math.min(sideViewMinLeft,
                centerLeft - textSpacing - leftWidth);
        leftText.layout(sideViewLeft, leftTop,
                sideViewLeft + leftWidth, leftTop + leftText.getMeasuredHeight());

        // Mirrors the left title: pinned to the right padding edge until the centre title pushes
        // it further right.
        sideViewLeft = Math.max(sideViewMaxRight - rightWidth, centerRight + textSpacing);
        rightText.layout(sideViewLeft, rightTop,
                sideViewLeft + rightWidth, rightTop + rightText.getMeasuredHeight());

        // Stored so that a repeat call with the same offset returns early.
        currentOffset = pageOffset;

        inLayoutPass = false;
    }

    /**
     * Left shows page-1, centre the current page and right page+1. Each gets its adapter title and
     * colour, or null text and opaque white when that page or the adapter is missing. With 2 pages
     * and currentPage 1, the right title is empty because 2 < 2 is false.
     */
    void updateText(int currentPage, ColoredPagerAdapter adapter) {
        final int pageCount = adapter != null ? adapter.getCount() : 0;
        updatingText = true;

        CharSequence text = null;
        // Opaque white is used when no page exists on that side.
        int color = Color.WHITE;
        if (currentPage >= 1 && adapter != null) {
            text = adapter.getPageTitle(currentPage - 1);
            color = adapter.getPageColor(currentPage - 1);
        }
        leftText.setText(text);
        leftText.setTextColor(color);

        text = (adapter != null && currentPage < pageCount) ?
                adapter.getPageTitle(currentPage) : null;
        centerText.setText(text);
        color = (adapter != null && currentPage < pageCount) ?
                adapter.getPageColor(currentPage) : Color.WHITE;
        centerText.setTextColor(color);

        text = null;
        color  = Color.WHITE;
        if (currentPage + 1 < pageCount && adapter != null) {
            text = adapter.getPageTitle(currentPage + 1);
            color = adapter.getPageColor(currentPage + 1);
        }
        rightText.setText(text);
        rightText.setTextColor(color);

        // Re-applies the side alpha over the colours just set, replacing the adapter colours'
        // alpha with 153.
        setNonPrimaryAlpha(0.6f);

        // Each title may use at most 80% of the inner width, for example 800 px of 1000. The
        // max(0, ...) stops a negative size before the strip has been sized.
        final int widthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, (int) ((getWidth() - getPaddingLeft()
                - getPaddingRight()) * 0.8f)), MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.AT_MOST);
        leftText.measure(widthSpec, heightSpec);
        centerText.measure(widthSpec, heightSpec);
        rightText.measure(widthSpec, heightSpec);
        // Set before the layout call below, so that call sees an unchanged page and only moves the
        // titles when the offset differs.
        currentPosition = currentPage;
        if (!inLayoutPass) {
            layoutTitles(currentPage, currentOffset, false);
        }
        updatingText = false;
    }

    /**
     * Moves the data observer from the old adapter to the new one and keeps a weak reference to
     * the new one. When attached to a pager, it resets position and offset to -1 so the next
     * layout refreshes fully, then fills in the titles for the current item.
     */
    void onAdapterChanged(ColoredPagerAdapter oldAdapter, ColoredPagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pageListener);
            adapterRef = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(pageListener);
            adapterRef = new WeakReference<>(newAdapter);
        }
        if (viewPager != null) {
            currentPosition = -1;
            currentOffset = -1;
            updateText(viewPager.getCurrentItem(), newAdapter);
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException(
                    "PagerTitleStrip must be a direct child of a ViewPager.");
        }

        final ViewPager pager = (ViewPager) parent;
        // Layout editors run in edit mode, so no listeners are wired there.
        if (!isInEditMode()) {
            final PagerAdapter adapter = pager.getAdapter();
            // With no adapter yet, the adapter listener below takes the first one when it is set.
            if (adapter != null && !(adapter instanceof ColoredPagerAdapter)) {
                throw new IllegalStateException(
                        "ViewPager adapter must extend a ColoredPagerAdapter.");
            }

            // One PageListener instance handles adapter changes, page changes and data changes.
            pager.addOnAdapterChangeListener(pageListener);
            pager.addOnPageChangeListener(pageListener);
            viewPager = pager;
            // The old adapter is null if none was registered before or the weak reference was
            // cleared.
            onAdapterChanged(adapterRef != null ? adapterRef.get() : null,
                    (ColoredPagerAdapter) adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewPager != null) {
            // Passing null as the new adapter unregisters the observer and clears the reference.
            // Because viewPager is still set, this also blanks the titles to white before the
            // listeners are removed.
            onAdapterChanged((ColoredPagerAdapter) viewPager.getAdapter(), null);
            viewPager.removeOnAdapterChangeListener(pageListener);
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (viewPager != null) {
            // Always forced, so each layout pass places the titles even when nothing changed.
            float offset = currentOffset >= 0 ? currentOffset : 0;
            layoutTitles(currentPosition, offset, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width is needed because the titles' positions are derived from it.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Must measure with an exact width");
        }

        final int padding = getPaddingTop() + getPaddingBottom();
        final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, padding, LayoutParams.WRAP_CONTENT);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Reserving 20% of the width as padding caps each title at 80%, the same limit updateText
        // uses.
        final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, (int) (width * 0.2f), LayoutParams.WRAP_CONTENT);
        leftText.measure(childWidthSpec, childHeightSpec);
        centerText.measure(childWidthSpec, childHeightSpec);
        rightText.measure(childWidthSpec, childHeightSpec);

        final int measuredHeight;
        // An exact height is kept; otherwise the height is the centre title plus vertical padding,
        // and no less than the background's intrinsic height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            final int textHeight = centerText.getMeasuredHeight();
            measuredHeight = Math.max(getMinHeight(), textHeight + padding);
        }
        final int childState = ViewCompat.getMeasuredState(centerText);
        // The centre title's measured state is shifted into the height state bits, so a too-small
        // height is reported to the parent.
        setMeasuredDimension(width, ViewCompat.resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Acts only when hidden: slides the strip back from -400 over 20 ms and starts a new hide
     * countdown, which the caller has already reset to 400.
     */
    public void showStrip() {
        if (!shown) {
            clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0,0,-400,0);
            animation.setDuration(20);
            animation.setFillAfter(true);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            startAnimation(animation);
            shown = true;
            hideAfterDelay();
        }
    }

    int getMinHeight() {
        Drawable bg = getBackground();
        if (bg != null) {
            // A drawable with no intrinsic height returns -1, which the max in onMeasure then
            // ignores.
            return bg.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    public void requestLayout() {
        if (!updatingText) {
            super.requestLayout();
        }
    }

    /**
     * Set the gravity for the vertical position of the text at the bottom of the view.
     * Currently only {@link Gravity#BOTTOM}, {@link Gravity#CENTER_VERTICAL}, and
     * {@link Gravity#TOP} are supported. Defaults to {@link Gravity#BOTTOM}.
     *
     * @param gravity Gravity constant for desired text placement. e.g. Gravity.BOTTOM
     */
    public void setGravity(final int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /**
     * Set the alpha value used for non-primary text views adjacent to the current page.
     * @param alpha Alpha value for non-primary text
     */
    public void setNonPrimaryAlpha(float alpha) {
        // Converts 0 to 1 into 0 to 255, so 0.6 becomes 153. Only the top colour byte is replaced,
        // and the RGB of each side title is kept.
        nonPrimaryAlpha = ((int)(alpha * 0xFF)) & 0xFF;
        leftText.setTextColor((this.nonPrimaryAlpha << 24)
                | (leftText.getCurrentTextColor() & 0x00FFFFFF));
        rightText.setTextColor((this.nonPrimaryAlpha << 24)
                | (rightText.getCurrentTextColor() & 0x00FFFFFF));
    }

    /**
     * Set the spacing between the title texts for the previous, current, and next titles when
     * drawn.
     *
     * @param spacingPixels Spacing in pixels
     */
    public void setTextSpacing(int spacingPixels) {
        textSpacing = spacingPixels;
        requestLayout();
    }

    /**
     * Get the spacing in pixels between the title texts of the previous, current, and next titles.
     *
     * @return Spacing in pixels
     */
    public int getTextSpacing() {
        return textSpacing;
    }

    private class PageListener extends DataSetObserver
            implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
        private int lastState;
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   final int positionOffsetPixels) {
            // Past the halfway point the next page counts as current: position 2 with offset 0.7
            // gives page 3, so the titles switch at the midpoint.
            int pos = positionOffset > 0.5f ? position + 1 : position;
            layoutTitles(pos, positionOffset, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any change of state, such as idle to dragging, shows the strip and restarts the
            // countdown.
            if (lastState != state) {
                hideCountdown = 400;
                showStrip();
            }
            lastState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // State 0 is idle; only then does a selection refresh and place the titles here,
            // because during a scroll onPageScrolled does it.
            if (lastState == 0) {
                updateText(viewPager.getCurrentItem(), (ColoredPagerAdapter)viewPager.getAdapter());
                float offset = currentOffset >= 0 ? currentOffset : 0;
                layoutTitles(viewPager.getCurrentItem(), offset, true);
            }
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter,
                                         PagerAdapter newAdapter) {
            // An adapter that is not a ColoredPagerAdapter makes these casts throw
            // ClassCastException.
            ColoredPagerTitleStrip.this.onAdapterChanged((ColoredPagerAdapter)oldAdapter, (ColoredPagerAdapter)newAdapter);
        }

        @Override
        public void onChanged() {
            // A data change in the adapter refreshes the titles and forces a layout at the current
            // offset.
            updateText(viewPager.getCurrentItem(), (ColoredPagerAdapter)viewPager.getAdapter());
            float offset = currentOffset >= 0 ? currentOffset : 0;
            layoutTitles(viewPager.getCurrentItem(), offset, true);
        }
    }
}
