package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * This state is holding all assets use for this session
 */
  public class AssetConfig
          extends Settings<AssetConfig.Event> implements Parcelable {

  /**
   * Only event of this state; the annotation marks it for event generation.
   */
  @StateEvents
  enum Event {
    CONFIG_DIRTY,
  }
  /**
   * One ConfigMap per asset class, created on first lookup through getAssetMap.
   */
  private HashMap<Class<? extends AbstractAsset>, ConfigMap<? extends AbstractAsset>> assetMaps = new HashMap<>();

  /**
   * Default constructor.
   */
  public AssetConfig() {
    super(Event.class);
    // Seeds the crop aspect list in a fixed order: free crop, then ratio pairs such as 16:9 and
    // 9:16.
    ConfigMap<CropAspectAsset> aspectAssets = getAssetMap(CropAspectAsset.class);
    aspectAssets.add(CropAspectAsset.FREE_CROP);
    aspectAssets.add(new CropAspectAsset("imgly_crop_1_1", 1, 1, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_16_9", 16, 9, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_9_16", 9, 16, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_4_3", 4, 3, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_3_4", 3, 4, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_3_2", 3, 2, false));
    aspectAssets.add(new CropAspectAsset("imgly_crop_2_3", 2, 3, false));
  }

  /**
   * @param type the type of the map to get
   * @param <T>  the Type of the AbstractAsset
   * @return the given map
   */
  @NonNull
  public <T extends AbstractAsset> ConfigMap<T> getAssetMap(@NonNull Class<T> type) {
    //noinspection unchecked
    ConfigMap<T> assetMap = (ConfigMap<T>) assetMaps.get(type);

    // Lazily creates and stores the map, so the result is never null and a later call returns the
    // same instance.
    if (assetMap == null) {
      assetMap = new ConfigMap<>(type);
      assetMaps.put(type, assetMap);
    }

    return assetMap;
  }

  /**
   * @param configs a list of the config to add to the right config map
   */
  public void addAsset(@NonNull AbstractAsset... configs) {
    // Caches the last map used, so a run of configs of the same type avoids repeated hash lookups;
    // a type change switches maps.
    ConfigMap assets = null;

    for (AbstractAsset config : configs) {
      Class<? extends AbstractAsset> aClass = config.getConfigType();
      if (assets == null || aClass != assets.getConfigType()) {
        assets = getAssetMap(aClass);
      }
      assets.add(config);
    }
  }

  /**
   * @param classAsset The class Type of the Asset
   * @param identifier the id of the asset
   * @param <T>        type of the interface
   * @return the AbstractAsset interface
   * @see #getAssetById(Class, String)
   */
  @Nullable
  public <T extends AbstractAsset> T requireAssetById(@NonNull Class<T> classAsset, String identifier) {
    // Same lookup as getAssetById but a missing asset throws instead of returning null, so a
    // non-null value is always returned.
    T asset = getAssetById(classAsset, identifier);
    if (asset == null) {
      throw new RuntimeException(
              "No asset found with ID \"" + identifier + "\" and type \"" + classAsset + "\""
      );
    }
    return asset;
  }

  /**
   * @param classAsset The class Type of the Asset
   * @param identifier the id of the asset
   * @param <T>        type of the interface
   * @return the AbstractAsset interface or null
   */
  @Nullable
  public <T extends AbstractAsset> T getAssetById(@NonNull Class<T> classAsset, String identifier) {
    //noinspection unchecked
    ConfigMap<T> assetMap = (ConfigMap<T>) assetMaps.get(classAsset);

    // Returns null without creating a map, unlike getAssetMap, so a lookup never adds an empty
    // entry.
    if (assetMap != null) {
      return assetMap.get(identifier);
    }
    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Layout is the count, then class and map pairs; the parcel constructor reads them back in
    // exactly this order.
    parcel.writeInt(assetMaps.size());
    for (Map.Entry<Class<? extends AbstractAsset>, ConfigMap<? extends AbstractAsset>> classConfigMapEntry : assetMaps.entrySet()) {
      parcel.writeSerializable(classConfigMapEntry.getKey());
      parcel.writeParcelable(classConfigMapEntry.getValue(), flags);
    }
  }

  public static final Creator<AssetConfig> CREATOR = new Creator<AssetConfig>() {
    @Override
    public AssetConfig createFromParcel(Parcel parcel) {
      return new AssetConfig(parcel);
    }

    @Override
    public AssetConfig[] newArray(int i) {
      return new AssetConfig[i];
    }
  };

  /**
   * Always reports no changes or non-defaults, so this config is never treated as user-modified
   * state.
   */
  @Override
  public boolean hasChanges() {
    return false;
  }

  @Override
  public boolean hasNonDefaults() {
    return false;
  }

  protected AssetConfig(Parcel parcel) {
    super(Event.class);
    int size = parcel.readInt();
    assetMaps = new HashMap<>(size);
    for (int i = 0; i < size; i++) {
      Class<? extends AbstractAsset> key = (Class<? extends AbstractAsset>) parcel.readSerializable();
      // The map is read with the key class's loader so asset subclasses from that loader can be
      // rebuilt.
      ConfigMap<? extends AbstractAsset> value = parcel.readParcelable(key.getClassLoader());
      assetMaps.put(key, value);
    }
  }
}
