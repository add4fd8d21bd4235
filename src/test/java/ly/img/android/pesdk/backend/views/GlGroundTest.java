package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.PESDK;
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
 * The frame call runs on the test thread, standing in for the GL thread; GLES20 runs on
 * Robolectric's shadow, so what the layers are handed is checked, not pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class GlGroundTest {
    private final List<String> drawn = new ArrayList<>();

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
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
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
        ImgLyIntent.create(intent, ImgLyActivity.class).setSettingsList(settingsList);
        ImgLyActivity activity = Robolectric.buildActivity(ImgLyActivity.class, intent).create().get();

        GlGround ground = new GlGround(activity);
        ground.layout(0, 0, 200, 100);
        ground.onSurfaceChanged(200, 100);
        // Until the worker has read and decoded the source, frames show no image and no layers.
        for (int i = 0; i < 500 && drawn.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ground.onDrawFrame();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("a", "need=true", "broken", "none=false", "crop", "z"), drawn);

        drawn.clear();
        activity.getStateHandler().getStateModel(EditorShowState.class).setCanvasMode(32);
        ground.onDrawFrame();
        assertEquals(Arrays.asList("a", "need=true", "broken", "none=false", "z"), drawn);
    }
}
