package ly.img.android.pesdk.backend.views;

/**
 * Overlay drawn above the editor preview. It is known to the event wiring but handles no events.
 */
public class UIOverlay {
}
