package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An asset of the editor, known by its id among the assets of its config type.
 */
public abstract class AbstractAsset implements Parcelable {

    private final String id;

    protected AbstractAsset(String id) {
        this.id = id;
    }

    protected AbstractAsset(Parcel in) {
        // The id is read first because writeToParcel writes it first. Subclasses read their own
        // fields after it.
        this.id = in.readString();
    }

    /**
     * @return the id of this asset, unique among the assets of its config type.
     */
    public String getId() {
        return id;
    }

    /**
     * @return the class the asset is stored under in the asset config.
     */
    public abstract Class<? extends AbstractAsset> getConfigType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Assets are equal by class and id, so an asset read back from a Parcel still finds the values
     * stored for the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes, not using instanceof, makes assets of different types with the same
        // id unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id.equals(((AbstractAsset) o).id);
    }

    @Override
    public int hashCode() {
        // This matches equals. Both methods need a non-null id.
        return id.hashCode();
    }
}
