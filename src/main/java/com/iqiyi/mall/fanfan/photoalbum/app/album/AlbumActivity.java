/*
 * Looks up the set-up registered under the id in its intent and reads the media tables it asks for
 * into a list. The list is shown as a grid of roughly square cells. Taps toggle a ticked list
 * capped by the allowed count, and the done button hands a copy of that list to the callback. If
 * the callback starts a screen for a result, the album stays open. When that screen returns, the
 * album either closes or takes back the ticked list it sends. The set-up is released once the
 * screen finishes for good.
 */
package com.iqiyi.mall.fanfan.photoalbum.app.album;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.result.AlbumResults;
import com.iqiyi.mall.fanfan.photoalbum.wrapper.AlbumWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The album screen: lists the pictures and/or videos of the media store in a grid, lets the user
 * tick up to the allowed count and hands the ticked files to the caller's callback.
 */
public class AlbumActivity extends Activity {

    public static final String KEY_WIDGET_ID = "album_widget_id";

    private int widgetId;
    private AlbumWidget widget;
    private final List<AlbumFile> files = new ArrayList<>();
    private final ArrayList<AlbumFile> checked = new ArrayList<>();
    private TextView doneView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlbumWidget.start hands out ids from 1 upward, so a missing extra yields 0 and finds
        // nothing.
        widgetId = getIntent().getIntExtra(KEY_WIDGET_ID, 0);
        widget = AlbumWidget.find(widgetId);
        // Without a set-up there is nothing to list or report to, so the screen closes at once.
        // This happens, for example, when the process was recreated and the static registry is
        // empty.
        if (widget == null) {
            finish();
            return;
        }
        setContentView(R.layout.album_activity_album);
        TextView titleView = findViewById(R.id.album_title);
        titleView.setText(widget.getTitle());
        findViewById(R.id.album_back).setOnClickListener(v -> finish());
        doneView = findViewById(R.id.album_done);
        doneView.setOnClickListener(v -> confirm());
        // The ticked list is copied, so ticking here does not change the caller's list.
        if (widget.getCheckedList() != null) {
            checked.addAll(widget.getCheckedList());
        }
        int function = widget.getFunction();
        // Pictures load unless the function is video-only, and videos load unless it is
        // image-only. FUNCTION_ALL therefore loads both tables, pictures first. Each table is
        // sorted newest first, but the two tables are not merged by date.
        if (function != Album.FUNCTION_VIDEO) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_IMAGE);
        }
        if (function != Album.FUNCTION_IMAGE) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_VIDEO);
        }
        RecyclerView recyclerView = findViewById(R.id.album_recycler);
        // A column count below 1 is raised to 1, which avoids a zero span count and a division by
        // zero in the cell size.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, widget.getColumnCount())));
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);
        updateDone();
    }

    /** Reads one media table, newest first, leaving out what the caller filters. */
    private void load(Uri table, int mediaType) {
        // The reads below go by column index: 0 id, 1 path, 2 mime, 3 size, 4 width, 5 height and,
        // for videos only, 6 duration. Reordering this array breaks them.
        String[] columns = mediaType == AlbumFile.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                String mime = cursor.getString(2);
                // Rows without a path or a mime type are skipped, since the filter and the
                // thumbnail need both.
                if (path == null || mime == null) continue;
                // The filter returns true to drop a row: a filter that returns true for
                // "image/gif" leaves gifs out of the grid.
                if (widget.getMimeFilter() != null && widget.getMimeFilter().filter(mime)) continue;
                int width = cursor.getInt(4);
                int height = cursor.getInt(5);
                // Only pictures the store gives no size for are decoded, and only their bounds, so
                // no pixels are loaded. A file that still gives no size is dropped; one that does
                // keeps the decoded width and height.
                if (mediaType == AlbumFile.TYPE_IMAGE && widget.isFilterUndecodable() && (width <= 0 || height <= 0)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) continue;
                    width = options.outWidth;
                    height = options.outHeight;
                }
                // The content uri is the table uri with the row id appended.
                Uri uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                long duration = mediaType == AlbumFile.TYPE_VIDEO ? cursor.getLong(6) : 0;
                files.add(new AlbumFile(path, uri, mime, mediaType, duration, cursor.getLong(3), width, height));
            }
        } catch (RuntimeException e) {
            // No media store (or no permission): the album is shown empty.
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A ticked file is unticked. With a limit of one, a new tap replaces the pick. Otherwise a
     * file is added only while the count is below the limit: with a limit of 9 and 9 ticked, the
     * tenth tap does nothing.
     */
    private void toggle(AlbumFile file) {
        if (checked.contains(file)) {
            checked.remove(file);
        } else if (widget.getSelectCount() == 1) {
            checked.clear();
            checked.add(file);
        } else if (checked.size() < widget.getSelectCount()) {
            checked.add(file);
        }
        // The whole grid is rebound because another cell's box may also change, for example when a
        // single-pick replace unticks it.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Shows the ticked and allowed counts, for example 2 and 9. The done button is disabled
        // while nothing is ticked.
        doneView.setText(getString(R.string.album_done_count, checked.size(), widget.getSelectCount()));
        doneView.setEnabled(!checked.isEmpty());
    }

    private void confirm() {
        if (checked.isEmpty() || widget.getCallback() == null) return;
        // The callback gets a copy, so later ticks here do not change what it holds.
        widget.getCallback().onResult(this, new ArrayList<>(checked));
        // A callback that opened no screen for result is done with the album.
        if (!isFinishing() && !waitingForResult) {
            finish();
        }
    }

    /**
     * True while a screen started from here with a non-negative request code is expected to
     * answer. Plain startActivity passes -1 to startActivityForResult, so the video preview leaves
     * this flag false.
     */
    private boolean waitingForResult;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        waitingForResult = requestCode >= 0;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The answer has arrived, so a later confirm may close the album again.
        waitingForResult = false;
        // RESULT_OK from the next screen means it is done with the pick, so the album closes as
        // well.
        if (resultCode == RESULT_OK) {
            finish();
            return;
        }
        // Any other result may carry a replacement ticked list under KEY_FILES; without one, the
        // ticks stay as they were.
        ArrayList<AlbumFile> back = data == null ? null : data.getParcelableArrayListExtra(AlbumResults.KEY_FILES);
        if (back != null) {
            checked.clear();
            checked.addAll(back);
            adapter.notifyDataSetChanged();
            updateDone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish releases the set-up. A destroy for a configuration change keeps it,
        // so the recreated screen finds it under the same id.
        if (isFinishing()) AlbumWidget.release(widgetId);
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            // Cell height is the screen width split by the column count: 1080 px over 3 columns
            // gives 360 px, so cells come out about square.
            int size = parent.getResources().getDisplayMetrics().widthPixels / Math.max(1, widget.getColumnCount());
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            SimpleDraweeView image = new SimpleDraweeView(parent.getContext()); // Fresco loads the thumbnail off the main thread
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox box = new CheckBox(parent.getContext());
            // The box only shows state; taps go to the cell and the image, which do the toggling.
            box.setClickable(false);
            cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AlbumFile file = files.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            SimpleDraweeView image = (SimpleDraweeView) cell.getChildAt(0);
            // The thumbnail is loaded from the file path through a file uri, not from the content
            // uri.
            image.setImageURI(Uri.parse("file://" + file.getPath()));
            ((CheckBox) cell.getChildAt(1)).setChecked(checked.contains(file));
            cell.setOnClickListener(v -> toggle(file));
            // With preview on, tapping a video's image plays the video instead of ticking it.
            // Pictures, and videos with preview off, toggle on tap.
            if (widget.isPreview() && file.getMediaType() == AlbumFile.TYPE_VIDEO) {
                image.setOnClickListener(v -> startActivity(new Intent(AlbumActivity.this, VideoPlayActivity.class).putExtra("file", file)));
            } else {
                image.setOnClickListener(v -> toggle(file));
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
