package testing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's media store as a phone's gallery lists it (the host's part): each picture in the external
 * Pictures/Screenshots folder, its type by its name, its size and bounds; no videos. {@link #shoot} puts one there.
 * An app's new row (insert) is a file of its name in Pictures, which its uri reads (its path) and its path deletes;
 * a uri that ends with the path of a picture of the folder reads that picture.
 */
public class Pictures extends QueryOnlyProvider {
    private final Map<String, String> rows = new HashMap<>();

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
        if (pathOf(uri) != null) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{pathOf(uri)});
            return row;
        }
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = Uri.withAppendedPath(uri, String.valueOf(100 + rows.size()));
        rows.put(row.toString(), new File(folder().getParentFile(),
                rows.size() + "-" + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        return row;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return rows.values().removeIf(path -> args != null && path.equals(args[0])) ? 1 : 0;
    }

    /** The file of an app's row, or of the folder's picture whose path ends the uri; null for none. */
    private String pathOf(Uri uri) {
        String path = rows.get(uri.toString());
        File[] files = folder().listFiles();
        for (int i = 0; path == null && files != null && i < files.length; i++) {
            path = uri.getPath().endsWith(files[i].getPath()) ? files[i].getPath() : null;
        }
        return path;
    }
}
