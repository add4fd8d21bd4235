/*
 * Wraps an Android Intent with the activity class it targets, stores a SettingsList in it as a
 * Bundle extra, and carries both through a Parcel. The permission-aware start methods put the
 * caller in a ResultDelegator. That class hides whether an Activity, a framework Fragment or a
 * support Fragment does the launching. These methods launch only when PermissionRequest finds
 * every listed permission held or reports it granted. internal_getSettingsList reads the settings
 * back and throws when none were set.
 */
package ly.img.android.pesdk.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

public abstract class ImgLyIntent implements Parcelable {
    /**
     * Key of the parcelable inside the wrapping Bundle; wrapBundle and unwrapBundle must both use
     * it.
     */
    private String BUNDLE_EXTRA = "BUNDLE";
    protected Intent intent;
    protected final Class activityClass;

    protected enum Extra {
        /**
         * Contains the SettingsList
         */
        SETTINGS_LIST,
    }

    /**
     * Same string as Extra.SETTINGS_LIST.name(), which is the extra key that setSettingsList
     * writes.
     */
    public final static String SETTINGS_LIST = "SETTINGS_LIST";

    @Deprecated
    public final static String SOURCE_IMAGE_PATH = "SOURCE_IMAGE_PATH";
    @Deprecated
    public final static String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";
    public final static String SOURCE_IMAGE_URI = "SOURCE_IMAGE_URI";
    public final static String RESULT_IMAGE_URI = "RESULT_IMAGE_URI";

    /**
     * <p>Creates a ImgLyIntent from given Intent and activityClass.</p>
     *
     * @param intent        the intent of the activity
     * @param activityClass the type of the activity
     * @return a compatible ImgLyIntent
     */
    public static ImgLyIntent create (Intent intent, Class activityClass) {
        // Always returns the private AbstractBreak subclass, whose two-argument start methods do
        // nothing.
        return new AbstractBreak(intent, activityClass);
    }

    protected ImgLyIntent (Intent intent, Class activityClass) {
        this.intent = intent;
        this.activityClass = activityClass;
    }

    protected ImgLyIntent (Activity activity, Class activityClass) {
        // Builds an explicit Intent that targets activityClass from the given activity.
        this.intent = new Intent(activity, activityClass);
        this.activityClass = activityClass;
    }

    protected ImgLyIntent (Parcel in) {
        // The read order matches writeToParcel: the class first, then the Intent.
        activityClass = (Class) in.readSerializable();
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    public abstract void startActivityForResult (Activity activity, int requestCode);

    public abstract void startActivityForResult (Fragment fragment, int requestCode);

    /**
     * Wraps the activity in a ResultDelegator and hands off to the permission-checking start
     * method below; the two Fragment overloads do the same.
     */
    public void startActivityForResult (Activity activity, final int resultId, String[] permissions) {
        startActivityForResult(
                new ImgLyIntent.ResultDelegator(activity),
                resultId,
                permissions);
    }

    public void startActivityForResult (Fragment fragment, final int resultId, String[] permissions) {
        startActivityForResult(
                new ImgLyIntent.ResultDelegator(fragment),
                resultId,
                permissions);
    }

    public void startActivityForResult (android.support.v4.app.Fragment fragment, final int resultId, String[] permissions) {
        startActivityForResult(
                new ImgLyIntent.ResultDelegator(fragment),
                resultId,
                permissions);
    }

    /**
     * Default Util Class for startActivityForResult
     */
    public static class ResultDelegator {
        /**
         * The permission outcome listener is resolved once in the constructor. It is null when no
         * candidate implements PermissionRequest.Response, and then the notify methods do nothing.
         */
        private final PermissionRequest.Response callback;
        private Activity activity;
        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentV4;

        public ResultDelegator (Activity activity) {
            this.activity = activity;
            this.callback = activity instanceof PermissionRequest.Response ? (PermissionRequest.Response) activity : null;
        }

        public ResultDelegator (android.support.v4.app.Fragment fragment) {
            this.fragmentV4 = fragment;
            // The fragment itself is preferred as the listener, then its host activity.
            this.callback = fragmentV4 instanceof PermissionRequest.Response
                    ? (PermissionRequest.Response) fragmentV4
                    : fragmentV4.getActivity() instanceof PermissionRequest.Response
                    ? (PermissionRequest.Response) fragmentV4.getActivity()
                    : null;
        }

        public ResultDelegator (android.app.Fragment fragment) {
            this.fragment = fragment;
            this.callback =
                    fragment instanceof PermissionRequest.Response
                            ? (PermissionRequest.Response) fragment
                            : fragment.getActivity() instanceof PermissionRequest.Response
                            ? (PermissionRequest.Response) fragment.getActivity()
                            : null;
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void requestPermissions (@NonNull String[] permissions, int requestCode) {
            // Below API 23 this returns without asking and without notifying any callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            // Each constructor sets one target, and the last branch assumes the support fragment.
            if (activity != null) {
                activity.requestPermissions(permissions, requestCode);
            } else if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                fragmentV4.requestPermissions(permissions, requestCode);
            }
        }

        public void startActivityForResult (Intent intent, int requestCode) {
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragmentV4.startActivityForResult(intent, requestCode);
            }
        }


        public Object raw () {
            // Returns whichever target was set, for callers that need the underlying object.
            return activity != null ? activity : fragment != null ? fragment : fragmentV4;
        }

        public void permissionGranted () {
            if (callback != null) callback.permissionGranted();
        }

        public void permissionDenied () {
            if (callback != null) callback.permissionDenied();
        }

        public Context getContext () {
            // For fragments this is the host activity, which is null while the fragment is not
            // attached.
            return activity != null ? activity : fragment != null ? fragment.getActivity() : fragmentV4.getActivity();
        }
    }

    protected void startActivityForResult (final ResultDelegator delegator, final int resultId, @NonNull String[] permissions) {
        // If every permission is already held, the activity starts at once and the delegator's
        // listener is not told. Otherwise PermissionRequest asks. On grant the listener is
        // notified before the launch; on denial the listener is told and nothing starts.
        if (PermissionRequest.hasAllPermission(delegator.getContext(), permissions)) {
            delegator.startActivityForResult(intent, resultId);
        } else {
            PermissionRequest.getPermission(
                    delegator,
                    permissions,
                    new PermissionRequest.Response () {
                        @Override
                        public void permissionGranted () {
                            delegator.permissionGranted();
                            delegator.startActivityForResult(intent, resultId);
                        }

                        @Override
                        public void permissionDenied () {
                            delegator.permissionDenied();
                        }
                    });
        }
    }

    public ImgLyIntent setSettingsList (SettingsList settingsList) {
        // The settings are wrapped in a Bundle under the enum name, and returning this lets calls
        // be chained.
        intent.removeExtra(Extra.SETTINGS_LIST.name());
        intent.putExtra(Extra.SETTINGS_LIST.name(), wrapBundle(settingsList));
        return this;
    }

    protected Bundle wrapBundle (Parcelable parcelable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_EXTRA, parcelable);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> T unwrapBundle (Bundle bundle) {
        if (bundle != null) {
            // The result type is inferred at the call site, so a stored value of another type
            // fails there with a ClassCastException.
            return bundle.getParcelable(BUNDLE_EXTRA);
        }
        return null;
    }

    protected SettingsList internal_getSettingsList () {
        SettingsList settings = unwrapBundle(intent.getBundleExtra(Extra.SETTINGS_LIST.name()));

        // Null arises both when the extra is missing and when its Bundle lacks the inner key.
        if (settings == null) {
            throw new RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder");
        }

        return settings;
    }

    /**
     * Concrete subclass used by create and CREATOR. Its two-argument start methods have empty
     * bodies, so only the permission-checking overloads launch anything.
     */
    private static class AbstractBreak extends ImgLyIntent {
        protected AbstractBreak (Parcel in) {
            super(in);
        }

        public AbstractBreak (Intent intent, Class activityClass) {
            super(intent, activityClass);
        }

        public AbstractBreak (Activity activity, Class activityClass) {
            super(activity, activityClass);
        }

        public void startActivityForResult (Activity activity, final int resultId) {
        }

        public void startActivityForResult (Fragment fragment, final int resultId) {
        }
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // Class is Serializable, so the target class travels as a serialized object.
        dest.writeSerializable(activityClass);
        dest.writeParcelable(intent, flags);
    }

    public static final Parcelable.Creator<ImgLyIntent> CREATOR = new Parcelable.Creator<ImgLyIntent>() {
        public ImgLyIntent createFromParcel (Parcel source) {
            // Every unparcelled instance is an AbstractBreak, whatever subclass was written.
            return new ImgLyIntent.AbstractBreak(source);
        }

        public ImgLyIntent[] newArray (int size) {
            return new ImgLyIntent[size];
        }
    };
}
