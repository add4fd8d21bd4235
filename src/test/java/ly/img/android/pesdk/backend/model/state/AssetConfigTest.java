/*
 * Checks the asset registry, which is keyed by type and id. A fresh config lists eight default
 * crop aspects in a fixed order, and added assets are found under their own type. The same id
 * under another type names a separate asset. A parcel round trip keeps the defaults, the additions
 * and their order. A minimal second asset type with its own parcel creator lets assets of two
 * types be stored and restored.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

    /**
     * getConfigType returns this class, so its assets are looked up apart from crop aspects even
     * when their ids clash.
     */
    public static class FontAsset extends AbstractAsset {
        public FontAsset(String id) {
            super(id);
        }

        FontAsset(Parcel in) {
            super(in);
        }

        @Override
        public Class<? extends AbstractAsset> getConfigType() {
            return FontAsset.class;
        }

        /**
         * Parcel rebuilds these assets through this creator when the config is read back.
         */
        public static final Creator<FontAsset> CREATOR = new Creator<FontAsset>() {
            public FontAsset createFromParcel(Parcel in) {return new FontAsset(in);}

            public FontAsset[] newArray(int size) {return new FontAsset[size];}
        };
    }

    /**
     * Keeps iteration order, so the list comparisons below also check the order of the assets.
     */
    private static List<String> cropIds(AssetConfig config) {
        List<String> ids = new ArrayList<>();
        for (CropAspectAsset asset : config.getAssetMap(CropAspectAsset.class)) {
            ids.add(asset.getId());
        }
        return ids;
    }

    @Test
    public void assetsByTypeAndIdSurviveParcel() {
        AssetConfig config = new AssetConfig();
        List<String> defaults = Arrays.asList("imgly_crop_free", "imgly_crop_1_1", "imgly_crop_16_9",
                "imgly_crop_9_16", "imgly_crop_4_3", "imgly_crop_3_4", "imgly_crop_3_2", "imgly_crop_2_3");
        assertEquals(defaults, cropIds(config));

        CropAspectAsset wide = new CropAspectAsset("wide", 21, 9, false);
        // Deliberately reuses a default crop aspect's id under a different type; both assets must
        // stay reachable.
        FontAsset font = new FontAsset("imgly_crop_1_1");
        // The crop aspects added here must follow the defaults, with wide before tall.
        config.addAsset(wide, font, new CropAspectAsset("tall", 9, 21, false));
        assertSame(wide, config.getAssetById(CropAspectAsset.class, "wide"));
        assertSame(font, config.getAssetById(FontAsset.class, "imgly_crop_1_1"));
        assertEquals("tall", config.requireAssetById(CropAspectAsset.class, "tall").getId());
        // wide exists only as a crop aspect, so the FontAsset lookup returns null;
        // requireAssetById throws instead for a missing id.
        assertNull(config.getAssetById(FontAsset.class, "wide"));
        assertThrows(RuntimeException.class, () -> config.requireAssetById(FontAsset.class, "none"));

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading would otherwise begin where writing ended.
        parcel.setDataPosition(0);
        AssetConfig copy = AssetConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        List<String> all = new ArrayList<>(defaults);
        all.addAll(Arrays.asList("wide", "tall"));
        assertEquals(all, cropIds(copy));
        // The copy is rebuilt through the creator, so equality rather than identity is checked
        // here.
        assertEquals(font, copy.requireAssetById(FontAsset.class, "imgly_crop_1_1"));
    }
}
