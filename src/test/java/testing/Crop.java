package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device's crop app (the host's part), as a phone's gallery answers {@link #ACTION}: it reads the picture the
 * intent names (a media store row or a file), cuts the largest middle part of the aspect asked for (aspectX:aspectY),
 * scales it to outputX × outputY and writes it as a JPEG where the intent asks (EXTRA_OUTPUT, a row or a file):
 * RESULT_OK, or RESULT_CANCELED when the picture can't be read.
 */
public class Crop extends Activity {
    public static final String ACTION = "com.android.camera.action.CROP";

    public static void install(Context context) {
        PhoneApp.install(context, "com.android.gallery3d", Crop.class, PhoneApp.answering(ACTION, "image/*"));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        int result;
        try {
            result = crop(this, getIntent());
        } catch (IOException e) {
            result = RESULT_CANCELED;
        }
        System.out.println("[launcher] crop app: " + (result == RESULT_OK ? "cropped" : "canceled") + " " + getIntent());
        setResult(result);
        finish();
    }

    public static int crop(Context context, Intent intent) throws IOException {
        Bitmap picture;
        try (InputStream in = context.getContentResolver().openInputStream(intent.getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            picture = null;
        }
        if (picture == null) {
            return Activity.RESULT_CANCELED;
        }
        int aspectX = intent.getIntExtra("aspectX", picture.getWidth());
        int aspectY = intent.getIntExtra("aspectY", picture.getHeight());
        int width = Math.min(picture.getWidth(), picture.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        Bitmap out = Bitmap.createScaledBitmap(cut, intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), true);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream file = context.getContentResolver().openOutputStream(output)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        return Activity.RESULT_OK;
    }
}
