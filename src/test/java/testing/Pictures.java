package testing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * The device's media store as a phone's gallery lists it (the host's part): each picture in the external Pictures
 * and DCIM folders and their folders (Pictures/Screenshots, DCIM/...), as a phone's media store finds the pictures
 * written there, with its id, its type by its name, its size and bounds; no videos. {@link #shoot} puts a screenshot
 * there. An app's new row (insert) is a file of its name in Pictures, which its uri reads and writes (its path, its
 * file) and its path deletes; a uri content://media/external/images/media/ID is the picture of that id, and a uri
 * that ends with the path of a picture is that picture. A picture's text (the text a screenshot shows) is the text it
 * carries: a PNG's text chunks, a JPEG's comments.
 */
public class Pictures extends QueryOnlyProvider {
    /** Each row's file, by its id (the index + 1); null once deleted. */
    private final List<String> paths = new ArrayList<>();

    public static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
    }

    /** A phone-sized screenshot, one plain colour, written as a real picture file of the name's type (png, gif); a
     *  PNG carries the text lines given (the text the screenshot shows) as its text chunk. */
    public static File shoot(String name, String... text) throws IOException {
        folder().mkdirs();
        File file = new File(folder(), name);
        BufferedImage shot = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        shot.getGraphics().fillRect(0, 0, 360, 640);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(shot, name.substring(name.lastIndexOf('.') + 1), picture);
        Files.write(file.toPath(), text.length == 0 ? picture.toByteArray() : withText(picture.toByteArray(), List.of(text)));
        return file;
    }

    /** The picture (PNG or JPEG) with the text lines as the text it carries: a PNG's iTXt chunk after its header, a
     *  JPEG's comment after its start. */
    public static byte[] withText(byte[] picture, List<String> lines) {
        byte[] text = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
        boolean png = (picture[0] & 0xff) == 0x89;
        int at = png ? 33 : 2; // after the PNG signature and its IHDR chunk; after the JPEG's start marker
        ByteBuffer out = ByteBuffer.allocate(picture.length + text.length + 32).put(picture, 0, at);
        if (png) {
            byte[] chunk = ByteBuffer.allocate(text.length + 20).put("iTXtDescription\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1)).put(text).array();
            CRC32 crc = new CRC32();
            crc.update(chunk);
            out.putInt(text.length + 16).put(chunk).putInt((int) crc.getValue());
        } else {
            out.putShort((short) 0xfffe).putShort((short) (text.length + 2)).put(text);
        }
        out.put(picture, at, picture.length - at);
        return Arrays.copyOf(out.array(), out.position());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = pathOf(uri);
        if (path != null || isRow(uri)) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                row.addRow(new Object[]{path});
            }
            return row;
        }
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; uri.getPath().contains("images") && i < paths.size(); i++) {
            File file = paths.get(i) == null ? null : new File(paths.get(i));
            if (file == null || file.length() == 0) {
                continue;
            }
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            String name = file.getName();
            c.newRow().add(MediaStore.MediaColumns._ID, i + 1L).add(MediaStore.MediaColumns.DATA, file.getPath())
                    .add(MediaStore.MediaColumns.MIME_TYPE, "image/" + name.substring(name.lastIndexOf('.') + 1))
                    .add(MediaStore.MediaColumns.SIZE, file.length()).add(MediaStore.MediaColumns.WIDTH, size.outWidth)
                    .add(MediaStore.MediaColumns.HEIGHT, size.outHeight);
        }
        return c;
    }

    /** Gives each picture file of the folder (and its folders) that has no row yet a row. */
    private void find(File folder) {
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files == null ? new File[0] : files);
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                find(files[i]);
            } else if (!paths.contains(files[i].getPath()) && files[i].getName().matches(".*\\.(png|jpe?g|gif|webp)")) {
                paths.add(files[i].getPath());
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(new File(folder().getParentFile(), paths.size() + "-" + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        int row = args == null ? -1 : paths.indexOf(args[0]);
        if (row < 0) {
            return 0;
        }
        new File(args[0]).delete();
        paths.set(row, null);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = pathOf(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        new File(path).getParentFile().mkdirs();
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private static boolean isRow(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    /** The file of a row (by its id), or of the picture whose path ends the uri; null for none. */
    private String pathOf(Uri uri) {
        if (isRow(uri)) {
            int row = Integer.parseInt(uri.getLastPathSegment());
            return row <= paths.size() ? paths.get(row - 1) : null;
        }
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        for (String path : paths) {
            if (path != null && uri.getPath().endsWith(path)) {
                return path;
            }
        }
        return null;
    }
}
