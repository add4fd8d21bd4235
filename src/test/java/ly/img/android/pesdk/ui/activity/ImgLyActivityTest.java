/*
 * Tests how ImgLyActivity starts. With a SettingsList passed through an ImgLyIntent, creating it
 * must install a 12 MiB HTTP response cache, expose the given image source through its state
 * handler and find the 1:1 crop aspect in its config, and the cache must stay installed after
 * start and stop. Created from a plain Intent, the activity must throw from getStateHandler.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

@RunWith(RobolectricTestRunner.class)
public class ImgLyActivityTest {

    /**
     * Runs before each test, so PESDK is set up before any settings or activity is created.
     */
    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsFromAnImgLyIntentWithItsSettings() {
        SettingsList settingsList = new SettingsList();
        Uri source = Uri.parse("file:///sdcard/photo.jpg");
        settingsList.getSettingsModel(EditorLoadSettings.class).setImageSource(source);
        Intent intent = ImgLyIntent.create(new Intent(RuntimeEnvironment.getApplication(), ImgLyActivity.class),
                ImgLyActivity.class).setSettingsList(settingsList).intent;

        ActivityController<ImgLyActivity> controller = Robolectric.buildActivity(ImgLyActivity.class, intent).create();
        ImgLyActivity activity = controller.get();
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        assertNotNull(cache);
        // 12 * 1024 * 1024 is 12582912 bytes.
        assertEquals(12 * 1024 * 1024, cache.maxSize());

        assertEquals(source, activity.getStateHandler().getSettingsModel(EditorLoadSettings.class).getImageSource());
        assertEquals("imgly_crop_1_1", activity.getConfig().requireAssetById(CropAspectAsset.class, "imgly_crop_1_1").getId());

        controller.start().stop();
        // The very cache installed at creation must still be the installed one after start and
        // stop.
        assertEquals(cache, HttpResponseCache.getInstalled());
    }

    @Test
    public void withoutSettingsListTheEditorRefusesToStart() {
        ImgLyActivity activity = Robolectric.buildActivity(ImgLyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImgLyActivity.class)).create().get();
        // Creating the activity without a settings list succeeds; only getStateHandler is expected
        // to throw.
        try {
            activity.getStateHandler();
            // If getStateHandler returns, fail throws an AssertionError, which is an Error and not
            // a RuntimeException, so the catch below does not swallow it.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Editor Started without Intent"));
        }
    }
}
