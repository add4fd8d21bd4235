package ly.img.android.pesdk.backend.layer;

/**
 * UI layer of the transform tool. It is known to the event wiring but handles no events.
 */
public class TransformUILayer {
}
