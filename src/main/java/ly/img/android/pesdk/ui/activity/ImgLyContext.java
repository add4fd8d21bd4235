/*
 * Contract for editor components that expose the intent wrapper, the StateHandler and the
 * AssetConfig held by that handler.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface ImgLyContext<T extends ImgLyIntent> {
    T getImgLyIntent ();

    StateHandler getStateHandler ();

    AssetConfig getConfig ();
}
