/*
 * A fixed-length numeric code input that draws its own slots, digits and blinking cursor instead
 * of the standard EditText look. Construction reads the attributes, then sets up the input rules
 * and paints; that order matters because the length filter and paints use codeNum and the colours.
 * Each onDraw recomputes the slot width from the view width, then paints the slots, the typed
 * digits and the cursor, all keyed off the current text length. A Handler loop toggles the cursor
 * and redraws every 500 ms. setErrorPending paints every slot in the error colour until a delayed
 * reset clears the flag.
 */
package psdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;

public class PVCE extends EditText {
    /**
     * Half-period of the cursor blink in milliseconds: the cursor is shown for 500 ms, then hidden
     * for 500 ms.
     */
    private static final long BLINK_COOL = 500;
    /**
     * Null until the first draw and again after detach; blinkRunnable stops rescheduling itself
     * while it is null.
     */
    private Handler handler;
    private boolean errorPending = false;
    /**
     * Number of slots; it also caps the text length through the filter set in initInputBehavior.
     */
    private int codeNum;
    private int normalColor;
    private int highlightColor;
    private int cursorColor;
    private int errorColor;
    private int cursorHeight;
    private int underlineWidth;
    private int underlineStrokeWidth;
    private int cursorStrokeWidth;
    private int spaceWidth;
    /**
     * 1 draws a bottom line per slot, 2 draws a stroked rounded box; other values draw no slot
     * outline.
     */
    private int bgType;
    private int rectRadius;
    private Paint normalPaint = null;
    private Paint highlightPaint = null;
    private Paint cursorPaint = null;
    private TextPaint textPaint = null;
    private InputFinishListener inputFinishListener = null;

    public interface InputFinishListener {
        void onInputFinished(String code);
    }

    public void setInputFinishListener(InputFinishListener inputFinishListener) {
        this.inputFinishListener = inputFinishListener;
    }
    /**
     * Flipped by blinkRunnable and read by drawCursor.
     */
    private boolean cursorVisible;

    public PVCE(Context context) {
        super(context);
        init(context, null, 0, 0);
    }
    public PVCE(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PVCE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }
    public PVCE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Slot width follows the real view width on every draw, so the underline_width attribute
        // only feeds the minimum size in onMeasure.
        updateUnderlineWidth(getWidth());
        int index = getCurrentIndex();
        // The baseline sits one stroke width above the bottom so the full stroke stays inside the
        // view.
        int underlineY = getHeight() -underlineStrokeWidth; // distance to top
        drawUnderlines(canvas, index, underlineY);
        drawCharacters(canvas, index);
        drawCursor(canvas, index, underlineY);
        // The handler is only created here, on the first draw. Until then setErrorPending posts its
        // reset through the view.
        if (handler == null) {
            startBlink();
        }
    }

    private void updateUnderlineWidth(int metricsWidth) {
        // Integer division drops any remainder; for example width 700, 6 slots and 20 px gaps give
        // (700 - 5 * 20) / 6 = 100. codeNum must be at least 1.
        int width = (metricsWidth - (codeNum - 1) * spaceWidth) / codeNum;
        underlineWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        // Smallest width that fits every slot plus the gaps between them; the defaults give 6 *
        // 100 + 5 * 20 = 700.
        int minimalWidth = underlineWidth * codeNum + spaceWidth *(codeNum - 1);
        measuredWidth = measuredWidth < minimalWidth ? minimalWidth: measuredWidth;
        measuredHeight = measuredHeight < cursorHeight ? cursorHeight: measuredHeight;
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measuredWidth, widthSpecMode),
                MeasureSpec.makeMeasureSpec(measuredHeight, heightMeasureMode));
    }

    private void drawUnderlines(Canvas canvas, int index, int bottom) {
        int left;
        int right;
        for (int i = 0; i < codeNum; ++i) {
            left = (underlineWidth + spaceWidth) * i;
            right = left + underlineWidth;

            // The error state takes priority and colours every slot, filled or not.
            if (errorPending) {
                highlightPaint.setColor(errorColor);
                drawUnderline(canvas, left, right, bottom, highlightPaint);
            } else if (i < index || (i == index && bgType == 2)) {
                // highlightPaint is shared by the error and highlight cases, so its colour is
                // reset before each use.
                highlightPaint.setColor(highlightColor);
                drawUnderline(canvas, left, right, bottom, highlightPaint);
            } else {
                drawUnderline(canvas, left, right, bottom, normalPaint);
            }
        }
    }

    private void drawUnderline(Canvas c, int left, int right, int bottom, Paint paint) {
        if (1 == bgType) {
            c.drawLine(left, bottom, right, bottom, paint);
        } else if (2 == bgType) {
            // This permanently switches the passed paint to stroke style, which only matters for
            // box mode.
            paint.setStyle(Paint.Style.STROKE);
            // Insetting by half the stroke keeps the box edge fully inside the slot and the view
            // top.
            int startX = left + underlineStrokeWidth / 2;
            int startY = underlineStrokeWidth / 2;
            int endX = right - underlineStrokeWidth / 2;
            int endY = bottom;
            RectF rectF = new RectF(startX, startY, endX, endY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.drawRoundRect(rectF, rectRadius, rectRadius, paint);
            } else {
                c.drawRect(rectF, paint);
            }
        }
    }

    private void drawCharacters(Canvas canvas, int currentIndex) {
        for (int i = 0; i < codeNum; ++i) {
            int start = i * (underlineWidth + spaceWidth);
            // Only slots below the text length have a character; the slot index matches the
            // character index.
            if (i < currentIndex) {
                CharSequence text = getEditableText();
                CharSequence words = String.valueOf(text.charAt(i));
                Rect bounds = new Rect();
                textPaint.getTextBounds(String.valueOf(words), 0, 1, bounds);
                // Centres the glyph horizontally in its slot: for slot 2 with width 100 and gap 20
                // the slot starts at 240, so the glyph is centred on 290.
                int x = start + underlineWidth / 2 - bounds.centerX();
                // Places the baseline half a glyph height below the canvas centre, which
                // vertically centres the glyph's measured bounds.
                int y = canvas.getHeight() / 2 + bounds.height() / 2;
                canvas.drawText(String.valueOf(words), x, y, textPaint);
            }
        }
    }

    private void drawCursor(Canvas canvas, int index, int underlineY) {
        // Once every slot is filled, index equals codeNum and the cursor is no longer drawn.
        if (cursorVisible && index < codeNum) {
            int cursorX = index * (underlineWidth + spaceWidth) + underlineWidth / 2;
            // Centres the cursor in the space above the baseline, shifted down by one stroke
            // width; with height 104, stroke 4 and cursor height 36, underlineY is 100 and the
            // cursor spans 36 to 72.
            int startY = (underlineY - cursorHeight) / 2 + underlineStrokeWidth;
            canvas.drawLine(cursorX, startY, cursorX, startY + cursorHeight, cursorPaint);
        }
    }

    private int getCurrentIndex() {
        CharSequence text = getEditableText();
        return text.length() < 0 ? 0: text.length();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing every queued message stops the blink loop, and nulling the handler lets the
        // next onDraw start a fresh loop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        errorPending = false;
    }

    private Runnable errorResetRunnable = new Runnable() {
        @Override
        public void run() {
            errorPending = false;
            if (handler != null) {
                handler.removeCallbacks(errorResetRunnable);
            }
        }
    };

    /**
     * 设置错误状态为errorPending持续时间，之后自动取消状态
     * @param interval 单位ms
     */
    public void setErrorPending(final int interval) {
        // drawUnderlines reads the flag on the next draw; the blink loop redraws at least every
        // 500 ms.
        errorPending = true;
        if (handler != null) {
            handler.postDelayed(errorResetRunnable, interval);
        } else {
            postDelayed(errorResetRunnable, interval);
        }
    }
    public void showErrorState() {
        // A fixed 650 ms error flash.
        setErrorPending(650);
    }
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run flips visibility, repaints and queues itself again, giving one continuous
            // loop per handler.
            cursorVisible = !cursorVisible;
            invalidate();
            if (handler != null) {
                handler.postDelayed(this, BLINK_COOL);
            }
        }
    };

    private void initInputBehavior() {
        // Selection, long press and the native cursor are turned off because the view draws its
        // own cursor and slots.
        setTextIsSelectable(false);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(codeNum);
        setFilters(filters);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setLongClickable(false);
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches exactly codeNum characters, so deleting and
                // retyping the last digit reports the code again.
                if (s.length() == codeNum) {
                    PassportLog.log("PVCE: ", "code fill all");
                    if (inputFinishListener != null) {
                        inputFinishListener.onInputFinished(s.toString());
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);    //去掉底部线
        }
    }

    private void startBlink() {
        if (handler == null) {
            // The handler binds to the looper of the calling thread, which is the drawing thread
            // here.
            handler = new Handler();
        }
        // Clearing the queue first ensures only one blink loop runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.post(blinkRunnable);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes must be read first, since the filter uses codeNum and the paints use the
        // colours and stroke widths.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        initInputBehavior();
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PVCE, defStyleAttr, defStyleRes);
        if (typedArray != null) {
            // Defaults apply when an attribute is absent: 6 slots, theme colours and the pixel
            // sizes below.
            codeNum = typedArray.getInt(R.styleable.PVCE_code_num, 6);
            LightColors uiStyle = ThemeManager.getInstance().getColors();
            int textColor = PsdkUtils.parseColor(uiStyle.primaryTextColor);
            int accentColor = PsdkUtils.parseColor(uiStyle.accentColor);
            int errorColor = PsdkUtils.parseColor(uiStyle.errorColor);
            normalColor = typedArray.getColor(R.styleable.PVCE_normal_color, textColor);
            highlightColor = typedArray.getColor(R.styleable.PVCE_highlight_color, accentColor);
            cursorColor = typedArray.getColor(R.styleable.PVCE_cursor_color, accentColor);
            // The local errorColor shadows the field, hence the explicit this.
            this.errorColor = typedArray.getColor(R.styleable.PVCE_error_color, errorColor);
            spaceWidth = typedArray.getDimensionPixelSize(R.styleable.PVCE_space_width, 20);
            underlineWidth = typedArray.getDimensionPixelSize(R.styleable.PVCE_underline_width, 100);
            underlineStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.PVCE_underline_stroke_width, 4);
            cursorStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.PVCE_cursor_stroke_width, 4);
            cursorHeight = typedArray.getDimensionPixelSize(R.styleable.PVCE_cursor_height, 36);
            bgType = typedArray.getInt(R.styleable.PVCE_bg_type, 1);
            rectRadius = typedArray.getDimensionPixelSize(R.styleable.PVCE_rect_radius, 8);
            int textColorType =  typedArray.getInt(R.styleable.PVCE_text_color_type, 1);
            setTextColor(PsdkUtils.parseColor(getTextColorForType(textColorType)));
            typedArray.recycle();
        }
    }

    /**
     * Any value other than 2 or 3, including 1, falls through to the primary text colour.
     */
    private String getTextColorForType(int textColorType) {
        LightColors uiStyle = ThemeManager.getInstance().getColors();
        switch (textColorType) {
            default:
            case 1:
                return uiStyle.primaryTextColor;
            case 2:
                return uiStyle.bodyTextColor;
            case 3:
                return uiStyle.hintTextColor;
        }
    }

    private void initPaints() {
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setStrokeWidth(underlineStrokeWidth);
        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStrokeWidth(underlineStrokeWidth);
        cursorPaint = new Paint();
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStrokeWidth(cursorStrokeWidth);
        // Reusing the EditText's own paint keeps the digits in the view's text size and typeface.
        textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
    }
}
