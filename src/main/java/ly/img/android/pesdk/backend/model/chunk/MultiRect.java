package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * A {@link RectF} that can be taken from and given back to a shared pool, to avoid allocations in
 * draw and render loops.
 */
public class MultiRect extends RectF {

    /**
     * Rects recycled while the pool already holds 32 are not kept.
     */
    private static final int MAX_POOL_SIZE = 32;
    /**
     * The pool is shared across threads, and every access locks on it.
     */
    private static final ArrayDeque<MultiRect> POOL = new ArrayDeque<>();

    /**
     * Permanent rects are owned by a field and never enter the pool.
     */
    private final boolean pooled;

    private MultiRect(boolean pooled) {
        super();
        this.pooled = pooled;
    }

    /**
     * Takes an empty rect from the pool, or creates one when the pool is empty. Give it back with
     * {@link #recycle()} once it is no longer used.
     *
     * @return an empty rect.
     */
    public static MultiRect obtain() {
        MultiRect rect;
        synchronized (POOL) {
            // push and poll both work at the head, so the most recently recycled rect is handed
            // out first.
            rect = POOL.poll();
        }
        if (rect == null) {
            // New rects are marked pooled so recycle can return them later.
            rect = new MultiRect(true);
        }
        return rect;
    }

    /**
     * Creates an empty rect that is kept for good; {@link #recycle()} leaves it out of the pool.
     *
     * @return a new empty rect.
     */
    public static MultiRect permanent() {
        return new MultiRect(false);
    }

    /**
     * Gives an obtained rect back to the pool; it must not be used afterwards.
     */
    public void recycle() {
        if (pooled) {
            // The rect is emptied here, so obtain can hand it out unchanged as an empty rect.
            setEmpty();
            synchronized (POOL) {
                if (POOL.size() < MAX_POOL_SIZE) {
                    POOL.push(this);
                }
            }
        }
    }
}
