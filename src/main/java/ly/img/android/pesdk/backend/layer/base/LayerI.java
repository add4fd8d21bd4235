package ly.img.android.pesdk.backend.layer.base;

/**
 * A layer of the editor preview, handed in through LayerListSettings.
 */
public interface LayerI {

    /**
     * @return true when the layer is placed relative to the crop; such layers are not drawn while
     * the canvas mode locks the layers.
     */
    boolean isRelativeToCrop();
}
