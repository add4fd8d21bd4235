package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * The state of the preview stage: its size, where the image lies on it and how it is transformed.
 */
public class EditorShowState extends StateObservable<EditorShowState.Event> {

  @StateEvents
  public enum Event {
    CANVAS_MODE,

    /**
     * The stage size is set, see {@link #setStageSize(int, int)}.
     */
    CHANGE_SIZE,

    EDIT_MODE,

    /**
     * The stage size is known for the first time, see {@link #isReady()}.
     */
    IS_READY,

    /**
     * The image rect is fitted anew, see {@link #getImageRectF()}.
     */
    IMAGE_RECT,

    /**
     * The rotation or flip of the image changed, see {@link #getTransformation()}.
     */
    TRANSFORMATION,

    STATE_REVERTED
  }

  /**
   * 0 until setStageSize is called. isReady tells whether it has been.
   */
  private int stageWidth = 0;
  private int stageHeight = 0;
  private boolean isReady = false;

  /**
   * Size of the upright source image the image rect is fitted for; 0 while unknown.
   */
  private int imageWidth = 0;
  private int imageHeight = 0;
  private boolean imageHasTransparency = false;

  private int rotation = 0;
  private boolean horizontalFlipped = false;

  /**
   * Bit flags tested with hasCanvasMode.
   */
  private int canvasMode = 0;

  /**
   * Both are permanent and handed out by the getters. Callers get the live objects, and recycle
   * does nothing to them.
   */
  private final MultiRect imageRect = MultiRect.permanent();
  private final Transformation transformation = Transformation.permanent();

  public EditorShowState() {
    super(Event.class);
  }

  /**
   * @return true once the stage size was set.
   */
  public boolean isReady() {
    return isReady;
  }

  /**
   * Sets the size of the preview stage, in px.
   *
   * @param width  the stage width.
   * @param height the stage height.
   */
  public void setStageSize(int width, int height) {
    boolean firstTime;
    // Listeners are notified only after the lock is released, so handlers never run while holding
    // it.
    synchronized (this) {
      stageWidth = width;
      stageHeight = height;
      // CHANGE_SIZE fires on every call. IS_READY fires only on the first call, after CHANGE_SIZE.
      firstTime = !isReady;
      isReady = true;
    }
    notifyPropertyChanged(Event.CHANGE_SIZE);
    if (firstTime) {
      notifyPropertyChanged(Event.IS_READY);
    }
  }

  /**
   * Fits the image rect to the stage for the source size of the load settings; nothing happens
   * until both the stage and the source size are known.
   *
   * @param loadSettings the settings holding the loaded source image info.
   */
  public void invalidateImageRect(EditorLoadSettings loadSettings) {
    synchronized (this) {
      // Without a stage or source size, the method returns without sending IMAGE_RECT.
      if (!isReady || !loadSettings.hasSize()) {
        return;
      }
      imageWidth = loadSettings.getImageSourceWidth();
      imageHeight = loadSettings.getImageSourceHeight();
      imageHasTransparency = loadSettings.getImageFileFormat().hasTransparencySupport();
      fitImageRect();
    }
    notifyPropertyChanged(Event.IMAGE_RECT);
  }

  /**
   * Takes over the rotation and flip of the transform settings and fits the image rect anew.
   *
   * @param transformSettings the settings holding rotation and flip.
   */
  public void onImageRotationChanged(TransformSettings transformSettings) {
    boolean hasImageRect;
    synchronized (this) {
      rotation = transformSettings.getRotation();
      horizontalFlipped = transformSettings.isHorizontalFlipped();
      // imageWidth is above 0 only after invalidateImageRect has fitted a rect.
      hasImageRect = isReady && imageWidth > 0;
      if (hasImageRect) {
        fitImageRect();
      } else {
        // Without an image rect, the rotation and flip are still applied, about the centre of the
        // current rect.
        updateTransformation();
      }
    }
    // TRANSFORMATION is sent before IMAGE_RECT.
    notifyPropertyChanged(Event.TRANSFORMATION);
    if (hasImageRect) {
      notifyPropertyChanged(Event.IMAGE_RECT);
    }
  }

  /**
   * Sizes the image rect so that the image, turned by the rotation, fits the stage, and centres
   * it on the stage.
   */
  private void fitImageRect() {
    Transformation rotationOnly = Transformation.obtain();
    // The rotation is about the origin because only the size of the rotated bounds matters. For
    // example, 4000x3000 turned by 90 degrees gives bounds of 3000x4000.
    rotationOnly.setRotate(rotation);
    MultiRect bounds = MultiRect.obtain();
    bounds.set(0, 0, imageWidth, imageHeight);
    rotationOnly.mapRect(bounds);

    // The scale fits the rotated bounds. For example, a 1080x1920 stage gives min(0.36, 0.48) =
    // 0.36.
    float scale = Math.min(stageWidth / bounds.width(), stageHeight / bounds.height());
    // The rect keeps the unrotated size, and the transformation turns it. In the example,
    // 1440x1080 lies at (-180, 420, 1260, 1500) and becomes 1080x1440 once turned.
    float width = imageWidth * scale;
    float height = imageHeight * scale;
    imageRect.set(
        (stageWidth - width) / 2,
        (stageHeight - height) / 2,
        (stageWidth + width) / 2,
        (stageHeight + height) / 2
    );

    bounds.recycle();
    rotationOnly.recycle();
    // This runs after the rect is set, because the transformation pivots on the new centre.
    updateTransformation();
  }

  /**
   * Rotates, then mirrors when flipped, about the centre of the image rect.
   */
  private void updateTransformation() {
    transformation.reset();
    transformation.postRotate(rotation, imageRect.centerX(), imageRect.centerY());
    if (horizontalFlipped) {
      // The mirror comes after the rotation, so it flips the turned image across the stage's
      // vertical axis.
      transformation.postScale(-1, 1, imageRect.centerX(), imageRect.centerY());
    }
  }

  /**
   * @return the transformation of the image rect on the stage (rotation and flip).
   */
  public Transformation getTransformation() {
    return transformation;
  }

  /**
   * @return the rect of the untransformed image on the stage.
   */
  public MultiRect getImageRectF() {
    return imageRect;
  }

  /**
   * Gives the crop region on the stage: the crop rect of the {@link TransformSettings}, mapped
   * from image pixels onto the image rect, then through the given transformation, clipped to the
   * stage.
   *
   * @param transformation the transformation of the image rect.
   * @param region         receives the region.
   * @return the given region.
   */
  public MultiRect getVisibleImageRegion(Transformation transformation, MultiRect region) {
    // The crop rect is in source image pixels.
    MultiRect cropRect = getStateHandler().getSettingsModel(TransformSettings.class).getCropRect();
    synchronized (this) {
      // This is stage pixels per image pixel. For example, a 1440-wide rect over a 4000-wide image
      // gives 0.36, so crop left 1000 lies 360 px right of the rect's left edge.
      float scaleX = imageRect.width() / imageWidth;
      float scaleY = imageRect.height() / imageHeight;
      region.set(
          imageRect.left + cropRect.left * scaleX,
          imageRect.top + cropRect.top * scaleY,
          imageRect.left + cropRect.right * scaleX,
          imageRect.top + cropRect.bottom * scaleY
      );
    }
    // For a rotation that is not a multiple of 90 degrees, mapRect gives the axis-aligned bounds
    // of the turned rect.
    transformation.mapRect(region);
    // intersect leaves the region unchanged when there is no overlap, so it is emptied explicitly.
    if (!region.intersect(0, 0, stageWidth, stageHeight)) {
      region.setEmpty();
    }
    return region;
  }

  /**
   * @return true if the source image format can hold transparent pixels.
   */
  public boolean imageHasTransparencySupport() {
    return imageHasTransparency;
  }

  /**
   * @param mode the mode bits to test.
   * @return true if all the given mode bits are set.
   */
  public boolean hasCanvasMode(int mode) {
    // Every requested bit must be set. With mode 0b101, 0b001 is true and 0b011 is false. Mode 0
    // is always true.
    return (canvasMode & mode) == mode;
  }

  /**
   * Sets the canvas mode bits, which tell the preview how to draw the image and its layers.
   *
   * @param modeBits the mode bits.
   */
  public void setCanvasMode(int modeBits) {
    canvasMode = modeBits;
    // CANVAS_MODE is sent on every call, even when the bits are unchanged.
    notifyPropertyChanged(Event.CANVAS_MODE);
  }
}
