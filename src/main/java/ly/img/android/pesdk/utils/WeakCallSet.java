package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of weakly held instances: holding one here never keeps it alive. Iteration runs over the
 * instances still alive at that moment, so adding during an iteration is safe.
 */
public class WeakCallSet<T> implements Iterable<T> {

    private final ArrayList<WeakReference<T>> references = new ArrayList<>();

    /**
     * Adds the instance once; adding the same instance again does nothing. Collected entries are
     * dropped on the way.
     */
    public void add(T object) {
        synchronized (references) {
            Iterator<WeakReference<T>> iterator = references.iterator();
            while (iterator.hasNext()) {
                // Entries whose instance was collected are dropped here, on add only.
                T held = iterator.next().get();
                if (held == null) {
                    iterator.remove();
                } else if (held == object) {
                    return;
                }
            }
            references.add(new WeakReference<>(object));
        }
    }

    @Override
    public Iterator<T> iterator() {
        ArrayList<T> alive;
        synchronized (references) {
            // Copied under the lock; the caller iterates the copy, which holds its instances
            // strongly until the iteration ends.
            alive = new ArrayList<>(references.size());
            for (WeakReference<T> reference : references) {
                T held = reference.get();
                if (held != null) {
                    alive.add(held);
                }
            }
        }
        return alive.iterator();
    }
}
