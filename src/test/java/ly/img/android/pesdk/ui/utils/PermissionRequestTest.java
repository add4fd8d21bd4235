/*
 * Checks how ImgLyIntent.startActivityForResult, given a permission list, starts the editor: at
 * once when the permissions are held, otherwise only after the platform's permission request comes
 * back granted. The caller is an Activity, then a support Fragment, then a framework Fragment.
 * Host records the grant and deny callbacks and forwards the platform's result to
 * PermissionRequest. answer plays the platform's part by sending a result for the request intent.
 */
package ly.img.android.pesdk.ui.utils;

import static android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.PESDK;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * A single permission; answer builds a results array with one entry, so this must stay one
     * element long.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA};

    /** Caller that hears the answer and forwards the platform's answer as the library asks. */
    public static class Host extends FragmentActivity implements PermissionRequest.Response {
        /**
         * Callbacks in the order they were heard; the test compares the whole list.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void permissionGranted () { heard.add("granted"); }

        @Override public void permissionDenied () { heard.add("denied"); }

        /**
         * The FragmentActivity handler runs first, so it can route the result to a support
         * fragment, and then PermissionRequest is told.
         */
        @Override public void onRequestPermissionsResult (int code, String[] perms, int[] results) {
            super.onRequestPermissionsResult(code, perms, results);
            PermissionRequest.onRequestPermissionsResult(code, perms, results);
        }
    }

    public static class SupportCaller extends android.support.v4.app.Fragment {
        @Override public void onRequestPermissionsResult (int code, String[] perms, int[] results) {
            PermissionRequest.onRequestPermissionsResult(code, perms, results);
        }
    }

    public static class FrameworkCaller extends android.app.Fragment {
        /**
         * Request codes from both callbacks in arrival order, so the test can tell the permission
         * answer from the editor's result.
         */
        final List<Integer> codes = new ArrayList<>();

        @Override public void onRequestPermissionsResult (int code, String[] perms, int[] results) {
            codes.add(code);
            PermissionRequest.onRequestPermissionsResult(code, perms, results);
        }

        @Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
            codes.add(requestCode);
        }
    }

    /**
     * The started intent must target ImgLyActivity and carry the expected request code.
     */
    private static void assertEditor (IntentForResult started, int requestCode) {
        assertEquals(ImgLyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /** Checks the editor is not started but asked for, and answers the way the platform does. */
    private static int answer (ShadowActivity shadow, int result) {
        IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertArrayEquals(PERMS, ask.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Nothing else may be queued yet: the editor must wait for the answer.
        assertNull(shadow.getNextStartedActivityForResult());
        // The result is shaped as the platform returns it, with the names and results arrays in
        // RESULT_OK data.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // The request code is returned so callers can inspect its upper 16 bits or match it later.
        return ask.requestCode;
    }

    @Test
    public void startsAtOnceWhenHeldElseAfterGrantOnly () {
        PESDK.init(RuntimeEnvironment.getApplication());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowActivity shadow = shadowOf(host);
        ImgLyIntent editor = ImgLyIntent.create(new Intent(host, ImgLyActivity.class), ImgLyActivity.class);

        // With the permission held, the editor is started directly with code 7 and no request
        // step.
        app.grantPermissions(PERMS);
        editor.startActivityForResult((Activity) host, 7, PERMS);
        assertEditor(shadow.getNextStartedActivityForResult(), 7);

        app.denyPermissions(PERMS);
        editor.startActivityForResult((Activity) host, 7, PERMS);
        // A denial records "denied" and starts nothing, as the next line checks.
        answer(shadow, PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivityForResult());
        editor.startActivityForResult((Activity) host, 7, PERMS);
        answer(shadow, PERMISSION_GRANTED);
        assertEquals(Arrays.asList("denied", "granted"), host.heard);
        assertEditor(shadow.getNextStartedActivityForResult(), 7);

        // Support Fragment: its activity encodes the fragment's index into the upper 16 bits.
        SupportCaller support = new SupportCaller();
        host.getSupportFragmentManager().beginTransaction().add(support, "v4").commitNow();
        editor.startActivityForResult(support, 8, PERMS);
        // A support fragment's permission request carries a non-zero fragment part in the upper 16
        // bits.
        assertNotEquals(0, answer(shadow, PERMISSION_GRANTED) >> 16);
        IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotEquals(0, started.requestCode >> 16);
        // The editor's code keeps that upper part and puts 8 in the low bits; an upper part of
        // 0x00010000 gives 0x00010008.
        assertEditor(started, (started.requestCode & 0xffff0000) + 8);

        // Framework Fragment: the platform routes the answer and the editor's result to it.
        FrameworkCaller fragment = new FrameworkCaller();
        host.getFragmentManager().beginTransaction().add(fragment, "fw").commitNow();
        editor.startActivityForResult(fragment, 9, PERMS);
        int askCode = answer(shadow, PERMISSION_GRANTED);
        // Host also hears the grants made for both fragment callers, adding two "granted" entries
        // after the first two.
        assertEquals(Arrays.asList("denied", "granted", "granted", "granted"), host.heard);
        started = shadow.getNextStartedActivityForResult();
        // For a framework fragment, the editor is started with the plain code 9.
        assertEditor(started, 9);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        // The fragment received the permission answer under the asked code, then the editor's
        // result under 9.
        assertEquals(Arrays.asList(askCode, 9), fragment.codes);
    }
}
