/*
 * Binds Java code to a compiled RenderScript JPEG script loaded from a raw resource, addressing
 * each script global, kernel and invokable function by a fixed export index. Setters push a value
 * into the script with setVar and keep a Java-side copy that the getters return, so nothing is
 * read back from the script. Kernel launchers check the input's element type, then run over the
 * input with no output allocation. Invokable wrappers pack their arguments with a FieldPacker.
 * ImglyJpeg sets the four allocations, calls invoke_setup and invoke_writeHeaders, then per chunk
 * a read kernel, forEach_forwardDCT, invoke_huffmanEncode and invoke_flushBuffer, and finally
 * invoke_writeEOI.
 */
package ly.img.android.pesdk.backend.encoder;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * Java binding for the "jpeg_v5_0_2" RenderScript JPEG encoder.
 */
public class ScriptC_jpeg_v5_0_2 extends ScriptC {
    /**
     * The one-argument constructor looks this name up as a raw resource in the application's own
     * package; if no such resource exists, getIdentifier yields 0.
     */
    private static final String __rs_resource_name = "jpeg_v5_0_2";

    private static final int mExportVarIdx_quality = 0;
    /**
     * Starts at 80 on the Java side only: the constructor never pushes it, so get_quality reports
     * 80 until set_quality runs, whatever the script itself holds.
     */
    private int mExportVar_quality = 80;

    public synchronized void set_quality(int v) {
        // Every variable index must match the script's export order or the wrong global is written.
        setVar(mExportVarIdx_quality, v);
        mExportVar_quality = v;
    }

    /**
     * Returns the last value passed to set_quality, not the script's current global.
     */
    public int get_quality() {
        return mExportVar_quality;
    }

    public FieldID getFieldID_quality() {
        return createFieldID(mExportVarIdx_quality, null);
    }

    private static final int mExportVarIdx_imageHeight = 1;
    /**
     * ImglyJpeg passes the size through invoke_setup and invoke_writeHeaders instead, so this copy
     * stays 0 there.
     */
    private int mExportVar_imageHeight = 0;

    public synchronized void set_imageHeight(int v) {
        setVar(mExportVarIdx_imageHeight, v);
        mExportVar_imageHeight = v;
    }

    public int get_imageHeight() {
        return mExportVar_imageHeight;
    }

    public FieldID getFieldID_imageHeight() {
        return createFieldID(mExportVarIdx_imageHeight, null);
    }

    private static final int mExportVarIdx_imageWidth = 2;
    private int mExportVar_imageWidth = 0;

    public synchronized void set_imageWidth(int v) {
        setVar(mExportVarIdx_imageWidth, v);
        mExportVar_imageWidth = v;
    }

    public int get_imageWidth() {
        return mExportVar_imageWidth;
    }

    public FieldID getFieldID_imageWidth() {
        return createFieldID(mExportVarIdx_imageWidth, null);
    }

    private static final int mExportVarIdx_rsAllocationInfoStore = 3;
    /**
     * Null until the setter runs; ImglyJpeg sets all four allocation globals before the first
     * kernel launch.
     */
    private Allocation mExportVar_rsAllocationInfoStore;

    /**
     * Store holding the number of bytes written to the write buffer
     */
    public synchronized void set_rsAllocationInfoStore(Allocation v) {
        // In ImglyJpeg this is a one-element I32 allocation; after invoke_flushBuffer its single
        // int gives how many leading bytes of the write buffer to copy out.
        setVar(mExportVarIdx_rsAllocationInfoStore, v);
        mExportVar_rsAllocationInfoStore = v;
    }

    /**
     * Store holding the number of bytes written to the write buffer
     */
    public Allocation get_rsAllocationInfoStore() {
        return mExportVar_rsAllocationInfoStore;
    }

    public FieldID getFieldID_rsAllocationInfoStore() {
        return createFieldID(mExportVarIdx_rsAllocationInfoStore, null);
    }

    private static final int mExportVarIdx_rsAllocationWriteBuffer = 4;
    private Allocation mExportVar_rsAllocationWriteBuffer;

    /**
     * The final coded JPEG data.
     */
    public synchronized void set_rsAllocationWriteBuffer(Allocation v) {
        setVar(mExportVarIdx_rsAllocationWriteBuffer, v);
        mExportVar_rsAllocationWriteBuffer = v;
    }

    /**
     * The final coded JPEG data.
     */
    public Allocation get_rsAllocationWriteBuffer() {
        return mExportVar_rsAllocationWriteBuffer;
    }

    public FieldID getFieldID_rsAllocationWriteBuffer() {
        return createFieldID(mExportVarIdx_rsAllocationWriteBuffer, null);
    }

    private static final int mExportVarIdx_rsAllocationYUV = 5;
    private Allocation mExportVar_rsAllocationYUV;

    /**
     * The pixels read from the input, as YUV
     */
    public synchronized void set_rsAllocationYUV(Allocation v) {
        // ImglyJpeg supplies an I16_3 allocation whose sides are the chunk size rounded up to
        // multiples of 8, e.g. 20x13 becomes 24x16.
        setVar(mExportVarIdx_rsAllocationYUV, v);
        mExportVar_rsAllocationYUV = v;
    }

    /**
     * The pixels read from the input, as YUV
     */
    public Allocation get_rsAllocationYUV() {
        return mExportVar_rsAllocationYUV;
    }

    public FieldID getFieldID_rsAllocationYUV() {
        return createFieldID(mExportVarIdx_rsAllocationYUV, null);
    }

    /**
     * ImglyJpeg shapes this as compWidth*8 by compHeight/8, the same cell count as the YUV grid
     * with one row of 8x8 blocks per row: a 16x16 chunk gives 128x2, i.e. two blocks of 64 cells
     * in each of two rows.
     */
    private static final int mExportVarIdx_rsAllocationQ = 6;
    private Allocation mExportVar_rsAllocationQ;

    /**
     * Work matrix for quantizing<br/>
     */
    public synchronized void set_rsAllocationQ(Allocation v) {
        setVar(mExportVarIdx_rsAllocationQ, v);
        mExportVar_rsAllocationQ = v;
    }

    /**
     * Work matrix for quantizing<br/>
     */
    public Allocation get_rsAllocationQ() {
        return mExportVar_rsAllocationQ;
    }

    public FieldID getFieldID_rsAllocationQ() {
        return createFieldID(mExportVarIdx_rsAllocationQ, null);
    }

    /**
     * Kernel slots start at 1; slot 0 has no launcher in this class.
     */
    private static final int mExportForEachIdx_read = 1;
    private static final int mExportForEachIdx_readGlFormatBGR = 2;
    private static final int mExportForEachIdx_readAlpha = 3;
    private Element __ALLOCATION;
    private Element __U8_4;

    public KernelID getKernelID_read() {
        return createKernelID(mExportForEachIdx_read, 57, null, null);
    }

    /**
     * A null LaunchOptions runs the kernel over the whole input allocation.
     */
    public void forEach_read(Allocation ain) {
        forEach_read(ain, null);
    }

    /**
     * Reads an RGBA image into the YUV allocation.
     */
    public void forEach_read(Allocation ain, LaunchOptions sc) {
        // Rejects inputs that are not 4 x 8-bit per pixel, such as an RGB_565 bitmap allocation,
        // before any kernel is launched.
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No output allocation or user data is passed, so anything the kernel produces must go
        // through script globals; ImglyJpeg syncs allocationYUV right after this launch.
        forEach(mExportForEachIdx_read, ain, null, null, sc);
    }

    public KernelID getKernelID_readGlFormatBGR() {
        return createKernelID(mExportForEachIdx_readGlFormatBGR, 57, null, null);
    }

    public void forEach_readGlFormatBGR(Allocation ain) {
        forEach_readGlFormatBGR(ain, null);
    }

    /**
     * Same U8_4 check as forEach_read; ImglyJpeg launches this or forEach_readAlpha on a GL-side
     * allocation, chosen by its compressAlphaChannelAsMonochrome flag.
     */
    public void forEach_readGlFormatBGR(Allocation ain, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_readGlFormatBGR, ain, null, null, sc);
    }

    public KernelID getKernelID_readAlpha() {
        return createKernelID(mExportForEachIdx_readAlpha, 57, null, null);
    }

    public void forEach_readAlpha(Allocation ain) {
        forEach_readAlpha(ain, null);
    }

    public void forEach_readAlpha(Allocation ain, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_readAlpha, ain, null, null, sc);
    }

    private static final int mExportForEachIdx_forwardDCT = 4;

    private Element __I16_3;

    public KernelID getKernelID_forwardDCT() {
        return createKernelID(mExportForEachIdx_forwardDCT, 57, null, null);
    }

    public void forEach_forwardDCT(Allocation ain) {
        forEach_forwardDCT(ain, null);
    }

    public void forEach_forwardDCT(Allocation ain, LaunchOptions sc) {
        // Only an I16_3 allocation such as the YUV one passes this check; ImglyJpeg launches it on
        // allocationYUV and then syncs allocationQ.
        if (!ain.getType().getElement().isCompatible(__I16_3)) {
            throw new RSRuntimeException("Type mismatch with I16_3!");
        }
        forEach(mExportForEachIdx_forwardDCT, ain, null, null, sc);
    }

    /**
     * Invokable indices 0 to 7 follow the script's function export order, separately from the
     * kernel and variable indices.
     */
    private static final int mExportFuncIdx_flushBuffer = 0;

    /**
     * ImglyJpeg calls this before reading the byte count from rsAllocationInfoStore and copying
     * that many bytes from the write buffer.
     */
    public void invoke_flushBuffer() {
        invoke(mExportFuncIdx_flushBuffer);
    }

    private static final int mExportFuncIdx_initMatrix = 1;

    public void invoke_initMatrix(int quality) {
        // 4 bytes: one 32-bit int.
        FieldPacker initMatrix_fp = new FieldPacker(4);
        initMatrix_fp.addI32(quality);
        invoke(mExportFuncIdx_initMatrix, initMatrix_fp);
    }

    private static final int mExportFuncIdx_writeHeaders = 2;

    public void invoke_writeHeaders(long imageWidth, long imageHeight) {
        FieldPacker writeHeaders_fp = new FieldPacker(8);
        // addU32 takes a long so the full unsigned 32-bit range fits; each value takes 4 bytes,
        // width first.
        writeHeaders_fp.addU32(imageWidth);
        writeHeaders_fp.addU32(imageHeight);
        invoke(mExportFuncIdx_writeHeaders, writeHeaders_fp);
    }

    private static final int mExportFuncIdx_initHuf = 3;

    public void invoke_initHuf() {
        invoke(mExportFuncIdx_initHuf);
    }

    private static final int mExportFuncIdx_bufferIt = 4;

    public void invoke_bufferIt(int code, int size) {
        FieldPacker bufferIt_fp = new FieldPacker(8);
        bufferIt_fp.addI32(code);
        bufferIt_fp.addI32(size);
        invoke(mExportFuncIdx_bufferIt, bufferIt_fp);
    }

    private static final int mExportFuncIdx_writeEOI = 5;

    public void invoke_writeEOI() {
        invoke(mExportFuncIdx_writeEOI);
    }

    private static final int mExportFuncIdx_huffmanEncode = 6;

    /**
     * ImglyJpeg passes the rsAllocationQ dimensions, compWidth*8 and compHeight/8; a 24x16 chunk
     * gives 192 and 2.
     */
    public void invoke_huffmanEncode(long blockW8, long blockH8) {
        FieldPacker huffmanEncode_fp = new FieldPacker(8);
        huffmanEncode_fp.addU32(blockW8);
        huffmanEncode_fp.addU32(blockH8);
        invoke(mExportFuncIdx_huffmanEncode, huffmanEncode_fp);
    }

    private static final int mExportFuncIdx_setup = 7;

    public void invoke_setup(int jpegQuality, int width, int height) {
        // 12 bytes for three ints packed in argument order, which must match the script function's
        // parameter order.
        FieldPacker setup_fp = new FieldPacker(12);
        setup_fp.addI32(jpegQuality);
        setup_fp.addI32(width);
        setup_fp.addI32(height);
        invoke(mExportFuncIdx_setup, setup_fp);
    }

    private FieldPacker __rs_fp_I32;
    private Element __I32;
    private FieldPacker __rs_fp_ALLOCATION;

    public ScriptC_jpeg_v5_0_2(RenderScript rs) {
        // Resolves the script's raw resource by name in the application's package, taken from the
        // RenderScript context's application context.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_jpeg_v5_0_2(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // The Elements are built after super since they need the context; the kernel launchers
        // compare inputs against __U8_4 and __I16_3, so these must exist before any forEach.
        __I32 = Element.I32(rs);
        mExportVar_imageHeight = 0;
        mExportVar_imageWidth = 0;
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
        __I16_3 = Element.I16_3(rs);
    }
}
