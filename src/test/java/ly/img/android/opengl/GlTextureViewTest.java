/*
 * Takes a GL texture view's background thread through its lifecycle with no drawable surface. An
 * event queued on the view runs on a separate thread, which can run a block in its GL context
 * before returning. Pause, resume and surface-texture callbacks are handed to that thread, and
 * render mode 0 is accepted while 2 is rejected. Removing the view from its parent ends the
 * thread. The three render callbacks count their runs, and that count stays 0.
 */
package ly.img.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ly.img.android.PESDK;

/**
 * The GL thread without a drawable surface: there is no EGL under Robolectric, so context,
 * surface and frame steps are followed through the code only.
 */
@RunWith(RobolectricTestRunner.class)
public class GlTextureViewTest {

    @Test
    public void glThreadRunsEventsPausesAndEndsWithItsView() throws Exception {
        PESDK.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger callbacks = new AtomicInteger();
        // Each override only bumps the shared counter, so the final check shows that no surface or
        // frame callback ever ran.
        GlTextureView view = new GlTextureView(activity) {
            @Override public void onSurfaceCreated() { callbacks.incrementAndGet(); }
            @Override public void onSurfaceChanged(int width, int height) { callbacks.incrementAndGet(); }
            @Override public void onDrawFrame() { callbacks.incrementAndGet(); }
        };
        activity.setContentView(view);

        AtomicReference<Thread> glThread = new AtomicReference<>();
        boolean[] ranAtOnce = {false};
        CountDownLatch ran = new CountDownLatch(1);
        view.queueEvent(() -> {
            glThread.set(Thread.currentThread());
            ((GlThreadRunner) Thread.currentThread()).runWithGlContext(() -> ranAtOnce[0] = true);
            if (ranAtOnce[0]) ran.countDown();
        });
        // The five-second bound fails the test instead of hanging it if the thread never runs the
        // event.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), glThread.get());

        // Each call returns only once the GL thread has taken it over.
        view.onPause();
        view.onResume();
        view.onSurfaceTextureAvailable(null, 0, 0);
        view.onSurfaceTextureDestroyed(null);

        view.setRenderMode(0);
        assertThrows(IllegalArgumentException.class, () -> view.setRenderMode(2));

        ((ViewGroup) view.getParent()).removeView(view);
        // join waits at most five seconds, and isAlive then tells a thread that ended apart from a
        // join that merely timed out.
        glThread.get().join(5000);
        assertFalse(glThread.get().isAlive());
        // A surface of size 0 is never drawn.
        assertEquals(0, callbacks.get());
    }
}
