/*
 * Checks how load settings read image info and how the show state lays out the image. A 40x20 JPEG
 * tagged with EXIF orientation 6 reads as turned 90 degrees, 20 wide and 40 high, and is fitted
 * into a 200x100 stage. Rotating the transform then refits it. An undecodable file is flagged
 * broken once and reports 1200x1200 until a readable PNG replaces it. The preview is either a
 * default image or the centre square of a given one, scaled to 64 dp. The first test polls and
 * then idles the main looper, because the layout arrives asynchronously.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorLoadSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs before each test so that the SDK holds the application before any settings are created.
     */
    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Rounds each edge to a whole pixel and compares string forms, so float noise such as 74.9999
     * still matches 75.
     */
    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(new RectF(l, t, r, b).toString(), new RectF(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom)).toString());
    }

    @Test
    public void loadsRotatedImageInfoIntoTheShowState() throws Exception {
        File jpeg = tmp.newFile("rotated.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // The stored pixels stay 40x20 landscape; the EXIF orientation written below makes the
            // reported size portrait.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        StateHandler handler = new StateHandler(new SettingsList());
        EditorShowState show = handler.getStateModel(EditorShowState.class);
        TransformSettings transform = handler.getSettingsModel(TransformSettings.class);
        EditorLoadSettings load = handler.getSettingsModel(EditorLoadSettings.class);
        load.setImageSource(Uri.fromFile(jpeg));
        // Stage 200x100: the turned 20x40 image fits by height at a scale of 2.5, giving 50x100,
        // centred at left (200 - 50) / 2 = 75.
        show.setStageSize(200, 100);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the image rect to be laid out; idling then runs whatever was
        // posted to the main thread.
        while (show.getImageRectF().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(90, load.getImageSourceAngle());
        // The reported width and height are swapped by the 90-degree angle, while the real values
        // keep the stored 40x20.
        assertEquals(20, load.getImageSourceWidth());
        assertEquals(40, load.getImageSourceHeight());
        assertEquals(40, load.getRealImageSourceWidth());
        assertEquals(20, load.getRealImageSourceHeight());
        assertEquals(ImageFileFormat.JPEG, load.getImageFileFormat());
        assertRect(75, 0, 125, 100, show.getImageRectF());
        assertFalse(load.isRectOutsideTheRawImage(new Rect(30, 10, 50, 30)));
        assertTrue(load.isRectOutsideTheRawImage(new Rect(40, 0, 60, 20)));
        assertTrue(load.isRectOutsideTheRawImage(new Rect(0, 0, 1, 10)));

        // Turned by 90 degrees the image fits the stage twice as large; the left half of the
        // upright image lands on the top half of the stage.
        transform.setRotation(90);
        ShadowLooper.idleMainLooper();
        // The image rect is 100x200 centred on the stage centre (100, 50): left 100 - 50 = 50 and
        // top 50 - 100 = -50, so it overhangs the stage above and below.
        assertRect(50, -50, 150, 150, show.getImageRectF());
        // The crop takes 10 of the 20 columns and all 40 rows of the upright image.
        transform.getCropRect().set(0, 0, 10, 40);
        assertRect(0, 0, 200, 50, show.getVisibleImageRegion(show.getTransformation(), MultiRect.obtain()));
    }

    @Test
    public void undecodableImageIsBrokenOnceUntilAValidOneLoads() throws Exception {
        File junk = tmp.newFile("junk.jpg");
        Files.write(junk.toPath(), "no image".getBytes());
        int[] broken = {0};
        // notifyPropertyChanged is overridden to count events instead of dispatching them; only
        // IMAGE_IS_BROKEN adds to the count.
        EditorLoadSettings load = new EditorLoadSettings() {
            @Override
            public void notifyPropertyChanged(Event event) {
                broken[0] += event == Event.IMAGE_IS_BROKEN ? 1 : 0;
            }
        };
        load.setImageSource(Uri.fromFile(junk));
        load.loadImageInfo();
        // The second load of the same junk file must not report the broken state again, so the
        // count stays at 1.
        load.loadImageInfo();
        assertEquals(1, broken[0]);
        assertEquals(1200, load.getImageSourceWidth());
        assertEquals(1200, load.getImageSourceHeight());
        // While the image is broken, even a rect at x 5000 is not reported outside, unlike the
        // same check on the valid 4x2 image below.
        assertFalse(load.isRectOutsideTheRawImage(new Rect(5000, 0, 5001, 1)));

        boolean[] closed = {false};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri valid = Uri.parse("content://images/valid.png");
        // Serves the PNG bytes for this URI through the shadow content resolver; the overridden
        // close records that the loader closed the stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(valid,
                new ByteArrayInputStream(png.toByteArray()) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        load.setImageSource(valid);
        load.loadImageInfo();
        // A readable image clears the broken flag and reports its 4-pixel width; the stream must
        // also have been closed.
        assertFalse(load.isImageIsBroken());
        assertEquals(4, load.getImageSourceWidth());
        assertTrue(load.isRectOutsideTheRawImage(new Rect(5000, 0, 5010, 2)));
        assertTrue(closed[0]);
    }

    /**
     * Draws three equal stripes of red, green and blue, side by side for a wide bitmap and stacked
     * for a tall one, so the middle third is always green.
     */
    private static Bitmap stripes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            if (width > height) {
                canvas.drawRect(i * width / 3f, 0, (i + 1) * width / 3f, height, paint);
            } else {
                canvas.drawRect(0, i * height / 3f, width, (i + 1) * height / 3f, paint);
            }
        }
        return bitmap;
    }

    @Test
    public void previewImageIsTheDrawableOrTheCentreOfTheGivenOne() {
        // The preview side is 64 dp in pixels; at a density of 1.5, for example, that is 96.
        int size = Math.round(64 * PESDK.getAppResource().getDisplayMetrics().density);
        Bitmap preview = new EditorLoadSettings().getPreviewImage();
        assertEquals(size, Math.min(preview.getWidth(), preview.getHeight()));

        // Set through a static call, so the image applies to instances created afterwards.
        EditorLoadSettings.setPreviewImage(stripes(10, 30));
        Bitmap portrait = new EditorLoadSettings().getPreviewImage();
        assertEquals(size, portrait.getWidth());
        assertEquals(size, portrait.getHeight());
        // For the 10x30 stripes, the centre square is the middle 10x10, which is all green; points
        // at 1/8 and 7/8 of the height are green, so the red and blue ends were cut off.
        assertEquals(Color.GREEN, portrait.getPixel(size / 2, size / 8));
        assertEquals(Color.GREEN, portrait.getPixel(size / 2, size * 7 / 8));

        EditorLoadSettings.setPreviewImage(stripes(30, 10));
        Bitmap landscape = new EditorLoadSettings().getPreviewImage();
        // The same check across the width for the 30x10 stripes, whose centre square is the middle
        // 10 columns.
        assertEquals(Color.GREEN, landscape.getPixel(size / 8, size / 2));
        assertEquals(Color.GREEN, landscape.getPixel(size * 7 / 8, size / 2));
    }
}
