package ly.img.android.pesdk.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Listens to the device orientation for the app, keeping the current orientation in degrees.
 */
public class OrientationSensor extends OrientationEventListener {
    private static OrientationSensor instance;

    private final Context context;
    /**
     * Stays ORIENTATION_UNKNOWN until the first event.
     */
    private int orientation = ORIENTATION_UNKNOWN;

    private OrientationSensor(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Starts the listener once for the given app context.
     */
    public static synchronized void initSensor(Context context) {
        // The same context keeps the running listener; any other context starts a new one.
        if (instance == null || instance.context != context) {
            instance = new OrientationSensor(context);
            instance.enable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // 0..359 degrees, or ORIENTATION_UNKNOWN while the device lies flat.
        this.orientation = orientation;
    }
}
