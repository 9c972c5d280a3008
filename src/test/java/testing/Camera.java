package testing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The phone's camera (the host's part), as it answers MediaStore.ACTION_IMAGE_CAPTURE: its shutter (拍照) takes a
 * phone-sized photo, all black, and writes it as a JPEG where the intent's EXTRA_OUTPUT says (a media store
 * row or a file): RESULT_OK, or RESULT_CANCELED when it can't be written; back answers RESULT_CANCELED.
 */
public class Camera extends Activity {

    public static void install(Context context) {
        PhoneApp.install(context, "com.android.camera2", Camera.class, PhoneApp.answering(MediaStore.ACTION_IMAGE_CAPTURE, null));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(v -> {
            BufferedImage photo = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream file = getContentResolver().openOutputStream(output)) {
                setResult(ImageIO.write(photo, "jpg", file) ? RESULT_OK : RESULT_CANCELED);
            } catch (IOException | RuntimeException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        setContentView(shutter);
    }
}
