/*
 * Holds the SDK version string and starts the orientation sensor with the application context.
 */
package ly.img.android;

class PESDKInit {
  public static final String VERSION_NAME = "6.0.2";

  static void init() {
    ly.img.android.pesdk.utils.OrientationSensor.initSensor(ly.img.android.PESDK.getAppContext());
  }
}
