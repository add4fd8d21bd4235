package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;

/**
 * A crop aspect the user can pick, given as a width to height ratio.
 */
public class CropAspectAsset extends AbstractAsset {

    /**
     * The crop without a fixed aspect; its width and height are 0.
     */
    public static final CropAspectAsset FREE_CROP = new CropAspectAsset("imgly_crop_free", 0, 0, false);

    private final int width;
    private final int height;
    /**
     * A 16:9 aspect has width 16 and height 9. FREE_CROP uses 0 and 0, which gives no ratio.
     */
    private final boolean roundCrop;

    /**
     * @param id        the asset id.
     * @param width     the width part of the ratio.
     * @param height    the height part of the ratio.
     * @param roundCrop true if the crop is an ellipse inside its rect.
     */
    public CropAspectAsset(String id, int width, int height, boolean roundCrop) {
        super(id);
        this.width = width;
        this.height = height;
        this.roundCrop = roundCrop;
    }

    /**
     * The read order must match writeToParcel: id, width, height, then roundCrop as one byte.
     */
    protected CropAspectAsset(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.roundCrop = in.readByte() != 0;
    }

    @Override
    public Class<? extends AbstractAsset> getConfigType() {
        // Every crop aspect is stored under this one type, however it was created.
        return CropAspectAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        // Booleans are written as byte 1 or 0. The constructor reads any non-zero byte as true.
        dest.writeByte(roundCrop ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks for this field by the name CREATOR when reading the asset from a Parcel.
     */
    public static final Creator<CropAspectAsset> CREATOR = new Creator<CropAspectAsset>() {
        @Override
        public CropAspectAsset createFromParcel(Parcel source) {
            return new CropAspectAsset(source);
        }

        @Override
        public CropAspectAsset[] newArray(int size) {
            return new CropAspectAsset[size];
        }
    };
}
