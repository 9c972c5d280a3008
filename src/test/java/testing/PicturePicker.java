package testing;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The phone's picture picker (the host's part), as its gallery answers Intent.ACTION_PICK and ACTION_GET_CONTENT of
 * image/*: it lists the pictures of the phone's media store (testing.Pictures) by file name; a tap on one answers its
 * uri (content://media/external/images/media/ID), RESULT_OK; back answers RESULT_CANCELED.
 */
public class PicturePicker extends Activity {

    public static void install(Context context) {
        IntentFilter pick = PhoneApp.answering(Intent.ACTION_PICK, "image/*");
        IntentFilter content = PhoneApp.answering(Intent.ACTION_GET_CONTENT, "image/*");
        content.addCategory(Intent.CATEGORY_OPENABLE); // its pictures open as streams
        PhoneApp.install(context, "com.android.gallery3d", PicturePicker.class, pick, content);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        try (Cursor pictures = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (pictures != null && pictures.moveToNext()) {
                long id = pictures.getLong(0);
                TextView picture = new TextView(this);
                picture.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                picture.setText(new File(pictures.getString(1)).getName());
                picture.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
                    finish();
                });
                page.addView(picture);
            }
        }
        setContentView(page);
    }
}
