package ly.img.android.pesdk.backend.encoder.jpeg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.encoder.ScriptC_jpeg;

/**
 * Jpeg encoder running on RenderScript.<br/>
 */
public class ImglyJpeg {
    private ScriptC_jpeg jpegRs;
    private Allocation allocationYUV;
    private Allocation allocationQ;
    private Allocation allocationResult;
    private Allocation allocationInfoStore;
    private BufferedOutputStream outStream;
    /**
     * One RenderScript context shared by every encoder instance, taken when the class loads.
     */
    public static final RenderScript rs = PESDK.getAppRsContext();
    private boolean isInitialized = false;

    private int imageWidth;
    private int imageHeight;
    private int chunkWidth;
    private int chunkHeight;
    private int compWidth;
    private int compHeight;
    private int quality;

    /**
     * The chunk height is the same as imageHeight ({@link ImglyJpeg#ImglyJpeg(int, int, int, int, OutputStream)}).
     *
     * @param imageWidth  The width of the image
     * @param imageHeight The height of the image
     * @param quality     The quality 0-100
     * @param outStream   The OutputStream with the JPEG file
     */
    @SuppressLint("Range")
    public ImglyJpeg(
            @IntRange(from = 16) int imageWidth,
            @IntRange(from = 16) int imageHeight,
            @IntRange(from = 0, to = 100) int quality,
            @NonNull OutputStream outStream
    ) {
        // -1 is not positive, so the whole image is encoded as a single chunk.
        this(
                imageWidth,
                imageHeight,
                -1,
                quality,
                outStream
        );
    }

    /**
     * @param imageWidth  The width of the image
     * @param imageHeight The height of the image
     * @param chunkHeight The height of one chunk, or imageHeight if not positive
     * @param quality     The quality 0-100 for the Jpeg file
     * @param outStream   The OutputStream with the JPEG file
     */
    public ImglyJpeg(
            @IntRange(from = 8) int imageWidth,
            @IntRange(from = 8) int imageHeight,
            @IntRange(from = 8) int chunkHeight,
            @IntRange(from = 0) int quality,
            @NonNull OutputStream outStream
    ) {
        this.jpegRs = new ScriptC_jpeg(rs);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.quality = quality;
        this.chunkWidth = imageWidth;
        // Chunk width is always the image width; only the height can be split.
        this.chunkHeight = chunkHeight > 0 ? chunkHeight : imageHeight;

        // Avoids wrapping a stream that is already buffered.
        if (outStream instanceof BufferedOutputStream) {
            this.outStream = (BufferedOutputStream) outStream;
        } else {
            this.outStream = new BufferedOutputStream(outStream);
        }
    }

    /**
     * @return the fixed allocation factor
     */
    public static BigDecimal allocationFactor() {
        return new BigDecimal("4.0");
    }

    private long getAllocationSize() {
        long size = 0;
        Allocation allocations[] = new Allocation[]{
                allocationYUV,
                allocationQ,
                allocationResult,
                allocationInfoStore
        };

        for (Allocation allocation : allocations) {
            if (allocation != null) {
                size += allocation.getBytesSize();
            }
        }

        return size;
    }


    /**
     * Needs a prior compress call, because init creates the allocations destroyed here. The script
     * is destroyed too, so the instance cannot encode again.
     */
    public void writeFileEnd() throws IOException {
        // End frame
        jpegRs.invoke_writeEOI();

        // Dump jpeg buffer
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        writeBuffer();

        // Close file and free memory
        outStream.flush();
        allocationYUV.destroy();
        allocationQ.destroy();
        allocationResult.destroy();
        allocationInfoStore.destroy();
        jpegRs.destroy();
        isInitialized = false;
    }

    /**
     * Asks the script to flush, reads the byte count from the info store, then writes exactly that
     * many bytes starting at index 0 of the result buffer.
     */
    private void writeBuffer() throws IOException {
        jpegRs.invoke_flushBuffer();
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);

        allocationInfoStore.syncAll(Allocation.USAGE_SCRIPT);
        int newEndOfStream[] = new int[1];
        allocationInfoStore.copyTo(newEndOfStream);

        // A count of 0 writes nothing.
        byte[] stream = new byte[newEndOfStream[0]];
        allocationResult.copy1DRangeTo(0, newEndOfStream[0], stream);

        outStream.write(stream);
    }


    public void compressBitmapChunk(@NonNull Bitmap input) throws IOException {
        Allocation allocationInput = Allocation.createFromBitmap(rs, input);
        // The first call writes the headers into the result buffer, so they come out ahead of the
        // first chunk's data.
        init();

        jpegRs.forEach_read(allocationInput);
        allocationYUV.syncAll(Allocation.USAGE_SCRIPT);
        // The input is only needed by the read kernel and is freed right after it.
        allocationInput.destroy();

        jpegRs.forEach_forwardDCT(allocationYUV);
        allocationQ.syncAll(Allocation.USAGE_SCRIPT);

        // For a 100x20 chunk: comp size 104x24, so 832 x 3, which is the shape of allocationQ.
        jpegRs.invoke_huffmanEncode(compWidth * 8, compHeight / 8);
        allocationResult.syncAll(Allocation.USAGE_SCRIPT);

        writeBuffer();

    }

    /**
     * The alpha path encodes only the alpha channel as a grey image; either path requires a U8_4
     * input.
     */
    public void compressGlBitmapAllocation(@NonNull Allocation input, boolean compressAlphaChannelAsMonochrome) throws IOException {
        init();

        if (compressAlphaChannelAsMonochrome) {
            jpegRs.forEach_readAlpha(input);
        } else {
            jpegRs.forEach_readGlFormatBGR(input);
        }

        allocationYUV.syncAll(Allocation.USAGE_SCRIPT);

        jpegRs.forEach_forwardDCT(allocationYUV);

        allocationQ.syncAll(Allocation.USAGE_SCRIPT);


        jpegRs.invoke_huffmanEncode(compWidth * 8, compHeight / 8);

        allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        writeBuffer();
    }


    /**
     * Runs once per instance: buffers are sized from the first chunk's dimensions and reused for
     * every later chunk.
     */
    private void init() throws IOException {
        if (!isInitialized) {
            isInitialized = true;
            // Round the chunk size up to whole 8x8 blocks
            compWidth = (chunkWidth % 8 != 0) ? (((chunkWidth + 7) / 8) * 8) : chunkWidth;
            compHeight = (chunkHeight % 8 != 0) ? (((chunkHeight + 7) / 8) * 8) : chunkHeight;

            Type typeYUV = new Type.Builder(rs, Element.I16_3(rs)).setX(compWidth).setY(compHeight).setMipmaps(false).create();
            // Same cell count as the YUV allocation, arranged as one row per strip of 8 pixel
            // rows: 104x24 becomes 832x3.
            Type typeQuantize = new Type.Builder(rs, Element.I16_3(rs)).setX(compWidth * 8).setY(compHeight / 8).setMipmaps(false).create();

            // 2 bytes per padded pixel plus 1024 for the ~600 header bytes. The headers plus the first
            // chunk's coded data must fit, since both are written before the first flush.
            Type typeByteResult = new Type.Builder(rs, Element.I8(rs)).setX(compWidth * compHeight * 2 + 1024).setMipmaps(false).create();

            allocationQ = Allocation.createTyped(rs, typeQuantize);

            allocationYUV = Allocation.createTyped(rs, typeYUV);
            allocationResult = Allocation.createTyped(rs, typeByteResult);
            allocationInfoStore = Allocation.createSized(rs, Element.I32(rs), 1);

            jpegRs.set_rsAllocationWriteBuffer(allocationResult);
            jpegRs.set_rsAllocationInfoStore(allocationInfoStore);
            jpegRs.set_rsAllocationYUV(allocationYUV);
            jpegRs.set_rsAllocationQ(allocationQ);

            // Setup and headers get the full image size, not the chunk size, so the header
            // describes the whole image.
            jpegRs.invoke_setup(quality, imageWidth, imageHeight);
            jpegRs.invoke_writeHeaders(imageWidth, imageHeight);
            // The header bytes stay in the buffer until the first writeBuffer.
            allocationResult.syncAll(Allocation.USAGE_SCRIPT);
        }
    }
}
