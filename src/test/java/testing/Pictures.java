package testing;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The device's media store as a phone's gallery lists it (the host's part): each picture in the external
 * Pictures/Screenshots folder, its type by its name, its size and bounds; no videos. {@link #shoot} puts one there.
 */
public class Pictures extends QueryOnlyProvider {
    public static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
    }

    /** A phone-sized screenshot, one plain colour, written as a real picture file of the name's type (png, gif). */
    public static File shoot(String name) throws IOException {
        folder().mkdirs();
        File file = new File(folder(), name);
        BufferedImage shot = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        shot.getGraphics().fillRect(0, 0, 360, 640);
        ImageIO.write(shot, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        File[] files = folder().listFiles();
        for (int i = 0; uri.getPath().contains("images") && files != null && i < files.length; i++) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(files[i].getPath(), size);
            String name = files[i].getName();
            c.addRow(new Object[]{i + 1L, files[i].getPath(), "image/" + name.substring(name.lastIndexOf('.') + 1),
                    files[i].length(), size.outWidth, size.outHeight});
        }
        return c;
    }
}
