/*
 * Checks that the image format is read from a stream's leading bytes. Freshly compressed JPEG and
 * PNG bitmaps are recognised, while text and a one-byte stream come back as unsupported. Of the
 * two formats, only PNG reports transparency support.
 */
package ly.img.android.pesdk.backend.decoder;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {

    private static ImageFileFormat formatOf(byte[] bytes) throws IOException {
        return ImageSource.readFormat(new ByteArrayInputStream(bytes));
    }

    /**
     * Encodes a blank 4x4 bitmap at quality 90, so the bytes start with whatever signature the
     * platform encoder writes for that format.
     */
    private static byte[] compress(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void readFormatTellsFormatsByTheirFirstBytes() throws IOException {
        assertEquals(ImageFileFormat.JPEG, formatOf(compress(Bitmap.CompressFormat.JPEG)));
        assertEquals(ImageFileFormat.PNG, formatOf(compress(Bitmap.CompressFormat.PNG)));
        assertEquals(ImageFileFormat.UNSUPPORTED, formatOf("BM not an image".getBytes()));
        // A stream only one byte long must still yield UNSUPPORTED rather than failing on the
        // short read.
        assertEquals(ImageFileFormat.UNSUPPORTED, formatOf(new byte[]{(byte) 0xFF}));
        assertTrue(ImageFileFormat.PNG.hasTransparencySupport());
        assertFalse(ImageFileFormat.JPEG.hasTransparencySupport());
    }
}
