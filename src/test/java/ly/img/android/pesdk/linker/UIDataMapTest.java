/*
 * Checks that a UIDataMap keeps one asset-to-value table per data type. Values set through
 * setDataConfig come back by type and asset, and a type never set yields null. After writing to a
 * Parcel and reading back through CREATOR, the copy answers the same lookups.
 */
package ly.img.android.pesdk.linker;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UIDataMapTest {

    @Test
    public void looksUpByTypeAndAssetAfterParcel() {
        // Each data type is a lambda returning its id, 1 for labels and 2 for icons; the maps are
        // queried with these same instances.
        UIDataMap.DataType<String> labels = () -> 1;
        UIDataMap.DataType<Integer> icons = () -> 2;
        CropAspectAsset square = new CropAspectAsset("imgly_crop_1_1", 1, 1, false);
        HashMap<AbstractAsset, Object> labelTable = new HashMap<>();
        labelTable.put(square, "Square");
        labelTable.put(CropAspectAsset.FREE_CROP, "Free");
        HashMap<AbstractAsset, Object> iconTable = new HashMap<>();
        iconTable.put(square, 7);
        UIDataMap<AbstractAsset> map = new UIDataMap<>();
        map.setDataConfig(labels, labelTable);
        map.setDataConfig(icons, iconTable);
        assertEquals("Square", map.getDataConfig(labels, square));
        assertEquals(Integer.valueOf(7), map.getDataConfig(icons, square));
        // A new lambda returning 3 names a type with no table, so the lookup must give null.
        assertNull(map.getDataConfig(() -> 3, square));

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Rewinds, so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        UIDataMap<AbstractAsset> copy = UIDataMap.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // A freshly built CropAspectAsset with the same id and ratio must still find "Square".
        // After the round trip, lookup therefore goes by equality, not by instance.
        assertEquals("Square", copy.getDataConfig(labels, new CropAspectAsset("imgly_crop_1_1", 1, 1, false)));
        assertEquals("Free", copy.getDataConfig(labels, CropAspectAsset.FREE_CROP));
        assertEquals(Integer.valueOf(7), copy.getDataConfig(icons, square));
    }
}
