/*
 * Draws GL ground frames for an activity built from a settings list that carries a 40x40 red
 * source image and six test layers, with GLES20 replaced by a recording shadow. A frame is drawn
 * on the test thread only when the view's GL thread flag shows a request; the flag is read and
 * cleared by reflection. The test checks which layers each frame reaches and in what order, and
 * that a throwing layer does not stop later ones. It also checks that backdrop layers get a buffer
 * only when they ask for one, and that the crop-relative layer is skipped after canvas mode 32 is
 * set. Finally it checks the last scissor box and that no offscreen clear ran with scissoring on.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.PESDK;
import ly.img.android.opengl.GlTextureView;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer;
import ly.img.android.pesdk.backend.layer.base.GlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;

/**
 * The frame call runs on the test thread, standing in for the GL thread: as there, a frame is
 * drawn only when the view asked for one. GLES20 runs on Robolectric's shadow, so what the layers
 * are handed and the scissor and clear calls are checked, not pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlGroundTest.RecordingGLES20.class)
public class GlGroundTest {
    /**
     * Names added by the layers' draw calls; cleared before each requested frame, so it holds only
     * the last frame's calls.
     */
    private final List<String> drawn = new ArrayList<>();

    /**
     * The layer named broken records itself and then throws, which shows that the frame goes on
     * past a failing layer.
     */
    private class Layer extends LayerListSettings.LayerSettings implements GlLayer {
        final String name;
        final boolean relativeToCrop;

        Layer(String name, boolean relativeToCrop) {
            this.name = name;
            this.relativeToCrop = relativeToCrop;
        }

        @Override public LayerI getLayer() { return this; }
        @Override public boolean isRelativeToCrop() { return relativeToCrop; }

        @Override
        public void glDrawLayer(int stageWidth, int stageHeight) {
            drawn.add(name);
            if (name.equals("broken")) throw new IllegalStateException(name);
        }
    }

    /**
     * Records need or none plus whether a buffer was passed; need=true and none=false show that a
     * buffer goes only to layers asking for one.
     */
    private class Backdrop extends LayerListSettings.LayerSettings implements GlBackdropLayer {
        final boolean need;

        Backdrop(boolean need) { this.need = need; }

        @Override public LayerI getLayer() { return this; }
        @Override public boolean isRelativeToCrop() { return false; }
        @Override public boolean needBackdrop() { return need; }

        @Override
        public void glDrawLayer(GlFrameBufferTexture backdrop, int stageWidth, int stageHeight) {
            drawn.add((need ? "need" : "none") + "=" + (backdrop != null));
        }
    }

    @Test
    public void framesDrawTheLoadedImageAndTheCallersLayersInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PESDK.init(app);
        File source = new File(app.getCacheDir(), "source.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(EditorLoadSettings.class).setImageSource(Uri.fromFile(source));
        LayerListSettings layers = settingsList.getSettingsModel(LayerListSettings.class);
        layers.addLayer(new Layer("a", false));
        layers.addLayer(new Backdrop(true));
        layers.addLayer(new Layer("broken", false));
        layers.addLayer(new Backdrop(false));
        layers.addLayer(new Layer("crop", true));
        layers.addLayer(new Layer("z", false));
        Intent intent = new Intent(app, ImgLyActivity.class);
        // The settings list travels in the intent, so the activity's state handler is built from
        // it.
        ImgLyIntent.create(intent, ImgLyActivity.class).setSettingsList(settingsList);
        // Only create runs; the activity is neither started nor resumed.
        ImgLyActivity activity = Robolectric.buildActivity(ImgLyActivity.class, intent).create().get();

        GlGround ground = new GlGround(activity);
        // Stage 200x100: the 40x40 image fits by height at 100x100, centred at x (200 - 100) / 2 =
        // 50.
        ground.layout(0, 0, 200, 100);
        ground.onSurfaceChanged(200, 100);
        // Until the worker has read and decoded the source, frames show no image and no layers.
        drawRequestedFrames(ground);
        assertEquals(Arrays.asList("a", "need=true", "broken", "none=false", "crop", "z"), drawn);
        // The last frame clips the image to the whole image rect on the stage, (50, 0)-(150, 100).
        assertArrayEquals(new int[]{50, 0, 100, 100}, RecordingGLES20.scissor);
        // Zero means every clear of an offscreen buffer ran with scissoring off.
        assertEquals(0, RecordingGLES20.scissoredOffscreenClears);

        activity.getStateHandler().getStateModel(EditorShowState.class).setCanvasMode(32);
        drawRequestedFrames(ground);
        // After canvas mode 32 the crop-relative layer is gone, and the others keep their order.
        assertEquals(Arrays.asList("a", "need=true", "broken", "none=false", "z"), drawn);
    }

    /**
     * Draws a frame whenever the view has asked for one, until the image is drawn and no frame has
     * been asked for in a while; {@link #drawn} then holds what the last frame drew.
     */
    private void drawRequestedFrames(GlGround ground) throws Exception {
        // glThread is a private field of the view, and sGLThreadManager is a static field of the
        // thread's class, hence the null receiver.
        Object glThread = field(GlTextureView.class, "glThread").get(ground);
        Object manager = field(glThread.getClass(), "sGLThreadManager").get(null);
        Field requested = field(glThread.getClass(), "isRenderRequested");
        // Runs at most 500 rounds, stopping after 20 quiet rounds in a row (about 200 ms at 10 ms
        // each), but only once some frame has drawn something.
        for (int i = 0, quiet = 0; i < 500 && (quiet < 20 || drawn.isEmpty()); i++) {
            // Runs the main-thread callbacks, which may request a new frame.
            shadowOf(Looper.getMainLooper()).idle();
            boolean asked;
            // Reading and clearing in one block synchronized on the manager keeps code locking the
            // same object from setting the flag in between.
            synchronized (manager) {
                asked = requested.getBoolean(glThread);
                requested.setBoolean(glThread, false);
            }
            if (asked) {
                drawn.clear();
                ground.onDrawFrame();
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(10);
            }
        }
    }

    /**
     * getDeclaredField finds fields declared on that exact class only, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Keeps the last scissor box and counts the clears of an offscreen buffer that the scissor
     * cuts short.
     */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * The last glScissor arguments, as x, y, width and height; null until glScissor is called.
         */
        static int[] scissor;
        static int scissoredOffscreenClears;
        private static boolean scissorOn;
        private static int frameBuffer;

        @Implementation
        protected static void glEnable(int cap) {
            // OR-ing in a comparison sets the flag only for the scissor test; enabling any other
            // cap leaves it as it was.
            scissorOn |= cap == GLES20.GL_SCISSOR_TEST;
        }

        @Implementation
        protected static void glDisable(int cap) {
            // AND-ing with the inequality clears the flag only for the scissor test; other caps
            // leave it unchanged.
            scissorOn &= cap != GLES20.GL_SCISSOR_TEST;
        }

        @Implementation
        protected static boolean glIsEnabled(int cap) {
            // Only the scissor test can read as enabled; every other cap reports disabled.
            return cap == GLES20.GL_SCISSOR_TEST && scissorOn;
        }

        @Implementation
        protected static void glScissor(int x, int y, int width, int height) {
            scissor = new int[]{x, y, width, height};
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int handle) {
            // Framebuffer 0 is the default window buffer, so any other bound handle counts as
            // offscreen.
            frameBuffer = handle;
        }

        @Implementation
        protected static void glClear(int mask) {
            // Counts only clears into a non-default framebuffer while scissoring is on.
            if (frameBuffer != 0 && scissorOn) {
                scissoredOffscreenClears++;
            }
        }
    }
}
