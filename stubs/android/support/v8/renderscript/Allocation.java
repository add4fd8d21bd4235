// Stand-in for the RenderScript support library runtime: memory that scripts read and write.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The cells of a {@link Type}, held in one little-endian buffer of {@link Element#getBytesSize()}
 * bytes per cell. Script and Java share the buffer, so a sync only asserts it is still alive.
 */
public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = 0x0001;

    private final Type mType;
    private ByteBuffer mData;

    private Allocation(RenderScript rs, Type type) {
        super(rs);
        mType = type;
        mData = ByteBuffer.allocate(type.getCount() * type.getElement().getBytesSize()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(rs, new Type.Builder(rs, e).setX(count).create());
    }

    /**
     * Copies the bitmap's pixels as a device holds them: ARGB_8888 as U8_4 cells of premultiplied
     * R, G, B and A, whatever the host's own pixel order; other configs as they are in memory.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        Element e = Element.fromBitmap(rs, b.getConfig());
        Allocation allocation = new Allocation(rs, new Type.Builder(rs, e).setX(w).setY(h).create());
        if (b.getConfig() == Bitmap.Config.ARGB_8888) {
            int[] pixels = new int[w * h];
            b.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int p : pixels) {
                int a = p >>> 24;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    allocation.mData.put((byte) (((p >> shift & 255) * a + 127) / 255));
                }
                allocation.mData.put((byte) a);
            }
        } else {
            b.copyPixelsToBuffer(allocation.mData);
        }
        allocation.mData.rewind();
        return allocation;
    }

    public Type getType() {
        return mType;
    }

    public int getBytesSize() {
        return mData.capacity();
    }

    /**
     * @param srcLocation the usage whose changes become visible to the others
     */
    public void syncAll(int srcLocation) {
        // The usage is ignored in this stub; RenderScript copies that usage's changes to the
        // others.
        data();
    }

    /**
     * Copies all cells of a 32-bit allocation.
     */
    public void copyTo(int[] d) {
        // No check for a 32-bit element here; RenderScript throws for other elements.
        data().asIntBuffer().get(d, 0, getBytesSize() / 4);
    }

    /**
     * Copies count cells from cell off on.
     */
    public void copy1DRangeTo(int off, int count, byte[] d) {
        int cellBytes = mType.getElement().getBytesSize();
        data().get(off * cellBytes, d, 0, count * cellBytes);
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        mData = null;
    }

    /**
     * The live buffer, for the scripts of this runtime.
     */
    ByteBuffer data() {
        checkValid();
        return mData.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }
}
