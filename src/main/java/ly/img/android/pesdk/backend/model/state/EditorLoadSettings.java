package ly.img.android.pesdk.backend.model.state;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.UnusedBitmapPool;

/**
 * This state is holding some settings which will be used on image loading.
 */
public class EditorLoadSettings extends Settings<EditorLoadSettings.Event> {

  @StateEvents
  public static enum Event {
    STATE_REVERTED,

    /**
     * This event is called every time a new source image is set.
     * Called with {@link #setImageSource(Uri)}.
     */
    SOURCE_IMAGE,

    /**
     * This event is called every time an new source image is loaded and all informations are loaded.
     * Called with {@link #loadImageInfo()}
     */
    SOURCE_IMAGE_INFO,

    PREVIEW_IMAGE_READY,

    /**
     * This event is called every by load the source image. If decoding fail
     */
    IMAGE_IS_BROKEN
  }

  /**
   * Public and mutable static; not read by getPreviewImage, which uses a fixed 64.
   */
  public static int PREVIEW_RESOLUTION_IN_DPI = 64;

  /**
   * Cached small preview image, used for faster preview.
   */
  private static Bitmap previewImage;

  /**
   * Marked revertible; the other image fields are derived by loadImageInfo and are not parceled.
   */
  @RevertibleField
  private Uri imageSource = null;
  private int imageSourceAngle = 0;
  /**
   * -1 means not yet loaded; hasSize and getImageAspect treat any value of 0 or below as unknown.
   */
  private int imageSourceWidth = -1;
  private int imageSourceHeight = -1;
  private int realImageSourceWidth = -1;
  private int realImageSourceHeight = -1;

  /**
   * Guards against queuing a second info load while one is still pending.
   */
  private boolean whileImageInfoLoading = false;

  private boolean deleteProtectedSource = true;

  private boolean imageIsBroken = false;

  private ImageFileFormat imageFileFormat = ImageFileFormat.JPEG;

  public EditorLoadSettings() {
    super(Event.class);
  }

  /**
   * Gets or loads a preview Image. The image is scaled down to the size of 64 dp.
   * So (at the moment) the shorter side is 64dp * density and longer is scaled with holding aspect
   *
   * @return a small preview Image. The image was scaled down to the size of 64 dp.
   * So (at the moment) the shorter side is 64dp * density and longer is scaled with holding aspect
   */
  @Nullable
  public Bitmap getPreviewImage() {
    // The cached bitmap is shared across all instances, so callers get a mutable ARGB_8888 copy
    // and never the cache itself.
    Bitmap previewImage = EditorLoadSettings.previewImage;
    if (previewImage == null) {
      Resources appResource = PESDK.getAppResource();
      previewImage = BitmapFactoryUtils.decodeResource(
          appResource,
          R.drawable.imgly_filter_preview_photo,
          Math.round(64.0F * appResource.getDisplayMetrics().density)
      );

      EditorLoadSettings.previewImage = previewImage;
    }

    // Falls back to an empty bitmap so the copy below is never made on null; that fallback is not
    // cached.
    if (previewImage == null) {
      previewImage = BitmapFactoryUtils.NOTING_BITMAP;
    }

    return previewImage.copy(Bitmap.Config.ARGB_8888, true);
  }

  /**
   * Note: Instead of use. Use {@link #getImageSource()} instead
   *
   * @return the image source as path.
   * @deprecated Use {@link #getImageSource()} instead.
   */
  @Deprecated
  public String getImageSourcePath() {
    return imageSource.getPath();
  }

  /**
   * Returns the image URI, which has been used.
   *
   * @return the image URI, which has been used. This can be of different types.
   */
  public Uri getImageSource() {
    return imageSource;
  }

  /**
   * Note: Mutable method for convenience.
   *
   * @param imageSrcPath set and load this path
   * @return the same Mutable EditorLoadSettings object for convenience
   * @deprecated Use {@link #setImageSource(Uri)} instead
   */
  @Deprecated
  public EditorLoadSettings setImageSourcePath(String imageSrcPath) {
    setImageSourcePath(imageSrcPath, true);

    return this;
  }

  /**
   * Note: Mutable method for convenience. Sets and loads the {@code Uri} as image source.
   *
   * @param imageSrc the URI of the source image
   * @return the same Mutable EditorLoadSettings object for convenience
   */
  public EditorLoadSettings setImageSource(Uri imageSrc) {
    setImageSource(imageSrc, true);
    return this;
  }

  /**
   * Sets a preview image, center cropped into a square of 64 dp.
   *
   * @param previewImage the bitmap to set.
   */
  public static void setPreviewImage(Bitmap previewImage) {
    Resources appResource = PESDK.getAppResource();
    // Truncates, while getPreviewImage rounds; at density 2.625, 168.0 gives 168 in both.
    int widthHeight = (int) (64.0F * appResource.getDisplayMetrics().density);
    // Center crop the image into the square frame
    float imageAspect = (float) previewImage.getWidth() / previewImage.getHeight();

    Bitmap previewBitmap = Bitmap.createBitmap(widthHeight, widthHeight, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(previewBitmap);

    MultiRect frame = MultiRect.obtain();

    // Scales the shorter side to the square and centres the longer one; e.g. a 168 square with
    // aspect 0.5 gives height 336 and a top offset of -84.
    if (imageAspect < 1) { // If image is portrait
      float imageWidth = widthHeight;
      float imageHeight = widthHeight / imageAspect;
      float marginTop = (imageHeight - imageWidth) / 2;

      frame.set(0, -marginTop, imageWidth, imageHeight - marginTop);
    } else { // If image is landscape or square
      float imageWidth = widthHeight * imageAspect;
      float imageHeight = widthHeight;
      float marginLeft = (imageWidth - imageHeight) / 2;

      frame.set(-marginLeft, 0, imageWidth - marginLeft, imageHeight);
    }

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    canvas.drawBitmap(previewImage, null, frame, paint);

    frame.recycle();

    EditorLoadSettings.previewImage = previewBitmap;
  }

  /**
   * Sets the source image path. A state update will be sent.
   *
   * @param imageSourcePath                 the path
   * @param deleteResourcesAfterSerializing if true, the resources will be deleted in the end.
   *                                        States for later use you should set this to false
   * @return return the same Mutable EditorLoadSettings object for convenience
   * @deprecated Use {@link #setImageSource(Uri)}
   */
  @Deprecated
  public EditorLoadSettings setImageSourcePath(@NonNull String imageSourcePath,
                                               boolean deleteResourcesAfterSerializing) {

    setImageSource(Uri.fromFile(new File(imageSourcePath)), deleteResourcesAfterSerializing);

    return this;
  }

  /**
   * Sets and loads the {@code Uri} as image source.
   * A state update will be sent.
   *
   * @param imageSourceUrl                  the URI of the source image
   * @param deleteResourcesAfterSerializing if true, the resources will be deleted in the end.
   *                                        States for later use you should set this to false
   * @return the same Mutable EditorLoadSettings object for convenience
   */
  public EditorLoadSettings setImageSource(@NonNull Uri imageSourceUrl,
                                           boolean deleteResourcesAfterSerializing) {
    // Stored as given; the field name is inverted against the parameter, so read the docs of the
    // parameter.
    this.deleteProtectedSource = deleteResourcesAfterSerializing;

    this.imageSource = imageSourceUrl;

    // Only fires the event; the sizes stay stale until loadImageInfo runs after SOURCE_IMAGE.
    notifyPropertyChanged(Event.SOURCE_IMAGE);
    return this;
  }

  /**
   * Loads the image info in background, once an image source is set and the EditorShowState is ready.
   */
  @AnyThread
  protected void loadImageInfo(EditorShowState editorShowState) {
    // Needs both a source and a ready show state; the event accessor calls this on either event so
    // the order does not matter.
    if (imageSource == null || !editorShowState.isReady()) {
      return;
    }
    if (whileImageInfoLoading) {
      return;
    }

    whileImageInfoLoading = true;
    // The named replace task lets a newer load of the same name supersede a queued one;
    // SOURCE_IMAGE_INFO is sent only after the fields are filled.
    ThreadUtils.getWorker().addTask(new ThreadUtils.ReplaceThreadRunnable("ImageSourcePathLoad") {
      @Override
      public void run() {
        EditorLoadSettings.this.loadImageInfo();
        EditorLoadSettings.this.notifyPropertyChanged(Event.SOURCE_IMAGE_INFO);
      }
    });
  }

  @WorkerThread
  public void loadImageInfo() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the header bounds, no pixel memory is allocated.
    options.inJustDecodeBounds = true;

    BufferedInputStream inputStream = null;

    try {
      // Mark at the start with an unlimited read limit, so each later reset rewinds to byte 0 for
      // the rotation and format reads.
      inputStream = new BufferedInputStream(Decoder.getInputStream(imageSource));
      // Set mark maximum for given stream. Needed for resetting to first character
      inputStream.mark(Integer.MAX_VALUE);
      // Reset input stream to mark 0 for correct decoding stream.
      inputStream.reset();
      BitmapFactory.decodeStream(inputStream, null, options);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Only when both sizes are 0 or below; the && binds before ||. A broken image gets a 1200x1200
    // fallback and angle 0, and the event fires once until a valid image loads.
    if (inputStream == null || options.outWidth <= 0 && options.outHeight <= 0) {
      if (!imageIsBroken) {
        imageIsBroken = true;
        notifyPropertyChanged(Event.IMAGE_IS_BROKEN);
      }
      options.outWidth = 1200;
      options.outHeight = 1200;
      imageSourceAngle = 0;
    } else {
      imageIsBroken = false;
      try {
        // Reset input stream to enable read rotation;
        inputStream.reset();
        imageSourceAngle = BitmapFactoryUtils.getImageRotation(inputStream);

        // Reset input stream to enable read file format;
        inputStream.reset();
        imageFileFormat = ImageSource.readFormat(inputStream);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // For 90 or 270 degrees the displayed width and height swap; e.g. a 4000x3000 file at 90
    // degrees reports 3000x4000, while the real sizes stay 4000x3000.
    boolean isRotated = imageSourceAngle % 180 != 0;
    realImageSourceWidth = options.outWidth;
    realImageSourceHeight = options.outHeight;
    imageSourceWidth = isRotated ? options.outHeight : options.outWidth;
    imageSourceHeight = isRotated ? options.outWidth : options.outHeight;
    // Cleared only here, so the next load can be queued.
    whileImageInfoLoading = false;
  }

  public ImageFileFormat getImageFileFormat() {
    return imageFileFormat;
  }

  /**
   * Broken images never count as outside. Otherwise a rect under 2 px wide or high, or lying fully
   * beyond the real, unrotated bounds, counts as outside.
   */
  public boolean isRectOutsideTheRawImage(Rect chunkRect) {
    if (isImageIsBroken()) {
      return false;
    }
    return chunkRect.width() < 2
            || chunkRect.height() < 2
            || chunkRect.right <= 0
            || chunkRect.bottom <= 0
            || chunkRect.left >= realImageSourceWidth
            || chunkRect.top >= realImageSourceHeight;
  }

  /**
   * Gets the clockwise rotation angle of the image, in degrees.
   *
   * @return the image rotation
   */
  public int getImageSourceAngle() {
    return imageSourceAngle;
  }

  /**
   * Returns the image's width.
   *
   * @return the image's width
   */
  public int getImageSourceWidth() {
    return imageSourceWidth;
  }

  public double getImageAspect() {
    if (imageSourceWidth > 0 && imageSourceHeight > 0) {
      // Uses the rotated sizes; unknown sizes give 1.
      return (float) imageSourceWidth / imageSourceHeight;
    } else {
      return 1f;
    }
  }


  public boolean hasSize() {
    return imageSourceWidth > 0 && imageSourceHeight > 0;
  }

  public int getRealImageSourceWidth() {
    return realImageSourceWidth;
  }

  public int getRealImageSourceHeight() {
    return realImageSourceHeight;
  }

  /**
   * Returns the image's height.
   *
   * @return the image's height
   */
  public int getImageSourceHeight() {
    return imageSourceHeight;
  }

  /**
   * Scales the bitmap up so that its width is a multiple of 16 px.
   */
  @Deprecated
  private Bitmap resizeToFitStrideRequirement(Bitmap bitmap) {
    int w = bitmap.getWidth();
    if (w % 16 > 0) {
      int stride = 16;

      // Rounds the width up to the next multiple of 16 and keeps the aspect; e.g. 1000 by 750
      // becomes 1008 by 756. The source goes back to the pool.
      int width = w / stride * stride + stride;
      int height = Math.round(bitmap.getHeight() * ((float) width / w));

      Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
      UnusedBitmapPool.get().recycle(bitmap);
      return newBitmap;
    }

    return bitmap;
  }

  /**
   * Returns if image is broken.
   *
   * @return {@code true} if the given image can't be decoded.
   */
  public boolean isImageIsBroken() {
    return imageIsBroken;
  }

  public boolean isDeleteProtectedSource() {
    return deleteProtectedSource;
  }

  @Override
  public boolean hasNonDefaults() {
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the source and its flag are parceled, so image info must be loaded again after restore.
    super.writeToParcel(dest, flags);
    dest.writeParcelable(this.imageSource, flags);
    dest.writeByte(this.deleteProtectedSource ? (byte) 1 : (byte) 0);
  }

  protected EditorLoadSettings(Parcel in) {
    super(in);
    this.imageSource = in.readParcelable(Uri.class.getClassLoader());
    this.deleteProtectedSource = in.readByte() != 0;
    // Clears the shared static preview cache for every instance.
    EditorLoadSettings.previewImage = null;
  }

  public static final Parcelable.Creator<EditorLoadSettings> CREATOR =
          new Parcelable.Creator<EditorLoadSettings>() {
    public EditorLoadSettings createFromParcel(Parcel source) {return new EditorLoadSettings(source);}

    public EditorLoadSettings[] newArray(int size) {return new EditorLoadSettings[size];}
  };
}
