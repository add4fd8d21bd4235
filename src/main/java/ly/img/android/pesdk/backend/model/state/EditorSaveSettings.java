/*
 * Holds the save settings as a Settings model whose Event constants name the changes it reports.
 * CREATOR rebuilds an instance by handing a Parcel to the Settings constructor.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * Settings used when the edited image is saved.
 */
public class EditorSaveSettings extends Settings<EditorSaveSettings.Event> {

  /**
   * Each constant is dispatched under this class name, e.g. JPEG_QUALITY as
   * EditorSaveSettings_JPEG_QUALITY.
   */
  @StateEvents
  public enum Event {
    STATE_REVERTED,
    CHANGE_SIZE,
    JPEG_QUALITY,
    OUTPUT_PATH
  }

  public EditorSaveSettings() {
    super(Event.class);
  }

  protected EditorSaveSettings(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<EditorSaveSettings> CREATOR =
          new Parcelable.Creator<EditorSaveSettings>() {
    public EditorSaveSettings createFromParcel(Parcel source) {return new EditorSaveSettings(source);}

    public EditorSaveSettings[] newArray(int size) {return new EditorSaveSettings[size];}
  };
}
