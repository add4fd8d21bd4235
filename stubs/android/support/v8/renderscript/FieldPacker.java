// Stand-in for the RenderScript support library runtime: packs the arguments of an invoked function.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A fixed-size little-endian argument buffer, filled in the order the script declares its arguments.
 */
public class FieldPacker {
    private final ByteBuffer mData;

    public FieldPacker(int len) {
        mData = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        mData.putInt(v);
    }

    /**
     * Packs the low 32 bits of an unsigned value.
     */
    public void addU32(long v) {
        // RenderScript throws outside 0..2^32-1; here it truncates.
        mData.putInt((int) v);
    }

    public final byte[] getData() {
        return mData.array();
    }
}
