// Stand-in for a compiled RenderScript script as the RenderScript support library runtime holds it.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;

/**
 * A loaded script's exports by slot; this base exports nothing, so every slot is refused.
 */
class CompiledScript {
    final String mName;

    CompiledScript(String name) {
        mName = name;
    }

    void setVar(int slot, Object value) {
        throw noExport("variable", slot);
    }

    /**
     * @param args the packed arguments in declaration order, or null
     */
    void invoke(int slot, ByteBuffer args) {
        throw noExport("function", slot);
    }

    void forEach(int slot, Allocation ain, Allocation aout, int xStart, int xEnd, int yStart, int yEnd) {
        throw noExport("kernel", slot);
    }

    private RSRuntimeException noExport(String kind, int slot) {
        return new RSRuntimeException("Script " + mName + " exports no " + kind + " in slot " + slot + ".");
    }
}
