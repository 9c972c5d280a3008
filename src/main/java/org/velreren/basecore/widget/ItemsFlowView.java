/*
 * Animates copies of one bitmap flowing across a transparent surface drawn over other content,
 * then removes the view from its parent. When the surface is created, a background HandlerThread
 * starts. surfaceChanged records the size and posts an init message, whose handling (restart)
 * builds the items and starts a draw loop of self-rescheduling messages at about 60 frames per
 * second. Each frame draws every FlowItem at its fade alpha, advances it and drops items that have
 * left the view. When the list empties, the view starts another round or, after the last of
 * showTimes rounds, stops the loop, quits the thread, reports the key and detaches itself.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.velreren.baselib.utils.display.DensityUtils;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ItemsFlowView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ItemsFlowView";
    /**
     * Speeds are pixels moved per frame at the 60 fps target; if 200 dp maps to 600 px,
     * NORMAL_SPEED is 600 / 60 = 10 px per frame, with any remainder dropped by integer division.
     */
    private static final int FAST_SPEED = DensityUtils.dpToPx(300.0f) / 60;// px per frame
    private static final int NORMAL_SPEED = DensityUtils.dpToPx(200.0f) / 60;// px per frame
    private static final int SLOW_SPEED = DensityUtils.dpToPx(150.0f) / 60;// px per frame

    private SurfaceHolder holder;
    private Paint paint;
    private FlowHandler handler;
    private HandlerThread handlerThread;

    /**
     * Margin kept free on both sides when vertical items pick their start x, and the lower x limit
     * at which move stops sideways drift.
     */
    private int padding = DensityUtils.dpToPx(10.0f);
    private int width, height;

    /**
     * Items animating in the current round; finishedItems collects the ones to remove each frame
     * so the list is not changed while it is being iterated.
     */
    private List<FlowItem> items = new ArrayList<>();
    private List<FlowItem> finishedItems = new ArrayList<>();
    /**
     * Size of the unscaled source bitmap, used by the start, bound and off-screen checks even
     * though each item draws a copy scaled to 0.7 to 0.9.
     */
    private int bitmapWidth, bitmapHeight;
    /**
     * Read only in FlowItem.reset, so a new speed takes effect when the next round of items is
     * created.
     */
    private int speed = NORMAL_SPEED;
    private int itemCount = 10;// 滚动的个数
    /**
     * Height of the band that each item's start position is spread over, set in surfaceChanged to
     * height / itemCount.
     */
    private int slotHeight;

    /**
     * Number of rounds to play; drawFrame decrements it each time a round empties and ends the
     * show when it reaches zero.
     */
    private int showTimes = 1;//展示的次数
    private Bitmap bitmap;
    private DIRECTION direction = DIRECTION.DOWN;
    /**
     * Passed to ImageUtils2.onShowFinished once the last round ends.
     */
    private String key;

    public ItemsFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ItemsFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    /**
     * Should be set before items are created: drawFrame skips drawing while it is null, and the
     * stored width and height feed the position math.
     */
    public void setBitmapItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public void setDirection(DIRECTION direction) {
        this.direction = direction;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }


    /**
     * Queues the next MODE_DRAW on the render thread; it does nothing once release has cleared the
     * handler.
     */
    private void scheduleDraw(int frameDelayMills) {
        if (handler != null) {
            if (frameDelayMills == 0) {
                handler.sendEmptyMessage(MODE_DRAW);
            } else {
                handler.sendEmptyMessageDelayed(MODE_DRAW, frameDelayMills);
            }
        }
    }

    /**
     * Runs on the handler thread as one frame of the loop: it draws, advances and prunes the
     * items, then schedules itself again.
     */
    private void drawFrame() {
        DebugLog.d(TAG, "draw: ", items.size());
        try {
            long timeStart = System.currentTimeMillis();
            // An empty list means the round is over. With showTimes 2, the first round empties,
            // showTimes becomes 1 and a new round is created; when that round empties, it becomes
            // 0 and the show finishes.
            if (items.size() <= 0) {
                showTimes--;
                if (showTimes > 0) {
                    createItems();
                } else {
                    // Drop any queued frame, then tear down the thread and detach the view;
                    // returning here schedules no further frame.
                    cancelDraw();

                    release();
                    ImageUtils2.onShowFinished(key);
                    return;
                }
            }

            if (bitmap == null) {
                return;
            }

            // lockCanvas returns null when the surface is not available, in which case nothing is
            // drawn.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            // Clear the previous frame to fully transparent pixels; with the translucent format,
            // only the items show over the content beneath.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            finishedItems.clear();
            for (FlowItem item : items) {
                paint.setAlpha(item.getAlpha());
                canvas.drawBitmap(item.getBitmap(), item.positionX, item.positionY, paint);
                // An item that has left the view is still drawn this frame, then queued for
                // removal instead of being moved again.
                if (item.isOffScreen()) {
                    finishedItems.add(item);
                } else {
                    item.move();
                }
            }

            holder.unlockCanvasAndPost(canvas);
            // Removal happens after the loop because removing from items while iterating over it
            // would throw ConcurrentModificationException.
            for (FlowItem item : finishedItems) {
                items.remove(item);
            }

            long timeEnd = System.currentTimeMillis();
            long timeTake = timeEnd - timeStart;
            // Frame budget of 1000 / 60 = 16 ms in integer math. A frame that took 5 ms schedules
            // the next one in 11 ms; a frame that took 16 ms or more schedules the next one
            // immediately.
            long gapTime = 1000 / 60;
            if (timeTake < gapTime) {
                scheduleDraw((int) (gapTime - timeTake));
            } else {
                scheduleDraw(0);
            }
        } catch (Exception e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Replaces all items with itemCount new ones. One Random is shared so that every item draws
     * its scale and start from the same sequence, and the index selects which slot the item starts
     * in.
     */
    private void createItems() {
        items.clear();
        Random random = new Random();
        for (int i = 0; i < itemCount; i++) {
            items.add(new FlowItem(i, direction, random, bitmap));
        }
    }

    /**
     * Makes the surface translucent and places it above the window, so cleared pixels show the
     * content underneath.
     */
    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);

        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        paint = new Paint();
    }

    private void cancelDraw() {
        if (handler != null) {
            handler.removeMessages(MODE_DRAW);
        }
    }

    /**
     * MODE_INIT rebuilds the items and starts the animation; MODE_DRAW draws one frame.
     */
    private static final int MODE_INIT = 1;
    private static final int MODE_DRAW = 2;

    /**
     * Dispatches messages on the background looper to the view. The view is held weakly so that
     * queued or delayed messages do not keep it alive; if it has been collected, the message is
     * ignored.
     */
    private static class FlowHandler extends Handler {
        private WeakReference<ItemsFlowView> viewRef;

        private FlowHandler(Looper looper, ItemsFlowView view) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.d(TAG, "handleMessage:", msg);

            ItemsFlowView view = viewRef.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case MODE_INIT:
                    view.restart();
                    break;
                case MODE_DRAW:
                    view.drawFrame();
                    break;
            }
        }
    }

    /**
     * Removes pending frames before rebuilding, so that a queued frame from the previous loop does
     * not run alongside the new one, then draws the first frame at once.
     */
    public void restart() {
        cancelDraw();
        createItems();
        scheduleDraw(0);
    }

    /**
     * Maps a speed name to a preset; any value other than "fast" or "slow", including null,
     * selects the normal speed.
     */
    public void setSpeed(String speed) {
        if ("fast".equals(speed)) {
            this.speed = FAST_SPEED;
        } else if ("slow".equals(speed)) {
            this.speed = SLOW_SPEED;
        } else {
            this.speed = NORMAL_SPEED;
        }
    }

    /**
     * Clears the queue and quits the looper, then detaches the view through post, because this may
     * run on the handler thread rather than the UI thread. Nulling handler turns later
     * scheduleDraw and cancelDraw calls into no-ops.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(ItemsFlowView.this);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.d(TAG, "surfaceCreated:", holder);
        // Each new surface gets a new thread and handler; drawing does not start until
        // surfaceChanged sends MODE_INIT.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new FlowHandler(handlerThread.getLooper(), this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.d(TAG, "surfaceChanged:", holder, width, height);
        this.width = width;
        this.height = height;
        // Splits the height into itemCount slots, for example 1000 px / 10 = 100 px per slot, so
        // vertical items enter one after another rather than all together.
        slotHeight = this.height / itemCount;
        if (handler != null) {
            // Every size change restarts the animation, with positions computed for the new size.
            handler.sendEmptyMessage(MODE_INIT);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.d(TAG, "surfaceDestroyed:", holder);
        release();
    }

    public enum DIRECTION {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * One moving copy of the bitmap; it reads the view's size, speed and bitmap size when it is
     * placed and moved.
     */
    private class FlowItem {
        private float positionX;
        private float positionY;
        /**
         * Pixels added along the travel axis per frame, negative for LEFT and UP; drift is the
         * sideways movement per frame for vertical flows.
         */
        private float velocity;
        private float drift;

        private float fadeStartX;
        private float fadeEndX;
        private float fadeStartY;
        private float fadeEndY;

        private int index;
        private DIRECTION direction;
        private Bitmap bitmap;

        /**
         * Full opacity before fadeStart, zero past fadeEnd, and a linear ramp between them. For
         * DOWN in a 1000 px view, fadeStartY is 300 and fadeEndY is 900; at y = 600, alpha = (900
         * - 600) / (900 - 300) = 0.5, giving 127.
         */
        private int getAlpha() {
            float alpha;
            switch (direction) {
                case LEFT:
                    if (positionX > fadeStartX) {
                        return 255;
                    } else if (positionX < fadeEndX) {
                        return 0;
                    } else {
                        alpha = (fadeEndX - positionX) / (fadeEndX - fadeStartX);
                    }
                    break;
                case RIGHT:
                    if (positionX < fadeStartX) {
                        return 255;
                    } else if (positionX > fadeEndX) {
                        return 0;
                    } else {
                        alpha = (fadeEndX - positionX) / (fadeEndX - fadeStartX);
                    }
                    break;
                case UP:
                    if (positionY > fadeStartY) {
                        return 255;
                    } else if (positionY < fadeEndY) {
                        return 0;
                    } else {
                        alpha = (fadeEndY - positionY) / (fadeEndY - fadeStartY);
                    }
                    break;
                default://down
                    if (positionY < fadeStartY) {
                        return 255;
                    } else if (positionY > fadeEndY) {
                        return 0;
                    } else {
                        alpha = (fadeEndY - positionY) / (fadeEndY - fadeStartY);
                    }
                    break;
            }
            return (int) (255 * alpha);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Off-screen means the top-left corner is past the far edge, or one bitmap size past the
         * near edge for LEFT and UP.
         */
        private boolean isOffScreen() {
            boolean off;
            switch (direction) {
                case LEFT:
                    off = positionX < 0 - bitmapWidth;
                    break;
                case RIGHT:
                    off = positionX > width;
                    break;
                case UP:
                    off = positionY < -bitmapHeight;
                    break;
                default:
                    off = positionY > height;
                    break;
            }
            return off;
        }

        /**
         * Horizontal flows move only along x. Vertical flows also drift sideways until x leaves
         * the band from padding to width - index - bitmapWidth; drift is then set to zero and the
         * item moves straight.
         */
        private void move() {
            switch (direction) {
                case LEFT:
                    positionX += velocity;
                    break;
                case RIGHT:
                    positionX += velocity;
                    break;
                case UP:
                    positionY += velocity;
                    positionX += drift;
                    if (positionX < padding || positionX > width - index - bitmapWidth) {
                        drift = 0;
                    }
                    break;
                default:
                    positionY += velocity;
                    positionX += drift;
                    if (positionX < padding || positionX > width - index - bitmapWidth) {
                        drift = 0;
                    }
                    break;
            }
        }

        private Random random;

        /**
         * Returns 1 for bounds of 1 or less rather than calling nextInt, which throws on zero or
         * negative bounds, as when the view is narrower than the bitmap plus padding.
         */
        private int nextRandom(int bound) {
            if (bound <= 1) {
                return 1;
            }
            if (random == null) {
                random = new Random();
            }
            return random.nextInt(bound);
        }

        /**
         * Places the item off-screen on its entry side. Horizontal items start up to one width
         * beyond the edge, at a random height and at half speed. Vertical items start one view
         * height beyond the edge, in their index's slot: with height 1000 and slotHeight 100, DOWN
         * item 3 starts between y = -700 and y = -601. The parity of the start x picks the drift
         * sign.
         */
        private void reset() {
            switch (direction) {
                case LEFT:
                    positionX = width + nextRandom(width);
                    positionY = nextRandom(height - bitmapHeight);
                    velocity = -0.5f * speed;

                    fadeStartX = width * 0.7f;
                    fadeEndX = width * 0.100000024f;

                    break;
                case RIGHT:
                    positionX = nextRandom(width) * -1;
                    positionY = nextRandom(height - bitmapHeight);
                    velocity = 0.5f * speed;

                    fadeStartX = width * 0.3f;
                    fadeEndX = width * 0.9f;
                    break;

                case UP:
                    positionX = nextRandom(width - bitmapWidth - padding * 2) + padding;
                    positionY = slotHeight * index + nextRandom(slotHeight) + height;
                    velocity = -1 * speed;
                    if (positionX % 2 == 0) {
                        drift = nextRandom(SLOW_SPEED / 2);
                    } else {
                        drift = nextRandom(SLOW_SPEED / 2) * -1;
                    }

                    fadeStartY = height * 0.7f;
                    fadeEndY = height * 0.100000024f;
                    break;

                default:
                    positionX = nextRandom(width - bitmapWidth - padding * 2) + padding;
                    positionY = slotHeight * index + nextRandom(slotHeight) - height;
                    velocity = speed;
                    if (positionX % 2 == 0) {
                        drift = nextRandom(SLOW_SPEED / 2);
                    } else {
                        drift = nextRandom(SLOW_SPEED / 2) * -1;
                    }

                    fadeStartY = height * 0.3f;
                    fadeEndY = height * 0.9f;
                    break;
            }
        }

        private FlowItem(int index, DIRECTION direction, Random random, Bitmap bitmap) {
            this.index = index;
            this.direction = direction;
            this.random = random;
            // Each item draws its own copy scaled by 0.7, 0.8 or 0.9.
            this.bitmap = ImageUtils2.scaleBitmap(bitmap, 0.7f + random.nextInt(3) / 10.0f);
            reset();
        }
    }
}
