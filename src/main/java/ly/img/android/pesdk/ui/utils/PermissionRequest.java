package ly.img.android.pesdk.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import ly.img.android.pesdk.ui.activity.ImgLyIntent;

/**
 * Asks for runtime permissions and tells a {@link Response} about the answer.
 * The platform hands the answer to the asking Activity or Fragment, which must forward it
 * from its own onRequestPermissionsResult to {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class PermissionRequest {

    /**
     * First request code used for own requests; codes stay in the lower 16 bits,
     * the only ones a support Fragment may use.
     */
    private static final int FIRST_REQUEST_CODE = 0x7A00;
    private static final int REQUEST_CODE_COUNT = 0x100;

    /**
     * Keyed by request code; an entry stays until its answer is forwarded.
     */
    private static final SparseArray<Response> pendingResponses = new SparseArray<>();
    private static int requestCounter = 0;

    /**
     * Receives the answer of a permission request.
     */
    public interface Response {
        void permissionGranted ();

        void permissionDenied ();
    }

    /**
     * @return true when every permission is granted to the context.
     */
    public static boolean hasAllPermission (Context context, @NonNull String[] permissions) {
        for (String permission : permissions) {
            // Checks against this process's own pid and uid.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions through the delegator and keeps the response until the answer is forwarded.
     */
    public static void getPermission (ImgLyIntent.ResultDelegator delegator, @NonNull String[] permissions, Response response) {
        // Codes cycle through 0x7A00..0x7AFF: counter 0 gives 0x7A00, 255 gives 0x7AFF and 256
        // gives 0x7A00 again, replacing a response still pending under that code.
        int requestCode = FIRST_REQUEST_CODE + (requestCounter++ % REQUEST_CODE_COUNT);
        // Stored before the request, so the response is already there when the answer is
        // forwarded.
        pendingResponses.put(requestCode, response);
        delegator.requestPermissions(permissions, requestCode);
    }

    /**
     * Forward the platform's answer here; answers to requests not made by this class are ignored.
     */
    public static void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Response response = pendingResponses.get(requestCode);
        if (response == null) {
            return;
        }
        // Removed before the callback, so each answer is delivered only once.
        pendingResponses.remove(requestCode);

        // An empty result, as for a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }

        if (granted) {
            response.permissionGranted();
        } else {
            response.permissionDenied();
        }
    }
}
