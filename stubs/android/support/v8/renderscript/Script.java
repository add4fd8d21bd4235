// Stand-in for the RenderScript support library runtime: the base of script bindings.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Hands a binding's variables, invocations and kernel launches to the loaded script by slot.
 */
public class Script extends BaseObj {
    private final HashMap<Integer, FieldID> mFIDs = new HashMap<>();
    private final HashMap<Integer, KernelID> mKIDs = new HashMap<>();
    CompiledScript mProgram;

    Script(RenderScript rs) {
        super(rs);
    }

    private CompiledScript program() {
        checkValid();
        return mProgram;
    }

    public void setVar(int index, int v) {
        program().setVar(index, v);
    }

    public void setVar(int index, BaseObj o) {
        program().setVar(index, o);
    }

    protected void invoke(int slot) {
        program().invoke(slot, null);
    }

    protected void invoke(int slot, FieldPacker v) {
        program().invoke(slot, v == null ? null : ByteBuffer.wrap(v.getData()).order(ByteOrder.LITTLE_ENDIAN));
    }

    /**
     * Runs a kernel over every cell of ain, or over the part the launch options bound.
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        Type type = ain.getType();
        int xStart = 0, xEnd = type.getX(), yStart = 0, yEnd = Math.max(type.getY(), 1);
        if (sc != null && sc.xEnd > 0) {
            xStart = sc.xStart;
            xEnd = sc.xEnd;
        }
        if (sc != null && sc.yEnd > 0) {
            yStart = sc.yStart;
            yEnd = sc.yEnd;
        }
        program().forEach(slot, ain, aout, xStart, xEnd, yStart, yEnd);
    }

    protected FieldID createFieldID(int slot, Element e) {
        return mFIDs.computeIfAbsent(slot, s -> new FieldID(mRS, this, s));
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return mKIDs.computeIfAbsent(slot, s -> new KernelID(mRS, this, s, sig));
    }

    /**
     * Names one exported variable of a script.
     */
    public static final class FieldID extends BaseObj {
        final Script mScript;
        final int mSlot;

        FieldID(RenderScript rs, Script s, int slot) {
            super(rs);
            mScript = s;
            mSlot = slot;
        }
    }

    /**
     * Names one kernel of a script and its signature bits (input, output, x, y, kernel).
     */
    public static final class KernelID extends BaseObj {
        final Script mScript;
        final int mSlot;
        final int mSig;

        KernelID(RenderScript rs, Script s, int slot, int sig) {
            super(rs);
            mScript = s;
            mSlot = slot;
            mSig = sig;
        }
    }

    /**
     * Bounds a kernel launch to [start, end) in x and y; an unset end means the whole dimension.
     */
    public static final class LaunchOptions {
        private int xStart, xEnd, yStart, yEnd;

        public LaunchOptions setX(int xstart, int xend) {
            // The library throws for a negative start or an end not above the start; this stub
            // stores any bounds.
            xStart = xstart;
            xEnd = xend;
            return this;
        }

        public LaunchOptions setY(int ystart, int yend) {
            yStart = ystart;
            yEnd = yend;
            return this;
        }
    }
}
