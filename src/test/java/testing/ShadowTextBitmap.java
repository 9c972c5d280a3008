package testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The host's bitmaps, which show the text of the pictures drawn into them (the host's part). Robolectric's legacy
 * graphics paint no pixels: a bitmap's description tells what it shows, and drawing one bitmap into another or
 * cutting one out of another hands it on. A decoded picture's text (its text chunks, the text a screenshot shows) is
 * in that description, one "shows text: LINE" a line ({@link #show}, the host's decoder calls it); compress writes
 * the text a bitmap shows into the file as its picture's text (Pictures.withText), so that what a page draws, cuts
 * and saves of a screenshot still says what the screenshot said.
 */
@Implements(Bitmap.class)
public class ShadowTextBitmap extends ShadowLegacyBitmap {
    private static final String SHOWS = "shows text: ";

    /** The bitmap shows these lines of text. */
    public static void show(Bitmap bitmap, List<String> lines) {
        for (String line : lines) {
            shadowOf(bitmap).appendDescription("\n" + SHOWS + line + "\n"); // a line of its own: drawing it adds words to the last
        }
    }

    @Override
    @Implementation
    protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
        List<String> shown = new ArrayList<>(); // each line once, however often its picture was drawn
        for (String line : new LinkedHashSet<>(List.of(getDescription().split("\n")))) {
            if (line.startsWith(SHOWS)) {
                shown.add(line.substring(SHOWS.length()));
            }
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        boolean written = super.compress(format, quality, picture);
        try {
            stream.write(shown.isEmpty() || !written ? picture.toByteArray() : Pictures.withText(picture.toByteArray(), shown));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return written;
    }
}
