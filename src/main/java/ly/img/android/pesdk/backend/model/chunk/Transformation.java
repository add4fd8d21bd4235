package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Matrix;

import java.util.ArrayDeque;

/**
 * A {@link Matrix} that can be taken from and given back to a shared pool, so hot render paths
 * do not allocate a new matrix each time.
 */
public class Transformation extends Matrix {
    /**
     * Transformations recycled while the pool already holds 32 are not kept.
     */
    private static final int MAX_POOL_SIZE = 32;
    private static final ArrayDeque<Transformation> POOL = new ArrayDeque<>();

    private final boolean permanent;

    private Transformation(boolean permanent) {
        super();
        this.permanent = permanent;
    }

    /**
     * Takes an identity transformation from the pool. Give it back with {@link #recycle()}.
     */
    public static Transformation obtain() {
        Transformation transformation;
        synchronized (POOL) {
            transformation = POOL.poll();
        }
        if (transformation == null) {
            transformation = new Transformation(false);
        } else {
            // recycle does not reset a matrix, so a reused one is reset here to the identity.
            transformation.reset();
        }
        return transformation;
    }

    /**
     * Creates an identity transformation that is never pooled; {@link #recycle()} leaves it alone.
     */
    public static Transformation permanent() {
        return new Transformation(true);
    }

    /**
     * Takes a transformation from the pool holding the inverse of this one.
     *
     * @return the inverse, or the identity when this matrix cannot be inverted.
     */
    public Transformation obtainInverted() {
        Transformation inverted = obtain();
        // If the matrix cannot be inverted, invert leaves the target alone, so it stays the
        // identity from obtain.
        invert(inverted);
        return inverted;
    }

    /**
     * Gives this transformation back to the pool. Do not use it afterwards.
     */
    public void recycle() {
        // Permanent transformations belong to fields and must never be handed out again by the
        // pool.
        if (permanent) {
            return;
        }
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.push(this);
            }
        }
    }
}
