/*
 * Checks that initialising the SDK with the application subscribes one sensor listener and exposes
 * the application, its resources and a second context whose application context is that same
 * application. The shadow accelerometer is registered before init, so the listener count shows
 * that init subscribed to it.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PESDKTest {

    @Test
    public void initStartsTheOrientationSensorAndServesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before init so that init has a sensor to register its listener on.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        PESDK.init(app);

        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        assertSame(app, PESDK.getAppContext());
        assertSame(app.getResources(), PESDK.getAppResource());
        assertSame(app, PESDK.getAppRsContext().getApplicationContext());
        // Repeated calls must return the same instance, so the context is built once and then
        // reused.
        assertSame(PESDK.getAppRsContext(), PESDK.getAppRsContext());
    }
}
