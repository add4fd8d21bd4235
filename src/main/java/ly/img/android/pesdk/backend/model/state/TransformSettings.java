package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * The rotation, flip and crop of the image.
 */
public class TransformSettings extends Settings<TransformSettings.Event> {

  @StateEvents
  public enum Event {
    STATE_REVERTED,

    /**
     * The crop rect changed, see {@link #getCropRect()}.
     */
    CROP_RECT_TRANSLATE,

    /**
     * Called with {@link #setHorizontalFlipped(boolean)}.
     */
    HORIZONTAL_FLIP,

    ORIENTATION,

    ORIENTATION_OFFSET,

    /**
     * Called with {@link #setRotation(int)}.
     */
    ROTATION
  }

  /**
   * Only fields marked this way count for hasChanges and hasNonDefaults; the crop fields below
   * never do.
   */
  @RevertibleField
  private int rotation = 0;
  @RevertibleField
  private boolean horizontalFlipped = false;

  /**
   * The crop in pixels of the upright source image.
   */
  private final MultiRect cropRect = MultiRect.permanent();
  /**
   * Size of the upright source image the crop rect belongs to; -1 while none.
   */
  private int cropImageWidth = -1;
  /**
   * Kept so the crop is reset only on a real size change; the -1 start makes the first known size
   * always count as a change.
   */
  private int cropImageHeight = -1;

  public TransformSettings() {
    super(Event.class);
  }

  /**
   * @return the clockwise rotation of the image in degrees.
   */
  public int getRotation() {
    return rotation;
  }

  /**
   * @param rotation the clockwise rotation of the image in degrees.
   */
  public void setRotation(int rotation) {
    // Stored as given; no range or multiple is enforced here.
    this.rotation = rotation;
    notifyPropertyChanged(Event.ROTATION);
  }

  /**
   * @return true if the image is mirrored horizontally, after the rotation.
   */
  public boolean isHorizontalFlipped() {
    return horizontalFlipped;
  }

  public void setHorizontalFlipped(boolean horizontalFlipped) {
    this.horizontalFlipped = horizontalFlipped;
    notifyPropertyChanged(Event.HORIZONTAL_FLIP);
  }

  /**
   * @return the crop rect in pixels of the upright source image.
   */
  public MultiRect getCropRect() {
    return cropRect;
  }

  /**
   * When the source image size changed, the crop rect becomes the whole image.
   *
   * @param showState    the show state whose image rect changed.
   * @param loadSettings the settings holding the source image size.
   */
  public void onImageRectChanged(EditorShowState showState, EditorLoadSettings loadSettings) {
    int width = loadSettings.getImageSourceWidth();
    int height = loadSettings.getImageSourceHeight();
    // Without a known size nothing changes. An equal size keeps the current crop, so a repeated
    // image rect change does not undo the user's crop. Example: a first 4000x3000 source sets the
    // crop to 0,0,4000,3000, and the same size again leaves it alone.
    if (loadSettings.hasSize() && (width != cropImageWidth || height != cropImageHeight)) {
      cropImageWidth = width;
      cropImageHeight = height;
      // The size and rect are updated before the event, so listeners read the new crop.
      cropRect.set(0, 0, width, height);
      notifyPropertyChanged(Event.CROP_RECT_TRANSLATE);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay first: it writes the event class, which the Parcel constructor reads back through
    // super(in) before any field.
    super.writeToParcel(dest, flags);
    // The reading constructor must read these fields in exactly this order and with the same
    // types.
    dest.writeInt(rotation);
    // The boolean travels as one byte, 1 or 0; on reading, any nonzero byte counts as true.
    dest.writeByte(horizontalFlipped ? (byte) 1 : (byte) 0);
    cropRect.writeToParcel(dest, flags);
    dest.writeInt(cropImageWidth);
    dest.writeInt(cropImageHeight);
  }

  protected TransformSettings(Parcel in) {
    super(in);
    rotation = in.readInt();
    horizontalFlipped = in.readByte() != 0;
    cropRect.readFromParcel(in);
    cropImageWidth = in.readInt();
    cropImageHeight = in.readInt();
  }

  public static final Parcelable.Creator<TransformSettings> CREATOR =
      new Parcelable.Creator<TransformSettings>() {
    public TransformSettings createFromParcel(Parcel source) {return new TransformSettings(source);}

    public TransformSettings[] newArray(int size) {return new TransformSettings[size];}
  };
}
