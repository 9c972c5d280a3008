/*
 * Plays a decoded GIF as an Android Drawable. Each draw while running moves a private
 * GifFrameDecoder forward one frame, paints it into the gravity-adjusted bounds, and schedules its
 * own invalidation after that frame's delay, so the host's redraws drive the animation. start,
 * stop and setVisible change state only through setCommand, which stores a command code that
 * applyCommand turns into changes to the running and paused flags or a reset. GifState holds the
 * header, raw bytes and first frame, and each drawable made from it builds its own decoder from
 * them.
 */
package com.iqiyi.finance.imageloader.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.iqiyi.finance.imageloader.gif.decoder.GifFrameDecoder;

/**
 * The three methods {@link #start}, {@link #stop} and {@link #setVisible} are used to make the gif run or not run.
 * <p>
 * Among them, <code>setVisible(boolean visible, boolean restart)</code> is also automatically triggered.
 * <p>
 * The other two methods are manually triggered.
 * <pre>
 * They simply send {@link #command} commands to determine whether to run or stop the animation.
 * </pre>
 */
public class GifDrawable extends Drawable implements Animatable {

    public static final String TAG = GifDrawable.class.toString();

    private final GifState gifState;
    private final Paint paint;
    private final int frameCount;
    /**
     * -1 means no loop limit, and draw then keeps rescheduling instead of calling stop().
     */
    private int loopLimit;
    /**
     * Starts at -1 so the first pass through the last frame brings it to 0; it counts finished
     * loops.
     */
    private int loopCount = -1;
    private final Rect bounds = new Rect();
    private GifFrameDecoder decoder;
    private Bitmap currentFrame;
    /**
     * When false, draw repaints currentFrame without advancing or scheduling.
     */
    private Boolean running = true;
    /**
     * When true, draw paints nothing, not even the current frame.
     */
    private Boolean paused = false;
    /**
     * Last code passed to setCommand; -1 until the first call.
     */
    private int command = -1;
    private int frameIndex;
    private long nextFrameTime;
    private long startTime;
    private long frameDelay;
    /**
     * Set by onBoundsChange so draw recomputes the destination rect on its next call rather than
     * at once.
     */
    private boolean boundsChanged;

    /**
     * Posted by draw through scheduleSelf at the next frame time; invalidating makes the host call
     * draw again, which advances to the following frame.
     */
    private Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * @param data      The gif original data
     * @param autoplay  true means automatic operation
     */
    public GifDrawable(Context context, final int w, final int h, GifHeader gifHeader, byte[] data, Bitmap firstFrame, boolean autoplay) {
        // running is initialised to true, so only autoplay false changes the starting state here.
        this(new GifState(gifHeader, data, context, w, h, firstFrame));
        if (autoplay) {
            running = true;
        } else {
            running = false;
        }
    }

    public GifDrawable(GifState state) {
        if (state == null) {
            throw new NullPointerException("GifState must not be null");
        }

        gifState = state;
        // Each drawable owns its decoder, so drawables built from one GifState animate
        // independently.
        decoder = new GifFrameDecoder();
        paint = new Paint();
        decoder.setData(state.header, state.data);
        // Cached once; draw compares frame indices against it to count loops.
        frameCount = decoder.getFrameCount();
        loopLimit = -1;
        currentFrame = state.firstFrame;
        frameIndex = 0;
    }

    /**
     * Codes -1 and 0 run, 1 holds the current frame, 2 resets to the first frame, and 4 pauses so
     * draw paints nothing; other codes change no state.
     */
    private void applyCommand() {
        switch (command) {
            case -1:
            case 0:
                running = true;
                invalidateSelf();
                break;

            case 1:
                running = false;
                invalidateSelf();
                break;

            case 2:
                reset();
                break;

            case 4:
                running = false;
                paused = true;
                break;

            default:
                break;
        }
    }

    public byte[] getData() {
        return decoder.getData();
    }

    public Bitmap getFirstFrame() {
        return gifState.firstFrame;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Rewinds the decoder's index too, so the next draw's advance restarts the sequence; running
     * is set true, so a reset drawable animates again.
     */
    public void reset() {
        running = true;
        currentFrame = gifState.firstFrame;
        loopCount = -1;
        loopLimit = -1;
        frameIndex = 0;
        decoder.resetFrameIndex();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (paused) {
            // do nothing
        } else {
            if (boundsChanged) {
                // Fits the intrinsic size into getBounds() and writes the result into the bounds
                // field, which every drawBitmap below paints into.
                Gravity.apply(8, getIntrinsicWidth(), getIntrinsicHeight(),
                        getBounds(), bounds);
                boundsChanged = false;
            }
            if (running) {
                // Exactly one frame per draw call, so frames advance only as often as the host
                // redraws.
                decoder.advance();
                currentFrame = decoder.getNextFrame();
                frameIndex = decoder.getCurrentFrameIndex();

                startTime = SystemClock.uptimeMillis();
                frameDelay = decoder.getDelay(frameIndex);
                // For example, uptime 5000 ms and a 100 ms delay give 5100, the uptime at which
                // updateTask is due.
                nextFrameTime = startTime + frameDelay;

                canvas.drawBitmap(currentFrame, null, bounds, paint);
                // Reaching the last index counts one finished loop; with 5 frames that is index 4.
                if (frameIndex == getFrameCount() - 1) {
                    loopCount++;
                }
                if (loopCount > loopLimit && loopLimit != -1) {
                    stop();
                } else {
                    scheduleSelf(updateTask, nextFrameTime);
                }

            } else {
                // Holds the last frame on screen with nothing scheduled, so the image stays still
                // until a command sets running again.
                canvas.drawBitmap(currentFrame, null, bounds, paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return gifState;
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic size is the first frame's pixel size.
        return gifState.firstFrame.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return gifState.firstFrame.getWidth();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
    }

    @Override
    protected boolean onLevelChange(int level) {
        return super.onLevelChange(level);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (!visible) {
            setCommand(3);
        }else if (running) {
            // Becoming visible resets a running drawable, so it restarts from the first frame.
            setCommand(2);
        }
        return super.setVisible(visible, restart);
    }

    /**
     * Start the animation
     */
    @Override
    public void start() {
        setCommand(0);
    }

    /**
     * Stop the animation
     */
    @Override
    public void stop() {
        setCommand(1);
        // Before Honeycomb, stopping also rewinds to the first frame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            reset();
        }
    }

    /**
     * Every state change goes through here, so the stored command and its effect are applied
     * together.
     */
    private void setCommand(int cmd) {
        command = cmd;
        applyCommand();
    }

    /**
     * newDrawable builds a fresh GifDrawable, with its own decoder, over the same header, bytes
     * and first frame.
     */
    static class GifState extends ConstantState {

        GifHeader header;
        byte[] data;
        Bitmap firstFrame;

        public GifState(GifHeader header, byte[] data, Context context, int w, int h, Bitmap firstFrame) {
            // Rejected early because the intrinsic size and reset both read firstFrame.
            if (firstFrame == null) {
                throw new NullPointerException("The first frame of the GIF must not be null");
            }
            this.header = header;
            this.data = data;
            this.firstFrame = firstFrame;
            context.getApplicationContext();
        }

        @Override
        public int getChangingConfigurations() {
            // 0 means no configuration change is reported as affecting this state.
            return 0;
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return newDrawable();
        }

        @Override
        public Drawable newDrawable() {
            return new GifDrawable(this);
        }
    }
}
