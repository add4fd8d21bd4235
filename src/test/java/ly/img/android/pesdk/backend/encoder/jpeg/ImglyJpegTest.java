/*
 * Checks the JPEG encoder in three ways. A 100x60 bitmap written as two row chunks decodes back at
 * the same size and colours. A whole bitmap passed as an allocation with the flag set decodes as
 * its alpha channel in grey levels. An RGB_565 bitmap is refused with a runtime exception. Decoded
 * pixels are compared per channel, with a tolerance for JPEG loss.
 */
package ly.img.android.pesdk.backend.encoder.jpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RSRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ly.img.android.PESDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ImglyJpegTest {
    private static final int RED = Color.rgb(200, 40, 30);

    @Test
    public void encodesChunksAndAlphaAndRefusesOtherThan4x8Bit() throws IOException {
        PESDK.init(RuntimeEnvironment.getApplication());
        // 100x60: opaque red left of x 50, black at alpha 0x60 right of it.
        int[] colors = new int[100 * 60];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i % 100 < 50 ? RED : Color.argb(0x60, 0, 0, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, 100, 60, Bitmap.Config.ARGB_8888);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The third argument, 32, equals the first chunk's height; the 90 given last matches the
        // quality used for the other encoders.
        ImglyJpeg jpeg = new ImglyJpeg(100, 60, 32, 90, out);
        jpeg.compressBitmapChunk(Bitmap.createBitmap(bitmap, 0, 0, 100, 32));
        // The second chunk starts at row 32 and takes the remaining 28 rows, so the two chunks
        // cover exactly the 60 rows given to the encoder.
        jpeg.compressBitmapChunk(Bitmap.createBitmap(bitmap, 0, 32, 100, 28));
        jpeg.writeFileEnd();
        Bitmap decoded = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        assertEquals(100, decoded.getWidth());
        assertEquals(60, decoded.getHeight());
        // Rows 10 and 50 lie in the first and second chunk, so both chunks landed at their own
        // place in the output.
        assertNear(RED, decoded.getPixel(20, 10));
        assertNear(RED, decoded.getPixel(20, 50));
        assertNear(Color.BLACK, decoded.getPixel(80, 10));
        assertNear(Color.BLACK, decoded.getPixel(80, 50));

        out.reset();
        // Built without the row count and fed the whole bitmap in a single allocation rather than
        // in chunks.
        jpeg = new ImglyJpeg(100, 60, 90, out);
        jpeg.compressGlBitmapAllocation(Allocation.createFromBitmap(ImglyJpeg.rs, bitmap), true);
        jpeg.writeFileEnd();
        decoded = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // With the flag set, the output holds alpha as grey: opaque red decodes as white (255),
        // and alpha 0x60 decodes as grey 0x60.
        assertNear(Color.WHITE, decoded.getPixel(20, 30));
        assertNear(Color.rgb(0x60, 0x60, 0x60), decoded.getPixel(80, 30));

        ImglyJpeg refusing = new ImglyJpeg(16, 16, 90, new ByteArrayOutputStream());
        Bitmap rgb565 = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
        // RGB_565 does not have four 8-bit channels, so the chunk call must throw
        // RSRuntimeException.
        assertThrows(RSRuntimeException.class, () -> refusing.compressBitmapChunk(rgb565));
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) within 6 each and ignores alpha at shift
     * 24; for example, expected red 0xC8 against decoded 0xC3 passes.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 6);
        }
    }
}
