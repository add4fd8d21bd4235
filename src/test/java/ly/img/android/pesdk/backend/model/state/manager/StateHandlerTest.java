/*
 * Checks the state handler's event flow and the shared worker queue. Setting an image source makes
 * the worker read the image and hand its info to the show state on that thread. The transform crop
 * changes only once the main looper runs. A listener registered later has the last info replayed
 * to it. A second test shows that a queued worker task is dropped when a newer task with the same
 * id arrives, while one already running with that id finishes.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {

    /**
     * Lets task bodies throw checked exceptions, such as the latch waits below.
     */
    private interface Body {
        void run() throws Exception;
    }

    /**
     * Checked exceptions are rethrown unchecked, since the worker's run method cannot declare
     * them.
     */
    private static ThreadUtils.ReplaceThreadRunnable task(String id, final Body body) {
        return new ThreadUtils.ReplaceThreadRunnable(id) {
            @Override
            public void run() {
                try {
                    body.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Waits until the worker has run everything queued before. */
    private static void awaitWorker() throws InterruptedException {
        // The id awaitWorker is used by nothing else here, so this marker neither replaces nor is
        // replaced by another queued task.
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.getWorker().addTask(task("awaitWorker", done::countDown));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void sourceImageInfoReachesShowStateAndMainThreadAndLateListeners() throws Exception {
        PESDK.init(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StateHandler handler = new StateHandler(new SettingsList());
        EditorShowState showState = handler.getStateModel(EditorShowState.class);
        // Stage 200x200: the 40x20 image scales by 5 to 200x100 and is centred vertically at top
        // (200 - 100) / 2 = 50.
        showState.setStageSize(200, 200);
        TransformSettings transform = handler.getSettingsModel(TransformSettings.class);
        EditorLoadSettings loadSettings = handler.getSettingsModel(EditorLoadSettings.class);

        loadSettings.setImageSource(Uri.fromFile(file));
        awaitWorker();

        // SOURCE_IMAGE_INFO ran the show state's handler on the worker: a 40x20 image in 200x200.
        assertEquals(new RectF(0, 50, 200, 150), new RectF(showState.getImageRectF()));
        // IMAGE_RECT reaches the transform settings only through the main thread.
        assertEquals(0f, transform.getCropRect().width(), 0f);
        // Idling runs what was posted to the main thread; the crop then spans the whole 40x20
        // source.
        ShadowLooper.idleMainLooper();
        assertEquals(new RectF(0, 0, 40, 20), new RectF(transform.getCropRect()));

        // A listener added after SOURCE_IMAGE_INFO fired is replayed it.
        EditorShowState late = new EditorShowState();
        // At 100x100 the image scales by 2.5 to 100x50, with top (100 - 50) / 2 = 25.
        late.setStageSize(100, 100);
        // The rect is checked straight after this call without waiting, so the replay happens
        // inside registerEventListener.
        handler.registerEventListener(late);
        assertEquals(new RectF(0, 25, 100, 75), new RectF(late.getImageRectF()));
    }

    @Test
    public void queuedTaskIsReplacedByNewerOfSameIdButRunningOneIsNot() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Synchronized, because tasks add entries on the worker thread while the test thread reads
        // the list.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        ThreadUtils.WorkerThreadRunner worker = ThreadUtils.getWorker();
        worker.addTask(task("load", () -> {
            started.countDown();
            release.await();
            ran.add("running");
        }));
        // Waits until the first load task is running, so the next load arrives while it runs
        // rather than while it is queued.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        worker.addTask(task("load", () -> ran.add("queued")));
        worker.addTask(task("other", () -> ran.add("other")));
        // Replaces the queued load with the same id; other keeps its place ahead of it.
        worker.addTask(task("load", () -> ran.add("newer")));
        release.countDown();
        awaitWorker();
        // queued never ran; the running load finished first, then the rest ran in queue order.
        assertEquals(Arrays.asList("running", "other", "newer"), ran);
    }
}
