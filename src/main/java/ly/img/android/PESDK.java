package ly.img.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Entry point of the SDK: the host application hands itself in once, and the editor's parts then
 * find the app's context, resources and RenderScript context here.
 */
public class PESDK {
    /**
     * Null until init runs; the getters below need init first.
     */
    private static Context appContext;
    private static RenderScript appRsContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
        // Dropped on init so the next getAppRsContext makes a new RenderScript context for the new
        // application context.
        appRsContext = null;
        PESDKInit.init();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResource() {
        return appContext.getResources();
    }

    /**
     * Synchronized so concurrent first calls make only one RenderScript context.
     */
    public static synchronized RenderScript getAppRsContext() {
        if (appRsContext == null) {
            appRsContext = RenderScript.create(appContext);
        }
        return appRsContext;
    }
}
