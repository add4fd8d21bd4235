package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * The layers drawn over the image in the preview.
 */
public class LayerListSettings extends Settings<LayerListSettings.Event> {

  @StateEvents
  public enum Event {
    /**
     * A layer was added, see {@link #addLayer(LayerSettings)}.
     */
    LAYER_LIST,

    /**
     * The layers must be drawn again.
     */
    PREVIEW_DIRTY,

    /**
     * Goes out as LayerListSettings_STATE_REVERTED; the constant names are part of the event
     * names, so renaming one changes what listeners receive.
     */
    STATE_REVERTED
  }

  /**
   * Settings of one layer, handed in by the library's caller.
   */
  public abstract static class LayerSettings {
    /**
     * @return the layer that draws these settings.
     */
    public abstract LayerI getLayer();
  }

  /**
   * Read on the GL thread while the main thread may add, so each change copies the list.
   */
  private final List<LayerSettings> layerSettingsList = new CopyOnWriteArrayList<>();

  public LayerListSettings() {
    super(Event.class);
  }

  /**
   * @return the layers in drawing order, bottom first.
   */
  public List<LayerSettings> getLayerSettingsList() {
    // Returns the live list, not a copy. Its iterators walk a snapshot, so drawing on the GL
    // thread does not throw when the main thread adds a layer meanwhile.
    return layerSettingsList;
  }

  /**
   * Adds a layer on top of the others.
   *
   * @param layerSettings the settings of the layer.
   */
  public void addLayer(LayerSettings layerSettings) {
    // Added before the event fires, so listeners of LAYER_LIST already find the new layer in the
    // list.
    layerSettingsList.add(layerSettings);
    notifyPropertyChanged(Event.LAYER_LIST);
  }

  /**
   * The show state is not read; any transformation change only marks the preview for redrawing.
   */
  public void onTransformationChanged(EditorShowState showState) {
    notifyPropertyChanged(Event.PREVIEW_DIRTY);
  }

  public void setImageRect(EditorShowState showState) {
    notifyPropertyChanged(Event.PREVIEW_DIRTY);
  }

  /**
   * The layers are runtime objects and are not parceled; a read back list is empty.
   */
  protected LayerListSettings(Parcel in) {
    // Matches the inherited writeToParcel, which writes only the event class, so nothing else is
    // read here.
    super(in);
  }

  public static final Parcelable.Creator<LayerListSettings> CREATOR =
      new Parcelable.Creator<LayerListSettings>() {
    public LayerListSettings createFromParcel(Parcel source) {return new LayerListSettings(source);}

    public LayerListSettings[] newArray(int size) {return new LayerListSettings[size];}
  };
}
