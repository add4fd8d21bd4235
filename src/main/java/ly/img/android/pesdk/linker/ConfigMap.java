package ly.img.android.pesdk.linker;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * The assets of one config type by id, in the order they were first added.
 *
 * @param <T> the asset type.
 */
public class ConfigMap<T extends AbstractAsset> implements Parcelable, Iterable<T> {

    private final Class<T> configType;
    private final LinkedHashMap<String, T> assets = new LinkedHashMap<>();

    public ConfigMap(Class<T> configType) {
        this.configType = configType;
    }

    /**
     * Adds an asset; one with the same id is replaced and keeps its place.
     *
     * @param asset the asset to add.
     */
    public void add(T asset) {
        // LinkedHashMap keeps the first insertion position when an existing key is put again.
        assets.put(asset.getId(), asset);
    }

    /**
     * @param id the asset id.
     * @return the asset with this id or null.
     */
    @Nullable
    public T get(String id) {
        return assets.get(id);
    }

    public Class<T> getConfigType() {
        return configType;
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return assets.values().iterator();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as type, count, then assets; the Parcel constructor reads them in this same
        // order.
        dest.writeSerializable(configType);
        dest.writeInt(assets.size());
        for (T asset : assets.values()) {
            dest.writeParcelable(asset, flags);
        }
    }

    @SuppressWarnings("unchecked")
    protected ConfigMap(Parcel in) {
        // Must match the order of writeToParcel.
        this.configType = (Class<T>) in.readSerializable();
        int size = in.readInt();
        // The assets are read with the asset class's loader, as AssetConfig reads the maps.
        ClassLoader classLoader = configType.getClassLoader();
        for (int i = 0; i < size; i++) {
            // The assets come back in the order they were written; the ids are distinct, as they
            // were written from a map.
            add((T) in.readParcelable(classLoader));
        }
    }

    /**
     * Raw type, because Creator can't carry the asset type parameter.
     */
    public static final Creator<ConfigMap> CREATOR = new Creator<ConfigMap>() {
        @Override
        public ConfigMap createFromParcel(Parcel source) {
            return new ConfigMap(source);
        }

        @Override
        public ConfigMap[] newArray(int size) {
            return new ConfigMap[size];
        }
    };
}
