/*
 * Runs the editor inside Robolectric as a host app would. It puts the image path from the image
 * system property into a SettingsList and passes that to ImgLyActivity through an ImgLyIntent,
 * then drives the activity through its lifecycle. It waits until loading has finished, prints what
 * the load settings and show state hold and the ids of the configured crop aspects, and then tears
 * the activity down.
 */
package ly.img.android.pesdk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.GlGround;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host app's part and opens the editor on the image given as -Dimage=PATH,
 * then prints what the editor loaded. Run with: mvn -q test -Dtest=EditorStart -Dimage=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    @Test
    public void start() throws InterruptedException {
        // PESDK must be initialised with the application before any SettingsList or intent is
        // built.
        PESDK.init(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(EditorLoadSettings.class)
                .setImageSource(Uri.fromFile(new File(System.getProperty("image", ""))));
        Intent intent = ImgLyIntent.create(new Intent(RuntimeEnvironment.getApplication(), ImgLyActivity.class),
                ImgLyActivity.class).setSettingsList(settingsList).intent;

        ActivityController<ImgLyActivity> controller = Robolectric.buildActivity(ImgLyActivity.class, intent).create();
        ImgLyActivity activity = controller.get();
        // The content view is set after create and before start, so the GlGround is in place when
        // start, resume and visible run.
        activity.setContentView(new GlGround(activity));
        controller.start().resume().visible();

        StateHandler handler = activity.getStateHandler();
        EditorLoadSettings loadSettings = handler.getSettingsModel(EditorLoadSettings.class);
        EditorShowState showState = handler.getStateModel(EditorShowState.class);
        // Polls at most 100 times, about 5 seconds of sleep plus idle time. It stops as soon as
        // the settings report a size and the image rect on stage is non-empty. If the time runs
        // out, the printouts below still run with whatever state was reached.
        for (int i = 0; i < 100 && (!loadSettings.hasSize() || showState.getImageRectF().isEmpty()); i++) {
            // Runs the main-thread work queued so far; under Robolectric it does not run by
            // itself.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives work on other threads time to post its results before the next idle.
            Thread.sleep(50);
        }

        System.out.println("image: " + loadSettings.getImageSource().getPath()
                + (loadSettings.isImageIsBroken() ? " (broken)" : ""));
        // Prints both the image source size and the raw size that the settings report.
        System.out.println("size: " + loadSettings.getImageSourceWidth() + "x" + loadSettings.getImageSourceHeight()
                + " (raw " + loadSettings.getRealImageSourceWidth() + "x" + loadSettings.getRealImageSourceHeight() + ")");
        System.out.println("rotation: " + loadSettings.getImageSourceAngle());
        System.out.println("format: " + loadSettings.getImageFileFormat());
        System.out.println("image rect on stage: " + showState.getImageRectF().toShortString());
        StringBuilder aspects = new StringBuilder();
        // Joins the crop aspect ids with ", ", adding a separator only once the builder is
        // non-empty, so no separator leads.
        for (CropAspectAsset aspect : activity.getConfig().getAssetMap(CropAspectAsset.class)) {
            aspects.append(aspects.length() > 0 ? ", " : "").append(aspect.getId());
        }
        System.out.println("crop aspects: " + aspects);
        // Finishes the lifecycle so the activity is destroyed at the end of the run.
        controller.pause().stop().destroy();
    }
}
