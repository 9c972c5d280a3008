package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's crop app (the host's part), as a phone's gallery answers {@link #ACTION}: it reads the picture the
 * intent names from the media store, cuts the largest middle part of the aspect asked for (aspectX:aspectY), scales
 * it to outputX × outputY and writes it as a JPEG to the media store's row the intent asks (EXTRA_OUTPUT):
 * RESULT_OK, or RESULT_CANCELED when the picture can't be read.
 */
public class Crop {
    public static final String ACTION = "com.android.camera.action.CROP";

    public static int crop(Context context, Intent intent) throws IOException {
        Bitmap picture = BitmapFactory.decodeFile(pathOf(context, intent.getData()));
        if (picture == null) {
            return Activity.RESULT_CANCELED;
        }
        int aspectX = intent.getIntExtra("aspectX", picture.getWidth());
        int aspectY = intent.getIntExtra("aspectY", picture.getHeight());
        int width = Math.min(picture.getWidth(), picture.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        Bitmap out = Bitmap.createScaledBitmap(cut, intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), true);
        try (FileOutputStream file = new FileOutputStream(pathOf(context, intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        return Activity.RESULT_OK;
    }

    /** The file of a media store's row ("" for none). */
    private static String pathOf(Context context, Uri uri) {
        try (Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : "";
        }
    }
}
