/*
 * Checks the export operator chain. With the transform operation bound, rendering the loaded 8x4
 * image follows the rotation and horizontal flip in the transform settings, and a quarter turn
 * gives a 4x8 result. A second test checks binding rules. Operations are kept one per class, and a
 * class name that can't be found is logged and skipped. Binding a new instance of a bound class
 * replaces the old entry and moves it to the end, and a name that isn't an operation throws.
 * Rendering answers through a callback, so each render waits on a latch.
 */
package ly.img.android.pesdk.backend.operator.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class OperatorTest {
    /** A second operation class, distinct by its identifier (the class name). */
    public static class MarkOperation extends TransformOperation {
    }

    /**
     * Rebuilt for each test in setUp, with the source image already set.
     */
    private StateHandler handler;

    @Before
    public void setUp() throws Exception {
        PESDK.init(RuntimeEnvironment.getApplication());
        // 8x4 blue image with a red top-left quadrant
        Bitmap source = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // For i from 0 to 7, x = i % 4 runs 0 to 3 and y = i / 4 runs 0 to 1, so red fills the 4x2
        // block at x 0-3, y 0-1.
        for (int i = 0; i < 8; i++) {
            source.setPixel(i % 4, i / 4, Color.RED);
        }
        File file = File.createTempFile("source", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        handler = new StateHandler(new SettingsList());
        handler.getSettingsModel(EditorLoadSettings.class).setImageSource(Uri.fromFile(file));
    }

    /**
     * Blocks for up to 10 seconds; the callback writes the result before counting down, so it is
     * visible once await returns.
     */
    private Bitmap render(Operator operator) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Bitmap[] result = new Bitmap[1];
        operator.renderResult((op, answer) -> {
            result[0] = answer.getAsBitmap();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void rendersSourceRotatedThenFlipped() throws Exception {
        TransformSettings transform = handler.getSettingsModel(TransformSettings.class);
        // A half turn moves the red block to x 4-7, y 2-3: (6, 3) is red, and (1, 0) and (1, 3)
        // are blue.
        transform.setRotation(180);
        Operator operator = new Operator(handler, false);
        operator.bindOperation(TransformOperation.class);

        Bitmap turned = render(operator);
        assertEquals(8, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(6, 3));
        assertEquals(Color.BLUE, turned.getPixel(1, 0));
        assertEquals(Color.BLUE, turned.getPixel(1, 3));

        // Flipping after the half turn moves red to the bottom left, x 0-3, y 2-3.
        transform.setHorizontalFlipped(true);
        Bitmap mirrored = render(operator);
        assertEquals(Color.RED, mirrored.getPixel(1, 3));
        assertEquals(Color.BLUE, mirrored.getPixel(6, 3));
        assertEquals(Color.BLUE, mirrored.getPixel(1, 0));

        // A quarter turn stands the image upright: 4x8, the red quadrant at the top right.
        transform.setHorizontalFlipped(false);
        transform.setRotation(90);
        // In the 4x8 result, red covers x 2-3, y 0-3: (3, 1) is red, while (0, 1) and (3, 6) are
        // blue.
        Bitmap upright = render(operator);
        assertEquals(4, upright.getWidth());
        assertEquals(8, upright.getHeight());
        assertEquals(Color.RED, upright.getPixel(3, 1));
        assertEquals(Color.BLUE, upright.getPixel(0, 1));
        assertEquals(Color.BLUE, upright.getPixel(3, 6));
    }

    @Test
    public void bindOperationRules() {
        Operator operator = new Operator(handler, false);
        operator.bindOperation(TransformOperation.class);
        assertNull(operator.lower(new MarkOperation()));

        // The unknown name is logged under the tag PESDK and skipped, so only two operations are
        // bound.
        operator.bindOperation(MarkOperation.class.getName(), "no.such.Operation");
        assertEquals(2, operator.size());
        assertTrue(ShadowLog.getLogsForTag("PESDK").get(0).msg.contains("no.such.Operation"));
        // The first has nothing below it, and the last's lower neighbour is the transform, so the
        // order is transform, then mark.
        assertNull(operator.lower(operator.first()));
        assertEquals(TransformOperation.class, operator.lower(operator.last()).getClass());

        // A new instance of the bound transform class keeps the size at 2 but now follows the
        // mark.
        operator.bindOperation(new TransformOperation());
        assertEquals(2, operator.size());
        assertEquals(MarkOperation.class, operator.first().getClass());
        assertEquals(TransformOperation.class, operator.last().getClass());

        // Object exists but is not an operation, so it throws rather than being logged and skipped
        // like an unknown name.
        assertThrows(RuntimeException.class, () -> operator.bindOperation("java.lang.Object"));
    }
}
