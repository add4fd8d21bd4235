/*
 * Checks that an ImgLyIntent written to a Parcel and read back keeps its activity class and its
 * SettingsList. An editor built from the restored intent must see the same image source while
 * holding a different SettingsList instance.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

@RunWith(RobolectricTestRunner.class)
public class ImgLyIntentTest {
    @Test
    public void settingsListSurvivesParcelIntoEditor () {
        PESDK.init(RuntimeEnvironment.getApplication());
        // The file is never created; only its URI is stored and compared.
        Uri source = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg"));
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(EditorLoadSettings.class).setImageSource(source);
        ImgLyIntent intent = ImgLyIntent.create(new Intent(RuntimeEnvironment.getApplication(), ImgLyActivity.class), ImgLyActivity.class)
                .setSettingsList(settingsList);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        // Rewinds, so readParcelable starts at what writeParcelable wrote.
        parcel.setDataPosition(0);
        // Reading needs a class loader that can find ImgLyIntent.
        ImgLyIntent restored = parcel.readParcelable(ImgLyIntent.class.getClassLoader());
        parcel.recycle();

        assertEquals(ImgLyActivity.class, restored.activityClass);
        ImgLyActivity editor = Robolectric.buildActivity(ImgLyActivity.class, restored.intent).create().get();
        // assertNotSame checks identity only: the editor must not hold the very list that was put
        // in.
        assertNotSame(settingsList, editor.getStateHandler().getSettingsList());
        assertEquals(source, editor.getStateHandler().getSettingsModel(EditorLoadSettings.class).getImageSource());
    }
}
