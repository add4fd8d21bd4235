/*
 * Base activity for the editor screens: it installs a disk HTTP response cache when created and
 * flushes it when stopped. It lazily builds the intent wrapper, and then the StateHandler, from
 * the settings list carried by the launching Intent. getConfig reads the AssetConfig model out of
 * that handler, so the first call to any of the three getters creates both objects.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;
import java.io.IOException;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Custom Activity to use for PhotoEditor
 * Enables to fetch config from intent
 */
public class ImgLyActivity extends Activity implements ImgLyContext {
    public static int cacheSizeInMB = 12;

    @Override
    @CallSuper
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installCache();
    }

    protected void installCache () {
        try {
            File httpCacheDir = PESDK.getAppContext().getExternalCacheDir();
            // The external cache dir can be null when external storage is unavailable, and the
            // internal cache dir is used then.
            if (httpCacheDir == null || !httpCacheDir.exists()) {
                httpCacheDir = PESDK.getAppContext().getCacheDir();
            }

            httpCacheDir = new File(httpCacheDir, "http");

            // The size is in bytes: the default of 12 gives 12 * 1024 * 1024 = 12,582,912.
            HttpResponseCache.install(httpCacheDir, cacheSizeInMB * 1024 * 1024);
        } catch (IOException e) {
            // A failed install is only printed, and the activity runs on without a cache.
            e.printStackTrace();
        }
    }

    protected void removeCache () {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            // Flushing writes pending entries to disk, and the cache stays installed.
            cache.flush();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();

        removeCache();
    }

    @Deprecated
    @Override
    public Intent getIntent () {
        return super.getIntent();
    }

    private ImgLyIntent imgLyIntent = null;
    private StateHandler stateHandler = null;

    @Override
    public ImgLyIntent getImgLyIntent () {
        if (imgLyIntent != null) {
            return imgLyIntent;
        }

        return imgLyIntent = ImgLyIntent.create(super.getIntent(), this.getClass());
    }

    @Override
    public StateHandler getStateHandler () {
        if (stateHandler == null) {
            // This throws if the Intent carries no settings list.
            stateHandler = new StateHandler(getImgLyIntent().internal_getSettingsList());
        }
        return stateHandler;
    }

    @Override
    public AssetConfig getConfig () {
        return getStateHandler().getStateModel(AssetConfig.class);
    }

    public <ViewClass extends View> ViewClass findView (int id) {
        return (ViewClass) findViewById(id);
    }
}
