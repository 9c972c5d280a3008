/*
 * A horizontally scrolling tab bar that follows a ViewPager. setViewPager registers an inner
 * PageListener, and notifyDataSetChanged builds one tab per adapter page inside a RadioGroup: a
 * custom view, an image button or a text radio button. While the pager is dragged, PageListener
 * stores the left page index and the fractional offset in curTabPosition and positionOffset. It
 * then scrolls the strip, blends the colors of the two affected tabs and invalidates, so onDraw
 * can draw the moving indicator, the underline and the dividers from those two fields. Page
 * selection restyles every tab for size, weight, color and the optional text gradient. Touch
 * handling only tracks the active pointer to report the first drag past the touch slop, and saved
 * state carries curTabPosition across recreation.
 */
package org.velreren.basecore.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velreren.baselib.utils.calc.FloatUtils;
import com.velreren.baselib.utils.display.DensityUtils;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.qyscrollview.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Fired from onTouchEvent once per gesture, when a drag first passes the touch slop; hasMoved
     * is cleared on up or cancel so the next gesture can fire it again.
     */
    public interface OnTabMovedListener {
        void onMoved();
    }

    /**
     * When the pager adapter implements this, notifyDataSetChanged builds image tabs from the
     * returned drawable resource ids instead of text tabs, unless a custom tab view was supplied
     * for that position.
     */
    public interface PageIconProvider {
        public int getPageIconResId(int position);
    }

    /**
     * Called by addTextTab after the radio button is added to the container but before styleTab
     * runs, so size, weight and color set here are overwritten by styleTab.
     */
    public interface TabAddListener {
        void onTabAdded(RadioButton tab, int index, String text);
    }

    /**
     * onScrolled is driven by onScrollChanged; onTabsLaidOut is posted to the tab container at the
     * end of updateTabsAfterLayout, once per tab rebuild.
     */
    public interface TabScrollListener {
        void onScrolled(ViewGroup tabs, int l, int t, int oldl, int oldt);

        void onTabsLaidOut(ViewGroup tabs);
    }

    /**
     * Consulted only after setCustomTabProvider; returning null for a position makes that position
     * fall back to an image or text tab.
     */
    public interface CustomTabProvider {
        public View getTabView(int position);
    }

    /**
     * Attribute array for reading android:textSize from the layout; index 0 of the resulting
     * TypedArray holds that value.
     */
    private static final int[] textSizeAttr = new int[] { android.R.attr.textSize };
    /**
     * One shared listener instance, so setViewPager can remove it before adding it and it is never
     * registered twice on the same pager.
     */
    private final PageListener pageListener = new PageListener();
    // 标记是否点击tab
    private boolean clickingTab;
    /**
     * Left page index as reported by onPageScrolled; the indicator and the color blending always
     * work on this tab and the one after it.
     */
    protected int curTabPosition = 0;
    // 当前位置的偏移量
    protected float positionOffset = 0;
    /**
     * Page count captured in notifyDataSetChanged; while it is zero, onDraw and scrollToChild do
     * nothing and setCurrentItem rejects every index.
     */
    protected int tabCount;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Field initializers run after the super constructor returns, so getContext() is already
     * available here.
     */
    protected ColorStateList tabTextColor = ContextCompat.getColorStateList(getContext(), R.color.tab_color);

    protected int underlineColor = 0xFFE6E6E6;
    protected int dividerColor = 0x00000000;
    protected Paint dividerPaint;

    /**
     * The size defaults below start as dp values; init converts them to pixels before any styled
     * attribute can override them with a pixel value.
     */
    protected int indicatorWidth = 12;
    protected int indicatorHeight = 3;
    protected int indicatorColor = 0xFF0BBE06;
    protected int indicatorBottomPadding = 0;
    /**
     * Corner radius used only when indicatorRect draws the LINE indicator as a rounded rectangle.
     */
    protected int indicatorRoundRadius = 30;
    /**
     * Switches the LINE indicator from a round-capped stroke to a filled rounded rectangle.
     */
    protected boolean indicatorRect = false;


    protected int underlineHeight = 0;

    protected int dividerPadding = 12;
    protected int dividerWidth = 1;

    // 每一个tab左右的填充
    protected int tabPaddingLeftRight = 12;
    /**
     * Per-position padding overrides. A missing entry falls back to tabPaddingLeftRight in
     * setTabPadding and to the tab's current padding in restoreTabPadding.
     */
    private SparseIntArray  paddingLeftMap = new SparseIntArray();
    private SparseIntArray paddingRightMap = new SparseIntArray();

    /**
     * Holds pixels after init: it is scaled from dp first, then replaced by android:textSize when
     * the layout sets it.
     */
    protected int textSize = 17;

    /**
     * Subtracted from the target tab's left edge in scrollToChild, so the active tab does not sit
     * flush against the left edge; position 0 with no offset is exempt.
     */
    protected int scrollOffset = 52;
    protected Typeface typeface = null;
    protected int typefaceStyle = Typeface.NORMAL;
    /**
     * Index of the tab drawn bold; a negative value makes setBoldTypeface do nothing.
     */
    public int boldPosition;
    protected ViewPager viewPager;
    protected RadioGroup tabsContainer;
    /**
     * Last page delivered to onPageSelected; styleTab and setEnableTabGradientColor treat it as
     * the selected tab.
     */
    protected int selectedPosition;

    /**
     * Color state list per position, written by setTabColor and read back by blendTabColor and
     * applySelectedColor; a position with no entry is skipped by both readers.
     */
    protected SparseArray<ColorStateList> tabTextColors = new SparseArray<ColorStateList>();

    // 记住上次滚动的位置
    protected int lastScrollX = 0;

    /**
     * When true, tabs get zero padding and a layout weight of 1, so they share the strip's width.
     */
    protected boolean shouldExpand = false;
    protected boolean textAllCaps = true;  // 文本是否全部大写

    /**
     * System touch slop in pixels, compared against horizontal finger travel in onTouchEvent.
     */
    private final int touchSlop;
    protected TabStripIndicatorType indicatorType = TabStripIndicatorType.LINE;
    protected Paint indicatorPaint;
    private int smileRes = R.drawable.tab_strip_smile_indicator;

    protected Paint underlinePaint;
    protected boolean scrollToCenter = false;
    /**
     * Read lazily from display metrics on the first scrollToChild call and used only by the
     * centering branch.
     */
    private int screenWidth = 0;
    protected static final int[] emptyStateSet = new int[] {};
    protected int tabBackground = R.drawable.background_tab;
    private CustomTabProvider customTabProvider;
    private boolean useCustomTabs = false;

    /**
     * When positive, scrollToChild uses this as its target instead of a tab's left edge and
     * schedules scrollResetRunnable to clear it 500 ms later.
     */
    private int delayedScrollX;
    private Runnable scrollResetRunnable = new Runnable() {
        @Override
        public void run() {
            delayedScrollX = 0;
        }
    };

    /**
     * Every entry gets onScrolled on each scroll change and onTabsLaidOut after each rebuild; null
     * entries are skipped.
     */
    private List<TabScrollListener> scrollListeners = new ArrayList<TabScrollListener>();
    private boolean hasMoved = false;
    private OnTabMovedListener onMovedListener;
    private TabAddListener tabAddListener;
    private float lastMotionX = 0;
    /**
     * Pointer id tracked for slop detection; -1 means no gesture has started, and onTouchEvent
     * ignores moves until a down sets it.
     */
    private int activePointerId = -1;
    private boolean touchActive = false;
    //Indicator移动的时候是否需要渐变色(true)
    protected boolean enableIndicatorGradient = false;

    /**
     * When true, tab clicks do nothing: the page does not change and tabClickListener is not
     * called.
     */
    private boolean tabStripForbidden = false;
    private int gradientStartColor = 0xFF16E05A;
    protected int gradientEndColor = 0xFF16E09D;

    protected  boolean enableTabGradient = false;
    /**
     * Gradient colors used for the selected tab's text when tabGradientColors has no entry for
     * that position.
     */
    protected int[] defaultGradientColors  = new int[]{0xFFE5A340,0xFFE5D08A};
    protected SparseArray<int[]> tabGradientColors = new SparseArray<int[]>();
    /**
     * A positive value replaces textSize for the selected tab in styleTab; 0 leaves every tab at
     * textSize.
     */
    protected int defaultSelectedTabTextSize  = 0;

    /**
     * Cached smile image; drawIndicator rebuilds it only when the mode-specific check below says
     * it is stale.
     */
    private Bitmap smileBitmap;

    private Paint smilePaint;
    /**
     * Hash of the bitmap cached in gradient mode; drawIndicator rebuilds that bitmap when the
     * current one's hash differs.
     */
    private int smileBitmapHash;
    /**
     * Tint baked into the cached bitmap in tint mode. A gradient-mode load sets it to 0, so the
     * next tinted draw rebuilds whenever indicatorColor is not 0.
     */
    private int smileColor;

    /**
     * Delegates with defStyle 0.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Anti-aliasing is on because the smile bitmap is scaled every frame in drawIndicator.
     */
    private void initSmilePaint() {
        smilePaint  = new Paint();
        smilePaint.setAntiAlias(true);
    }

    /**
     * touchSlop is final, so each constructor must assign it itself before calling init.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs, defStyle, 0);
    }

    /**
     * The four-argument super constructor only exists from Lollipop, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Styles one text tab by position. The selected position gets defaultSelectedTabTextSize when
     * it is positive, and boldPosition gets bold while other tabs get typefaceStyle. Color comes
     * from tabTextColor, caps from textAllCaps, and the selected tab's gradient shader is left
     * alone. A null tab is ignored, which lets custom-tab callers pass a missing inner text view.
     */
    protected void styleTab(TextView tab,int position) {
        if (tab == null) {
            return;
        }

        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if(position == selectedPosition && defaultSelectedTabTextSize > 0){
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSelectedTabTextSize);
        }else{
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (position == boldPosition) {
            tab.setTypeface(typeface, Typeface.BOLD);
        } else {
            tab.setTypeface(typeface, typefaceStyle);
        }
        // Recording the list for this position keeps later blending and restores in step with what
        // the tab shows.
        setTabColor(tab, position, tabTextColor);

        // Caps are only ever switched on here; a false textAllCaps leaves whatever the tab already
        // has.
        if (textAllCaps) {
            tab.setAllCaps(true);
        }

        // With tab gradients on, every non-selected tab loses its shader, so only
        // setTextGradientColor's selected tab keeps one.
        if(enableTabGradient && tab.getPaint() != null ){
            //选中了text shader会重新设置 这里的shader应该是清空了
            if(getCurrentSelectedPosition() != position){
                tab.getPaint().setShader(null);
            }
        }
    }

    /**
     * Sets the list on the tab and stores it under the position; callers must pass the same
     * position index the tab holds in the container.
     */
    protected void setTabColor(TextView tab, int position, ColorStateList color) {
        if (tab == null) {
            return;
        }
        tab.setTextColor(color);
        tabTextColors.put(position, color);
    }

    /**
     * Computes a plain color for a tab in mid-swipe. It reads the stored list's color for the
     * empty state set; a result of -1, the same int as the 0xFFFFFFFF default, switches to the
     * enabled-state color. The result is then passed through ColorUtils.blendARGB at the given
     * ratio, where 0 keeps the first color and 1 gives the second.
     */
    protected void blendTabColor(int position, TextView tab, float positionOffset) {
        if (tab == null) {
            return;
        }
        ColorStateList temp = tabTextColors.get(position);
        if (temp == null) {
            return;
        }
        int color = temp.getColorForState(HorizontalScrollView.EMPTY_STATE_SET, 0xFFFFFFFF);
        if (color == -1) {
            color = temp.getColorForState(HorizontalScrollView.ENABLED_STATE_SET, 0xFF333333);
        }
        color = ColorUtils.blendARGB(color, temp.getColorForState(emptyStateSet, color), positionOffset);
        tab.setTextColor(color);
    }

    /**
     * Puts the full state list back so the tab again follows its checked state, undoing a plain
     * color set by blendTabColor.
     */
    protected void applySelectedColor(int position, TextView tab) {
        if (tab == null) {
            return;
        }
        ColorStateList temp = tabTextColors.get(position);
        if (temp == null) {
            return;
        }
        tab.setTextColor(temp);
    }

    /**
     * Returns -1 when no pager is attached; setCurrentItem and the range checks treat that as no
     * valid tab.
     */
    protected int getCurrentItem() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            return -1;
        }
    }

    /**
     * Creates the RadioGroup that becomes the scroll view's only child and holds every tab. It
     * then converts the dp defaults to pixels, applies the layout attributes and builds the three
     * paints. The conversions must come before the attribute reads so that attributes left unset
     * fall back to pixel values.
     */
    protected void init(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        tabsContainer = new RadioGroup(context);
        // Fill-viewport stretches the container to the strip's width when the tabs are narrower,
        // and clearing will-not-draw is needed because a ViewGroup otherwise skips onDraw.
        this.setFillViewport(true);
        this.setWillNotDraw(false);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At density 2, a scrollOffset of 52 becomes 104 px; the int cast drops any fraction.
        scrollOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        indicatorWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorWidth, dm);
        indicatorRoundRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorRoundRadius, dm);
        tabPaddingLeftRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        // The text size is scaled as dip, not sp, so this default does not follow the system font
        // scale.
        textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, dm);

        // get system attrs (android:textSize)

        TypedArray a = context.obtainStyledAttributes(attrs, textSizeAttr);

        // An android:textSize in the layout replaces the converted default; otherwise the default
        // stays.
        textSize = a.getDimensionPixelSize(0, textSize);

        // Recycled before reusing the variable for the second attribute set.
        a.recycle();

        // get custom attrs

        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);

        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        scrollToCenter = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsScrollToCenter,
                scrollToCenter);

        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);

        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);

        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        indicatorWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorWidth, indicatorWidth);
        indicatorRoundRadius = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorRadius, indicatorRoundRadius);
        indicatorRect = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsIndicatorRect, indicatorRect);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);

        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);

        tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);

        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);

        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);

        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);

        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);

        a.recycle();

        // The stroke width equals indicatorHeight, and round caps stretch each line end by half of
        // that, which drawIndicator offsets by insetting both endpoints.
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(indicatorHeight);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        // Butt caps keep the underline exactly as wide as the container.
        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setStrokeWidth(underlineHeight);
        underlinePaint.setStrokeCap(Paint.Cap.BUTT);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        initSmilePaint();
    }

    /**
     * A pager without an adapter throws IllegalStateException; after that check the tabs are
     * rebuilt from the adapter immediately.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Removing before adding keeps repeated calls from stacking duplicate callbacks on the
        // pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }



    /**
     * Rebuilds every tab from the adapter; viewPager must already be set, as setViewPager does.
     * For each position the order is: a custom view from the provider, else an image tab when the
     * adapter implements PageIconProvider, else a text tab from getPageTitle. Styling that needs
     * measured positions runs later in updateTabsAfterLayout.
     */
    public void notifyDataSetChanged() {

        // Old tabs are removed first, so child indices match adapter positions again.
        this.tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter == null){
            return;
        }

        tabCount = adapter.getCount();
        View tabView = null;
        for (int i = 0; i < tabCount; i++) {

            // The provider is asked only when custom tabs are enabled, and each position is asked
            // independently.
            if (useCustomTabs && customTabProvider != null) {
                tabView = customTabProvider.getTabView(i);
            } else {
                tabView = null;
            }

            if (tabView != null) {
                addTab(i, tabView);
            } else {
                if (adapter instanceof PageIconProvider) {
                    addImageTab(i, ((PageIconProvider) adapter).getPageIconResId(i));
                } else {
                    CharSequence title = adapter.getPageTitle(i);
                    // String.valueOf turns a null title into the four-letter text null.
                    addTextTab(i, String.valueOf(title));
                }

            }

        }

        // Selection, bolding and scrolling need measured tab positions, so they wait for the next
        // layout pass. The listener removes itself, so it runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //判断viewPager是否为空
                if (viewPager==null) {
                    return;
                }
                // removeGlobalOnLayoutListener is the name used before Jelly Bean for the same
                // removal.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                updateTabsAfterLayout();
            }
        });

    }

    /**
     * First restores the full color lists on the tab at the old curTabPosition and on the one
     * after it. It then moves curTabPosition to the pager's current page and checks or selects
     * that tab, bolds it, applies its gradient and scrolls it into place. Finally it redraws and
     * tells the scroll listeners that the tabs are laid out.
     */
    protected void updateTabsAfterLayout() {
        //更新每一个tab的字体和Selected情况
        View tabView = tabsContainer.getChildAt(curTabPosition);
        if (tabView instanceof TextView) {
            applySelectedColor(curTabPosition, (TextView) tabView);
            ((TextView)tabView).setTypeface(typeface,typefaceStyle);
        }

        View nextTabView = tabsContainer.getChildAt(curTabPosition + 1);
        if (nextTabView instanceof TextView) {
            applySelectedColor(curTabPosition + 1, (TextView)nextTabView);
        }

        // Custom tabs use selected state rather than RadioGroup checking, so every tab's selection
        // is cleared before the current one is set.
        if (useCustomTabs) {
            clearTabSelection();
        }

        curTabPosition = getCurrentItem();
        // Guards against a current item beyond the tabs built so far.
        if(tabsContainer.getChildCount() > curTabPosition){
            View tab = tabsContainer.getChildAt(curTabPosition);
            if (useCustomTabs && (tab instanceof ViewGroup)) {
                setTabsSelected((ViewGroup) tab, true);
            } else if (tab instanceof Checkable) {
                ((Checkable) tab).setChecked(true);
            }
            setBoldTypeface(curTabPosition);
            setTextGradientColor(curTabPosition);
            // Offset 0 aligns the tab's own left edge, minus scrollOffset except at position 0.
            scrollToChild(curTabPosition, 0);
        }

        // Redraws the indicator at the new curTabPosition.
        postInvalidate();

        // Posted to the container's queue, so listeners run after this pass and see the laid-out
        // tabs.
        tabsContainer.post(new Runnable() {
            @Override
            public void run() {
                for (TabScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onTabsLaidOut(tabsContainer);
                    }
                }
            }
        });
    }

    /**
     * Only direct TextView children are toggled; deeper descendants and non-text views keep their
     * state.
     */
    protected void setTabsSelected(ViewGroup container, boolean select) {
        if (container == null) {
            return;
        }
        View tab = null;
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            tab = container.getChildAt(i);
            if (tab instanceof TextView) {
                tab.setSelected(select);
            }
        }
    }

    /**
     * Every tab that is a ViewGroup has its direct text children deselected, as used for custom
     * tabs.
     */
    protected void clearTabSelection() {
        int count = tabsContainer.getChildCount();
        View childAt = null;
        for (int i = 0; i < count; i++) {
            childAt = tabsContainer.getChildAt(i);
            //使用了自定义的tabview 正常情况下得是ViewGroup的
            if (childAt instanceof ViewGroup) {
                setTabsSelected((ViewGroup) childAt, false);
            }
        }
    }

    /**
     * A RadioButton is used so the RadioGroup keeps at most one tab checked. Order matters: the
     * tab is added first, then the listener is told, then styleTab runs last so the strip's size,
     * weight and color win.
     */
    protected void addTextTab(final int position, String title) {
        RadioButton tab = new RadioButton(getContext());
        //去掉RadioButton的按钮图标
        tab.setButtonDrawable(new ColorDrawable());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        // One line keeps every tab the same height, since tab widths are wrap-content.
        tab.setLines(1);
        tab.setIncludeFontPadding(false);
        tab.setBackgroundColor(Color.TRANSPARENT);

        addTab(position, tab);
        if (tabAddListener != null) {
            tabAddListener.onTabAdded(tab, position, title);
        }
        //字体的颜色
        styleTab(tab,position);
    }

    /**
     * Image tabs get no text styling and no add callback, and ImageButton is not Checkable, so the
     * checking code leaves them alone.
     */
    private void addImageTab(final int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }

    /**
     * Wires the click handler, padding and layout params for any tab view and inserts it at its
     * position.
     */
    protected void addTab(final int position, View tabView) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabStripForbidden) {
                    return;
                }
                // clickingTab is set only on a real page change, because ViewPager does not call
                // onPageSelected, which clears the flag, when the item is unchanged.
                if (getCurrentItem() != position) {
                    clickingTab = true;
                }
                // setCurrentItem ignores out-of-range indices and jumps without smooth scrolling;
                // tabClickListener runs after that request.
                setCurrentItem(position);
                if (tabClickListener != null) {
                    tabClickListener.onClick(v);
                }
            }
        });

        // Expanded tabs rely on weight for spacing, so their padding is zeroed; otherwise
        // per-position or default padding applies.
        if (shouldExpand) {
            tabView.setPadding(0, 0, 0, 0);
        } else {
            setTabPadding(tabView, position);
        }

        // Inserted at its position index so child indices equal page indices, which every
        // getChildAt lookup in the strip relies on.
        tabsContainer.addView(tabView, position, shouldExpand ? getExpandedTabLayoutParams(): getDefaultTabLayoutParams());
    }

    /**
     * Scrolls so the tab at position, plus offset pixels into it, sits scrollOffset from the left
     * edge, or centers that tab when scrollToCenter is set. It returns the tab only from the
     * centering branch and null otherwise, including when there are no tabs or the child is
     * missing.
     */
    public View scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return null;
        }
        if (screenWidth == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
        }
        // A positive delayedScrollX wins over the tab's own position for as long as it remains
        // set.
        int newScrollX = delayedScrollX;
        if (newScrollX <= 0) {
            View child = tabsContainer.getChildAt(position);
            if (child == null) {
                return null;
            }

            newScrollX = child.getLeft() + offset;
        } else {
            this.postDelayed(scrollResetRunnable, 500);
        }

        // Example: a tab at left 300 with offset 0 at position 2 and a scrollOffset of 104 gives a
        // target of 196; position 0 with offset 0 keeps 0.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Targets within DensityUtils.dpToPx(3.0f) pixels of the last one are skipped, and
        // lastScrollX is only updated when a scroll happens.
        if (Math.abs(newScrollX - lastScrollX) > DensityUtils.dpToPx(3.0f)) {
            lastScrollX = newScrollX;
            if (scrollToCenter) { // 滚动到中间
                View child = tabsContainer.getChildAt(position);
                if (child == null) {
                    return null;
                }
                int w = child.getMeasuredWidth();
                // Example: tab left 400, width 120, screen 1080 and strip left 0 give 400 + 60 -
                // 540 = -80 as the smooth-scroll target.
                smoothScrollTo(child.getLeft() + w / 2 - screenWidth / 2 + getLeft(), 0);
                return child;
            } else {
                scrollTo(newScrollX, 0);
            }
        }
        return null;
    }

    /**
     * Indices outside 0 to tabCount - 1 are ignored, as are all calls without a pager.
     */
    protected void setCurrentItem(final int item) {
        if (item < 0 || item >= tabCount) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(item, false);
        }
    }

    /**
     * Recolors the current tab and the next tab while swiping. At offset 0 the current tab is
     * checked, or selected for custom tabs, and its full color list is restored. Otherwise both
     * tabs get plain blended colors from blendTabColor, which onPageScrolled later resets through
     * applySelectedColor.
     */
    private void updateTabColors() {
        View selectTabView = null;
        View nextTabView = null;

        selectTabView = tabsContainer.getChildAt(curTabPosition);

        if (FloatUtils.equals(positionOffset, 0.0f)) {
            if(useCustomTabs){
                clearTabSelection();
            }
            if (useCustomTabs && (selectTabView instanceof ViewGroup)) {
                setTabsSelected((ViewGroup)selectTabView, true);
            }else if(selectTabView instanceof Checkable){
                ((Checkable)selectTabView).setChecked(true);
            }
        }

        // For custom tabs the blending targets the inner text view when findTextView returns one,
        // else the tab view itself.
        if (useCustomTabs && selectTabView != null) {
            TextView textView = findTextView(selectTabView);
            if (textView != null) {
                selectTabView = textView;
            }
        }

        if (selectTabView instanceof TextView) {
            if (FloatUtils.equals(positionOffset, 0.0f)) {
                applySelectedColor(curTabPosition, (TextView)selectTabView);
            } else {
                if(positionOffset < 0.8){
                    // The current tab's ratio falls from 1 at offset 0 to 0 at offset 0.8; for
                    // example, offset 0.4 gives 1 - 0.5 = 0.5.
                    blendTabColor(curTabPosition, (TextView)selectTabView, 1 - positionOffset * 1.25f);
                }
                else if(selectTabView instanceof Checkable){
                    boolean check = ((Checkable)selectTabView).isChecked();
                    if(check){
                        blendTabColor(curTabPosition, (TextView)selectTabView, 0f);
                    }
                }
            }
        }
        nextTabView = tabsContainer.getChildAt(curTabPosition + 1);
        if (useCustomTabs && nextTabView != null) {
            TextView textView = findTextView(nextTabView);
            if (textView != null) {
                nextTabView = textView;
            }
        }
        if (nextTabView instanceof TextView) {
            // The next tab's ratio rises from 0 at offset 0.2 to 1 at offset 1; offset 0.6 gives
            // 0.75 - 0.25 = 0.5. At 0.2 or below it stays at 0.
            if (positionOffset > 0.2) {
                blendTabColor(curTabPosition + 1, (TextView) nextTabView, positionOffset * 1.25f - 0.25f);
            }else{
                blendTabColor(curTabPosition + 1, (TextView) nextTabView, 0f);
            }

        }

    }

    /**
     * A ClassCastException raised while restoring child state is caught and dropped, so mismatched
     * saved state does not crash the restore.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (ClassCastException e) {
        }
    }

    /**
     * Same handling as restore: a ClassCastException while saving child state is caught and
     * dropped.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        try {
            super.dispatchSaveInstanceState(container);
        } catch (ClassCastException e) {
        }
    }

    /**
     * Wrap-content width with full height; tabs keep their natural width and the strip scrolls.
     */
    protected RadioGroup.LayoutParams getDefaultTabLayoutParams() {
        return new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With weight 1 on each wrap-content tab, leftover width is shared equally after each tab's
     * content width.
     */
    protected RadioGroup.LayoutParams getExpandedTabLayoutParams() {
        return new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                1.0f);
    }

    /**
     * Pointers are tracked here too, because the parent sees events before the tab children
     * consume them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouchPointer(ev);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only watches for the first drag past the slop; scrolling itself is left to
     * HorizontalScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchPointer(ev);
        int action = ev.getActionMasked();
        ev.getActionIndex();
        // Distance is measured from the x recorded at down or at the last pointer change, since
        // moves never update lastMotionX.
        if (action == MotionEvent.ACTION_MOVE && touchActive && activePointerId != -1) {
            int pointerIndex = ev.findPointerIndex(activePointerId);
            // findPointerIndex returns -1 when the tracked pointer is not in this event, which
            // this range check rejects.
            if (pointerIndex < ev.getPointerCount() && pointerIndex >= 0) {
                float dx = ev.getX(pointerIndex) - lastMotionX;
                if (Math.abs(dx) > touchSlop) {
                    if (!hasMoved) {
                        hasMoved = true;
                        if (onMovedListener != null) {
                            onMovedListener.onMoved();
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 记录当前活动手指的id和x坐标
     * @param ev
     */
    private void handleTouchPointer(MotionEvent ev) {
        // Keeps activePointerId and lastMotionX on the finger that the slop check should follow,
        // and touchActive true between down and up or cancel.
        int action = ev.getActionMasked();
        int index = ev.getActionIndex();
        switch (action) {
        // A new gesture starts with the first pointer as the tracked one.
        case MotionEvent.ACTION_DOWN:
            activePointerId = ev.getPointerId(0);
            lastMotionX = ev.getX();
            touchActive = true;
            break;
        // The gesture ends here, so hasMoved is reset for the next one.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            hasMoved = false;
            if (touchActive) {
                touchActive = false;
            }
            break;
        // A finger that lands later becomes the tracked pointer, with its own x as the new
        // baseline.
        case MotionEvent.ACTION_POINTER_DOWN: {
            activePointerId = ev.getPointerId(index);
            lastMotionX = ev.getX(index);
            break;
        }
        // When the tracked finger lifts, one of the first two pointers takes over: index 0 lifting
        // hands over to index 1, any other index to index 0.
        case MotionEvent.ACTION_POINTER_UP:
            if (ev.getPointerId(index) == activePointerId) {
                int newPointerIndex = index == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                lastMotionX = ev.getX(newPointerIndex);
                break;
            }
            break;
        }
    }

    /**
     * Drops a pending reset of delayedScrollX so it cannot run after detachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollResetRunnable != null) {
            removeCallbacks(scrollResetRunnable);
        }
    }

    /**
     * Draws the indicator, then the underline, then the dividers, so the later layers paint over
     * the earlier ones where they overlap. Nothing is drawn in edit mode or while there are no
     * tabs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        drawIndicator(canvas, height);
        drawUnderline(canvas, height);
        drawDividers(canvas, height);
    }

    /**
     * Places the indicator from the centers of the tab at curTabPosition and of the next tab,
     * driven by positionOffset. LINE draws a stretching stroke or rounded rectangle; SMILE draws a
     * bitmap that fades and scales between the two centers.
     */
    protected void drawIndicator(Canvas canvas, final int height) {
        if (indicatorHeight <= 0) {
            return;
        }

        float lineStartX;
        float lineEndX;

        // The baseline sits above the underline, so the line indicator does not overlap it.
        int top = height - underlineHeight;
        View childStartView = tabsContainer.getChildAt(curTabPosition);
        if (childStartView == null) {
            return;
        }

        // A center at or below 0, as for a tab not yet laid out with no padding, skips drawing
        // entirely.
        float leftStartX = getTabCenterX(childStartView, curTabPosition);

        if (leftStartX <= 0) {
            return;
        }


        // On the last tab there is no next tab, so both centers are equal and the indicator cannot
        // move.
        float rightStartX = leftStartX;
        View childEndView = tabsContainer.getChildAt(curTabPosition + 1);
        if(childEndView != null){
            rightStartX = getTabCenterX(childEndView, curTabPosition + 1);
        }

        //绘制线条
        if (indicatorType == TabStripIndicatorType.LINE) {
            indicatorPaint.setColor(indicatorColor);
            // The line stretches toward the next tab in the first half, then pulls in its back
            // end. With centers 100 and 300 and width 24: offset 0.25 gives 88 to 212, offset 0.5
            // gives 88 to 312, and offset 0.75 gives 188 to 312.
            if (positionOffset <= 0.5f) {
                lineStartX = leftStartX - indicatorWidth / 2.0f;
                lineEndX = indicatorWidth / 2.0f + leftStartX + (rightStartX - leftStartX) * positionOffset * 2;
            } else {
                lineStartX = rightStartX - indicatorWidth / 2.0f - (rightStartX - leftStartX) * (1 - positionOffset) * 2;
                lineEndX = rightStartX + indicatorWidth / 2.0f;
            }

            final float indicatorHeightHalf = ( indicatorHeight / 2.0f);

            if(enableIndicatorGradient){
                // The gradient span is inset by half the height to match the inset line ends;
                // rectangle mode uses the full span.
                float colorStartX = lineStartX + indicatorHeightHalf;
                float colorEndX = lineEndX - indicatorHeightHalf;
                if(indicatorRect){
                    colorStartX = lineStartX ;
                    colorEndX = lineEndX ;
                }


                // The gradient runs horizontally at the indicator's vertical center and mirrors
                // outside the span.
                LinearGradient lg = new LinearGradient(colorStartX,top - indicatorHeight / 2.0f  - indicatorBottomPadding , colorEndX, top- indicatorHeight / 2.0f - indicatorBottomPadding ,
                        gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);

                indicatorPaint.setShader(lg);
            }else{
                indicatorPaint.setShader(null);
            }

            // Rectangle mode fills the shape, so it switches the paint to fill with a thin stroke
            // and butt caps.
            if(indicatorRect){
                indicatorPaint.setStyle(Paint.Style.FILL);
                indicatorPaint.setStrokeCap(Paint.Cap.BUTT);
                indicatorPaint.setStrokeWidth(1.0f);

                // The rectangle's bottom follows the tab's bottom minus indicatorBottomPadding,
                // with indicatorHeight as its height.
                RectF rectF = new RectF();
                rectF.left = lineStartX;
                rectF.right =lineEndX;
                rectF.bottom = childStartView.getBottom() - indicatorBottomPadding;
                rectF.top =  rectF.bottom - indicatorHeight;
                // An IllegalArgumentException from drawRoundRect is caught, and that frame simply
                // has no indicator.
                try{
                    canvas.drawRoundRect(rectF, indicatorRoundRadius, indicatorRoundRadius, indicatorPaint);
                }catch (IllegalArgumentException e){
                }
            }else{
                // Both ends are inset by half the stroke width, because the round caps extend the
                // stroke by that much past each endpoint.
                canvas.drawLine(lineStartX + indicatorHeightHalf, top - indicatorHeight / 2.0f  - indicatorBottomPadding ,
                        lineEndX - indicatorHeightHalf , top - indicatorHeight / 2.0f - indicatorBottomPadding , indicatorPaint);
            }

            DebugLog.log("PagerSlidingTabStrip", "line : ");
        }
        //绘制笑脸
        else if (indicatorType == TabStripIndicatorType.SMILE) {

            // Gradient mode caches an untinted bitmap and reloads it when the cache is empty or
            // its hash no longer matches smileBitmapHash.
            if(enableIndicatorGradient){
                if(smileBitmap == null || smileBitmap.hashCode() != smileBitmapHash ){
                    Drawable srcDrawable = getResources().getDrawable(smileRes);
                    smileBitmap = drawableToBitmap(srcDrawable);
                    smileColor = 0;
                    smileBitmapHash = smileBitmap.hashCode();
                    DebugLog.log("PagerSlidingTabStrip", "smile : get bitmap 111 " + srcDrawable.toString() + " " + smileBitmap.toString());
                }
            }else{
                // Tint mode rebuilds when the color changed; mutate keeps the tint from reaching
                // other users of the same drawable resource.
                if(smileBitmap == null || smileColor != indicatorColor){
                    Drawable srcDrawable = getResources().getDrawable(smileRes).mutate();
                    srcDrawable = tintDrawable(srcDrawable, ColorStateList.valueOf(indicatorColor));
                    smileBitmap = drawableToBitmap(srcDrawable);
                    smileColor = indicatorColor;
                    DebugLog.log("PagerSlidingTabStrip", "smile : get bitmap 222 " + srcDrawable.toString() + " " + smileBitmap.toString()  + " | color : " + Integer.toHexString(indicatorColor));
                }
            }

            if(smileBitmap == null){
                return;
            }

            //后面的笑脸 从中间放大到最大
            float scale = positionOffset;

            // Fades out over the first half and in over the second, and scales down toward the
            // middle. Offset 0.25 gives alpha 127 and scale 0.75; offset 0.5 gives alpha 0 and
            // scale 0.5; offset 0.75 gives alpha 127 and scale 0.75.
            if(positionOffset <= 0.5f){
                smilePaint.setAlpha((int)((1 - 2 * positionOffset) * 255));//渐隐
                scale = 1.0f - positionOffset;
            }else{
                smilePaint.setAlpha((int)((2 * positionOffset - 1) * 255)); //渐显
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // A new scaled copy is made on every draw, with filtering on for smoother scaling.
            Bitmap tempBitmap = Bitmap.createBitmap(smileBitmap, 0, 0,  smileBitmap.getWidth(), smileBitmap.getHeight(), matrix,true);
            if(tempBitmap == null){
                return;
            }

            //绘制笑脸的位置
            float left, right;

            // The bitmap is centered on the current tab in the first half and on the next tab in
            // the second half.
            if (positionOffset <= 0.5f) {
                left = leftStartX - tempBitmap.getWidth() / 2.0f ;
                right = leftStartX + tempBitmap.getWidth() / 2.0f ;
            } else {
                left = rightStartX - tempBitmap.getWidth() / 2.0f ;
                right = rightStartX + tempBitmap.getWidth() / 2.0f ;
            }
            //被绘制的源bitmap的哪部分被绘制出来
            Rect src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());

            //绘制的区域
            RectF dst = new RectF();

            // The destination keeps the scaled width but forces the height to indicatorHeight, so
            // scaling only shows horizontally.
            dst.left = left;
            dst.right = right;
            dst.bottom = childStartView.getBottom() - indicatorBottomPadding;
            dst.top = dst.bottom - indicatorHeight;

            canvas.drawBitmap(tempBitmap, src, dst, smilePaint);
        }
    }

    /**
     * Wraps the drawable so the tint works through DrawableCompat on every API level.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Renders the drawable at its intrinsic size; it needs a positive intrinsic width and height,
     * since createBitmap rejects sizes of zero or less.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Center of the tab's content area plus the strip's left padding. Example: left 100, right
     * 200, padding 30 and 10 give (300 + 20) / 2 = 160, plus getPaddingLeft().
     */
    protected float getTabCenterX(View tab,int position) {
        return getPaddingLeft() + (tab.getLeft() + tab.getRight() + tab.getPaddingLeft() - tab.getPaddingRight()) / 2.0f ;
    }
    /**
     * Returns null here, so custom-tab code that looks for an inner text view falls back to the
     * tab view itself or skips text styling.
     */
    protected TextView findTextView(View view) {
        return null;
    }

    /**
     * Spans the full container width, so it scrolls with the tabs and is skipped when
     * underlineHeight is 0 or less.
     */
    private void drawUnderline(Canvas canvas, int height) {
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            canvas.drawLine(0, height - underlineHeight / 2.0f, this.tabsContainer.getWidth(), height - underlineHeight / 2.0f, underlinePaint);
        }
    }

    /**
     * One vertical line at the right edge of each tab except the last, inset by dividerPadding at
     * top and bottom.
     */
    private void drawDividers(Canvas canvas, int height) {
        dividerPaint.setColor(dividerColor);
        int childCount = tabCount;
        View child = null;

        for (int i = 0; i < childCount - 1; i++) {
            child = tabsContainer.getChildAt(i);
            if (child != null) {
                canvas.drawLine(child.getRight(), dividerPadding, child.getRight(),
                        height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * Only the horizontal padding is set; the top and bottom are forced to 0. For custom tabs with
     * an inner text view, the padding goes on that view.
     */
    private void setTabPadding(View view, int position) {
        int paddingLeft = paddingLeftMap.get(position, tabPaddingLeftRight);
        int paddingRight = paddingRightMap.get(position, tabPaddingLeftRight);
        if(useCustomTabs && findTextView(view) != null){
            findTextView(view).setPadding(paddingLeft, 0, paddingRight, 0);
        }else {
            view.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    /**
     * Reapplies the cached per-position horizontal padding while keeping the current top and
     * bottom. A cache value of 0 or a missing one means keep the current side, and setPadding is
     * called only when something differs.
     */
    protected void restoreTabPadding(View tab,int childIndex) {
        int paddingLeft = tab.getPaddingLeft();
        int paddingRight = tab.getPaddingRight();
        int paddingTop = tab.getPaddingTop();
        int paddingBottom = tab.getPaddingBottom();
        int cachePaddingLeft = paddingLeftMap.get(childIndex, 0);
        int cachePaddingRight = paddingRightMap.get(childIndex, 0);

        if(cachePaddingLeft == 0 ){
            cachePaddingLeft = paddingLeft;
        }
        if(cachePaddingRight == 0){
            cachePaddingRight = paddingRight;
        }
        if(cachePaddingLeft != paddingLeft || cachePaddingRight != paddingRight){
            tab.setPadding(cachePaddingLeft, paddingTop, cachePaddingRight, paddingBottom);
        }
    }

    /**
     * Bridges pager callbacks into the strip's state and drawing, then forwards each callback to
     * pageChangeListener.
     */
    protected class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager comes to rest, the strip snaps the current tab into its aligned
            // position.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // When the reported left page differs from curTabPosition, the old tab gets its full
            // colors back and the group's check is cleared, so updateTabColors rechecks the right
            // tab once the offset reaches 0.
            View childView = tabsContainer.getChildAt(curTabPosition);
            if(curTabPosition != position){
                if(childView instanceof TextView){
                    applySelectedColor(curTabPosition, (TextView)childView);
                }
                tabsContainer.clearCheck();
            }
            // The old next tab is reset too, unless it is the new left page that updateTabColors
            // is about to handle.
            if(curTabPosition + 1 != position
                    && (tabsContainer.getChildAt(curTabPosition + 1) instanceof TextView)){
                applySelectedColor(curTabPosition + 1, (TextView)tabsContainer.getChildAt(curTabPosition + 1));
            }
            curTabPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            // In non-centering mode the strip follows the drag: a tab 200 wide at offset 0.25
            // scrolls 50 px into that tab.
            if (!scrollToCenter && (tabsContainer.getChildAt(position) != null)) {
                scrollToChild(position, (int) (tabsContainer.getChildAt(position).getWidth() * positionOffset));
            }
            //当前的tab颜色变化
            updateTabColors();
            //绘制带动下划线变化
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        /**
         * Commits the selection: records it, bolds the tab, restyles every tab and applies the
         * gradient, in that order, because styleTab clears shaders on unselected tabs only after
         * selectedPosition is updated.
         */
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Centering mode scrolls only when a page is selected, not while dragging.
            if (scrollToCenter) {
                scrollToChild(position, 0);
            }

            setBoldTypeface(position);
            //更新所有tab的样式
            updateTabStyles();
            setTextGradientColor(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
            clickingTab = false;
        }

    }


    protected void updateTabStyles() {
        // Limited to the smaller of the child count and tabCount, so a container and adapter out
        // of step cannot index past either.
        int count = Math.min(tabsContainer.getChildCount(),tabCount);
        View tab = null;
        for (int i = 0; i < count; i++) {
            tab = tabsContainer.getChildAt(i);
            if(tab == null){
                continue;
            }
            //每一个tab的背景
            tab.setBackgroundResource(tabBackground);
            //每一个tab是否需要重新设置Padding属性
            restoreTabPadding(tab,i);
            if (useCustomTabs) {
                TextView textView = findTextView(tab);
                // For custom tabs only the inner text view is styled; styleTab ignores null.
                styleTab(textView,i);
            } else {
                if (tab instanceof TextView) {
                    //这里实际上是title的文字颜色
                    styleTab((TextView) tab,i);
                }
            }
        }
    }

    /**
     * Moves bold from the previous boldPosition to position; a negative boldPosition disables this
     * and leaves it negative.
     */
    protected void setBoldTypeface(int position) {
        if (getBoldPosition() < 0) {
            return;
        }

        View oldBoldTab = tabsContainer.getChildAt(getBoldPosition());

        if (oldBoldTab instanceof TextView) {
            ((TextView)oldBoldTab).setTypeface(typeface, typefaceStyle);
        }

        View newBoldTab = tabsContainer.getChildAt(position);
        if (newBoldTab instanceof TextView) {
            ((TextView)newBoldTab).setTypeface(typeface, Typeface.BOLD);
        }

        boldPosition = position;

    }

    /**
     * Holds curTabPosition under the name scrollPosition, next to the view's base saved state.
     */
    private static class SavedState extends BaseSavedState {
        private int scrollPosition;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable state) {
            super(state);
        }

        /**
         * Must read fields in the order writeToParcel writes them: first the base state, then the
         * int.
         */
        private SavedState(Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollPosition);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the page index is saved; the scroll offset and selection are rebuilt from it and
        // the pager.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollPosition = curTabPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a SavedState goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        // A ClassCastException from restoring the base state is caught, so the page index is still
        // restored.
        try {
            super.onRestoreInstanceState(ss.getSuperState());
        } catch (ClassCastException e) {
        }

        curTabPosition = ss.scrollPosition;

        // Requests a new layout pass after the index changes.
        requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Forwards each scroll change of the strip, along with the tab container, to every scroll
        // listener.
        super.onScrollChanged(l, t, oldl, oldt);
        for (TabScrollListener listener : scrollListeners) {
            if (listener != null) {
                listener.onScrolled((ViewGroup)this.tabsContainer, l, t, oldl, oldt);
            }
        }
    }

    /**
     * Only redraws; existing tabs pick up caps the next time styleTab runs, and only when the
     * value is true.
     */
    public void setAllCaps(boolean textAllCaps) {
        if (this.textAllCaps != textAllCaps) {
            this.textAllCaps = textAllCaps;
            invalidate();
        }
    }

    /**
     * Sets the index without restyling; setBoldTypeface or the next styleTab applies it.
     */
    public void setBoldPosition(int position) {
        boldPosition = position;
    }

    /**
     * Takes effect when notifyDataSetChanged next builds tabs, so it should be called before
     * setViewPager.
     */
    public void setCustomTabProvider(CustomTabProvider tabProvider) {
        customTabProvider = tabProvider;
        useCustomTabs = true;
    }

    /**
     * Used by styleTab, so it reaches tabs at the next restyle.
     */
    public void setDefaultSelectedTabTextSize(int size){
        defaultSelectedTabTextSize = size;
    }

    /**
     * Read in drawDividers, so a redraw is enough.
     */
    public void setDividerColor(int dividerColor) {
        if (this.dividerColor != dividerColor) {
            this.dividerColor = dividerColor;
            invalidate();
        }
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(ContextCompat.getColor(getContext(), resId));
    }

    /**
     * dividerPadding insets each divider from the top and bottom edges of the strip.
     */
    public void setDividerPadding(int dividerPadding) {
        if (this.dividerPadding != dividerPadding) {
            this.dividerPadding = dividerPadding;
            invalidate();
        }
    }
    /**
     * Read on the next drawIndicator pass; no redraw is requested here.
     */
    public void setEnableIndicatorGradientColor(boolean enable) {
        this.enableIndicatorGradient = enable;
    }

    /**
     * Turning gradients off strips the shader from every text tab; turning them on applies one
     * only to the selected tab.
     */
    public void setEnableTabGradientColor(boolean enable) {
        this.enableTabGradient = enable;
        //如果关闭了Title Gradient 所有tab都需要清除Shader
        if(!enableTabGradient){
            int min = Math.min(tabsContainer.getChildCount(), tabCount);
            View childAt = null;
            for (int i = 0; i < min; i++) {
                childAt = tabsContainer.getChildAt(i);
                if(childAt != null && (childAt instanceof TextView)){
                    ((TextView)childAt).getPaint().setShader(null);
                }

            }
        }else{
            setTextGradientColor(selectedPosition);
        }

    }

    /**
     * Raises the indicator by this many pixels above its normal baseline.
     */
    public void setIndicatorBottomPadding(int indicatorBottomPadding) {
        if (this.indicatorBottomPadding != indicatorBottomPadding) {
            this.indicatorBottomPadding = indicatorBottomPadding;
            invalidate();
        }
    }

    /**
     * Also makes tint-mode smile drawing rebuild its cached bitmap.
     */
    public void setIndicatorColor(int indicatorColor) {
        if (this.indicatorColor != indicatorColor) {
            this.indicatorColor = indicatorColor;
            invalidate();
        }
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(ContextCompat.getColor(getContext(), resId));
    }
    public void setIndicatorGradientEndColor(int gradientEndColor){
        this.gradientEndColor = gradientEndColor;
    }

    public void setIndicatorGradientStartColor(int gradientStartColor){
        this.gradientStartColor = gradientStartColor;
    }

    /**
     * In rectangle mode the stroke width is not used, since the rectangle height comes from
     * indicatorHeight directly.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        if (this.indicatorHeight != indicatorLineHeightPx) {
            this.indicatorHeight = indicatorLineHeightPx;
            if (!indicatorRect) {
                indicatorPaint.setStrokeWidth(this.indicatorHeight);
            }
            invalidate();
        }
    }

    public void setIndicatorRoundRadius(int indicatorRoundRadius){
        if(this.indicatorRoundRadius != indicatorRoundRadius){
            this.indicatorRoundRadius = indicatorRoundRadius;
            invalidate();
        }
    }

    public void setIndicatorRoundRect(boolean indicatorRect){
        if(this.indicatorRect != indicatorRect){
            this.indicatorRect = indicatorRect;
            invalidate();
        }
    }

    /**
     * Takes effect when drawIndicator next rebuilds its cached smile bitmap.
     */
    public void setIndicatorSmileRes(int smileRes) {
        this.smileRes = smileRes;
    }

    /**
     * No redraw is requested; the new type is used on the next draw.
     */
    public void setIndicatorType(TabStripIndicatorType indicatorType) {
        this.indicatorType = indicatorType;
    }

    public void setIndicatorWidth(int indicatorLineWidthPx) {
        if (this.indicatorWidth != indicatorLineWidthPx) {
            this.indicatorWidth = indicatorLineWidthPx;
            invalidate();
        }
    }

    public void setOnMovedListener(OnTabMovedListener listener) {
        onMovedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Read by scrollToChild, so it applies at the next scroll.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        if (scrollOffset != scrollOffsetPx) {
            scrollOffset = scrollOffsetPx;
            invalidate();
        }
    }

    /**
     * Changes scrollToChild's branch and when onPageSelected scrolls.
     */
    public void setSelectTabToCenter(boolean isSelectTabToCenter) {
        scrollToCenter = isSelectTabToCenter;
    }

    /**
     * Padding and layout params are set in addTab, so existing tabs keep theirs until the tabs are
     * rebuilt.
     */
    public void setShouldExpand(boolean shouldExpand) {
        if (this.shouldExpand != shouldExpand) {
            this.shouldExpand = shouldExpand;
            requestLayout();
        }
    }

    /**
     * The background reaches tabs in updateTabStyles, not through this redraw.
     */
    public void setTabBackground(int resId) {
        if (tabBackground != resId) {
            tabBackground = resId;
            invalidate();
        }
    }

    /**
     * Called after the page change that a tab click requests.
     */
    protected OnClickListener tabClickListener;

    public void setTabClickListener(OnClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * The new default reaches tabs through setTabPadding when tabs are next built; updateTabStyles
     * reapplies backgrounds, cached padding and text styling.
     */
    public void setTabPaddingLeftRight(int tabPaddingLeftRightPx) {
        if (tabPaddingLeftRight != tabPaddingLeftRightPx) {
            this.tabPaddingLeftRight = tabPaddingLeftRightPx;
            updateTabStyles();
        }
    }

    /**
     * While true, tab clicks change nothing and no click listener is called.
     */
    public void setTabStripForbidden(boolean forbidden) {
        this.tabStripForbidden = forbidden;
    }

    /**
     * The comparison is by reference; a different list with equal colors still restyles every tab.
     */
    public void setTabTextColor(ColorStateList textColor) {
        if (tabTextColor != textColor) {
            this.tabTextColor = textColor;
            updateTabStyles();
        }
    }

    public void setTextColorResource(int resId) {
        setTabTextColor(ContextCompat.getColorStateList(getContext(), resId));
    }

    /**
     * The value is in pixels and is applied to text tabs through updateTabStyles.
     */
    public void setTextSize(int textSizePx) {
        if (textSize != textSizePx) {
            this.textSize = textSizePx;
            updateTabStyles();
        }
    }

    /**
     * Only text tabs trigger this callback.
     */
    public void setTextTabAddListener(TabAddListener listener) {
        this.tabAddListener = listener;
    }

    public void setUnderlineColor(int underlineColor) {
        if (this.underlineColor != underlineColor) {
            this.underlineColor = underlineColor;
            invalidate();
        }
    }

    public void setUnderlineColorResource(int resId) {
        setUnderlineColor(ContextCompat.getColor(getContext(), resId));
    }

    /**
     * The stroke width is updated so the next drawUnderline uses the new height.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        if (underlineHeight != underlineHeightPx) {
            underlineHeight = underlineHeightPx;
            underlinePaint.setStrokeWidth(this.underlineHeight);
            invalidate();
        }
    }
    public int getBoldPosition() {
        return boldPosition;
    }

    /**
     * The page at the left edge of the current drag, which can differ from the selected page
     * mid-swipe.
     */
    public int getCurTabPosition() {
        return curTabPosition;
    }

    /**
     * The last page passed to onPageSelected.
     */
    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    public CustomTabProvider getCustomTabProvider() {
        return customTabProvider;
    }

    public int getDefaultSelectedTabTextSize(){
        return defaultSelectedTabTextSize;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    public int getIndicatorBottomPadding() {
        return indicatorBottomPadding;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }
    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getIndicatorRoundRadius(){
        return  indicatorRoundRadius;
    }

    public TabStripIndicatorType getIndicatorType() {
        return indicatorType;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    /**
     * The listener registered on the pager, shared so it can be removed before re-adding.
     */
    protected PageListener getPageListener() {
        return pageListener;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public ColorStateList getTabTextColor() {
        return tabTextColor;
    }

    /**
     * The actual container is the RadioGroup built in init.
     */
    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
    /**
     * 给selectedTab设置Gradient
     * @param position
     */
    protected void setTextGradientColor(int position){
        // Applies the gradient only when tab gradients are enabled and the position names an
        // existing tab.
        if(!enableTabGradient){
            return;
        }
        if(position < 0 || position>= tabsContainer.getChildCount()){
            return;
        }
        View tabView = tabsContainer.getChildAt(position);
        if(tabView instanceof TextView) {
            // Per-position colors win; otherwise the default pair is used.
            int[] colors = tabGradientColors.get(position);
            if(colors == null){
                colors = defaultGradientColors;
            }
            // The gradient spans the tab's width from x 0 with evenly spaced colors and clamps
            // beyond the edges, so it needs a laid-out tab with a real width.
            Shader shader = new LinearGradient(0f, 0f, ((TextView)tabView).getWidth(), 0.0f, colors,
                    null, Shader.TileMode.CLAMP);
            ((TextView)tabView).getPaint().setShader(shader);
            ((TextView)tabView).invalidate();
        }
    }
}
