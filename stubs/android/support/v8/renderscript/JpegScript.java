// Stand-in for the compiled RenderScript script jpeg_v5_0_2 that the RenderScript support library
// runtime runs: the same work in Java, by the slots of its binding ScriptC_jpeg_v5_0_2.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * Baseline JPEG encoder: Y, Cb and Cr at full resolution, quantisation tables scaled by quality
 * from the standard ones and the standard Huffman tables (JPEG spec, Annex K). Each chunk's 8x8
 * blocks continue the one scan that the headers open.
 */
class JpegScript extends CompiledScript {
    private static final int[][] STD_QUANT = {{
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99
    }, {
            17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99
    }};

    /** Code counts per length 1..16 of the tables DC luma, AC luma, DC chroma, AC chroma. */
    private static final int[][] HUF_BITS = {
            {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
            {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d},
            {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0},
            {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77}
    };
    private static final int[] DC_VALUES = IntStream.range(0, 12).toArray();
    private static final int[][] HUF_VALUES = {DC_VALUES, acValues(
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82
    ), DC_VALUES, acValues(
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1
    )};

    /** Natural index of each zigzag position, and the zigzag position of each natural index. */
    private static final int[] ZIGZAG = new int[64];
    private static final int[] ZIGZAG_POS = new int[64];
    /** COS[x][u] = C(u) cos((2x + 1) u pi / 16). */
    private static final double[][] COS = new double[8][8];

    static {
        for (int s = 0, k = 0; s < 15; s++) {
            int lo = Math.max(0, s - 7), hi = Math.min(s, 7);
            for (int i = lo; i <= hi; i++, k++) {
                int row = s % 2 == 1 ? i : lo + hi - i;
                ZIGZAG[k] = row * 8 + s - row;
                ZIGZAG_POS[ZIGZAG[k]] = k;
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int u = 0; u < 8; u++) {
                COS[x][u] = Math.cos((2 * x + 1) * u * Math.PI / 16) * (u == 0 ? Math.sqrt(0.5) : 1);
            }
        }
    }

    /**
     * The AC symbols: those with codes up to 15 bits as listed, then the 16-bit ones, which are all
     * other run/size symbols in ascending order.
     */
    private static int[] acValues(int... shortCodes) {
        int[] values = Arrays.copyOf(shortCodes, 162);
        int n = shortCodes.length;
        for (int symbol = 0; symbol < 256; symbol++) {
            final int s = symbol;
            if ((s & 15) >= 1 && (s & 15) <= 10 && IntStream.of(shortCodes).noneMatch(v -> v == s)) {
                values[n++] = s;
            }
        }
        return values;
    }

    private int quality;
    private int imageHeight;
    private int imageWidth;
    private Allocation infoStore;
    private Allocation writeBuffer;
    private Allocation yuv;
    private Allocation q;

    /** Quantisation tables, luma and chroma, in zigzag order. */
    private final int[][] quant = new int[2][64];
    private final int[][] hufCode = new int[4][256];
    private final int[][] hufSize = new int[4][256];
    private final int[] dcPred = new int[3];
    private int writePos;
    private int bitBuffer;
    private int bitCount;
    private int encodedBlockRows;
    /** The part of the YUV allocation the last read filled; the DCT repeats its edges beyond it. */
    private int filledWidth;
    private int filledHeight;

    JpegScript(String name) {
        super(name);
    }

    @Override
    void setVar(int slot, Object value) {
        switch (slot) {
            case 0 -> quality = (Integer) value;
            case 1 -> imageHeight = (Integer) value;
            case 2 -> imageWidth = (Integer) value;
            case 3 -> infoStore = (Allocation) value;
            case 4 -> writeBuffer = (Allocation) value;
            case 5 -> yuv = (Allocation) value;
            case 6 -> q = (Allocation) value;
            default -> super.setVar(slot, value);
        }
    }

    @Override
    void invoke(int slot, ByteBuffer args) {
        switch (slot) {
            case 0 -> flushBuffer();
            case 1 -> initMatrix(args.getInt());
            case 2 -> writeHeaders(args.getInt(), args.getInt());
            case 3 -> initHuf();
            case 4 -> bufferIt(args.getInt(), args.getInt());
            case 5 -> writeEOI();
            case 6 -> huffmanEncode(args.getInt(), args.getInt());
            case 7 -> setup(args.getInt(), args.getInt(), args.getInt());
            default -> super.invoke(slot, args);
        }
    }

    @Override
    void forEach(int slot, Allocation ain, Allocation aout, int xStart, int xEnd, int yStart, int yEnd) {
        switch (slot) {
            case 1, 2, 3 -> read(slot, ain, xStart, xEnd, yStart, yEnd);
            case 4 -> forwardDCT(xStart, xEnd, yStart, yEnd);
            default -> super.forEach(slot, ain, aout, xStart, xEnd, yStart, yEnd);
        }
    }

    private void setup(int jpegQuality, int width, int height) {
        quality = jpegQuality;
        imageWidth = width;
        imageHeight = height;
        initMatrix(jpegQuality);
        initHuf();
        writePos = 0;
        bitBuffer = 0;
        bitCount = 0;
        encodedBlockRows = 0;
        Arrays.fill(dcPred, 0);
    }

    /**
     * Scales the standard tables: quality 50 keeps them, lower coarsens, higher refines.
     */
    private void initMatrix(int jpegQuality) {
        int qual = Math.max(1, Math.min(100, jpegQuality));
        int scale = qual < 50 ? 5000 / qual : 200 - qual * 2;
        for (int t = 0; t < 2; t++) {
            for (int k = 0; k < 64; k++) {
                quant[t][k] = Math.max(1, Math.min(255, (STD_QUANT[t][ZIGZAG[k]] * scale + 50) / 100));
            }
        }
    }

    /**
     * Builds the canonical codes of the four tables (JPEG spec, Annex C).
     */
    private void initHuf() {
        for (int t = 0; t < 4; t++) {
            for (int len = 1, code = 0, index = 0; len <= 16; len++, code <<= 1) {
                for (int i = 0; i < HUF_BITS[t][len - 1]; i++, code++) {
                    int symbol = HUF_VALUES[t][index++];
                    hufCode[t][symbol] = code;
                    hufSize[t][symbol] = len;
                }
            }
        }
    }

    private void putByte(int b) {
        writeBuffer.data().put(writePos++, (byte) b);
    }

    private void putShort(int v) {
        putByte(v >> 8);
        putByte(v);
    }

    /**
     * SOI, JFIF APP0, both quantisation tables, SOF0 of the whole image, the four Huffman tables
     * and the SOS that opens the one scan.
     */
    private void writeHeaders(int width, int height) {
        putShort(0xFFD8);
        putShort(0xFFE0);
        putShort(16);
        for (int b : new int[]{'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0}) {
            putByte(b);
        }
        putShort(0xFFDB);
        putShort(2 + 2 * 65);
        for (int t = 0; t < 2; t++) {
            putByte(t);
            for (int k = 0; k < 64; k++) {
                putByte(quant[t][k]);
            }
        }
        putShort(0xFFC0);
        putShort(17);
        putByte(8);
        putShort(height);
        putShort(width);
        putByte(3);
        for (int c = 0; c < 3; c++) {
            putByte(c + 1);
            putByte(0x11);
            putByte(c == 0 ? 0 : 1);
        }
        putShort(0xFFC4);
        putShort(2 + 4 * 17 + 2 * 12 + 2 * 162);
        for (int t = 0; t < 4; t++) {
            putByte((t & 1) << 4 | t >> 1);
            for (int n : HUF_BITS[t]) {
                putByte(n);
            }
            for (int v : HUF_VALUES[t]) {
                putByte(v);
            }
        }
        putShort(0xFFDA);
        putShort(12);
        putByte(3);
        for (int c = 0; c < 3; c++) {
            putByte(c + 1);
            putByte(c == 0 ? 0x00 : 0x11);
        }
        putByte(0);
        putByte(63);
        putByte(0);
    }

    /**
     * Appends the low size bits of code to the scan, stuffing a 0 after each 0xFF byte.
     */
    private void bufferIt(int code, int size) {
        bitBuffer = bitBuffer << size | code & ((1 << size) - 1);
        bitCount += size;
        while (bitCount >= 8) {
            int b = bitBuffer >> (bitCount - 8) & 0xFF;
            putByte(b);
            if (b == 0xFF) {
                putByte(0);
            }
            bitCount -= 8;
        }
        bitBuffer &= (1 << bitCount) - 1;
    }

    /**
     * Reports the ready byte count through the info store and starts the buffer over; pending bits
     * stay for the next byte.
     */
    private void flushBuffer() {
        infoStore.data().putInt(0, writePos);
        writePos = 0;
    }

    private void writeEOI() {
        if (bitCount > 0) {
            bufferIt(0x7F, 8 - bitCount);
        }
        putShort(0xFFD9);
    }

    /**
     * Reads U8_4 cells into Y - 128, Cb, Cr: kernel 1 as R, G, B; kernel 2 as B, G, R; kernel 3
     * the alpha as grey.
     */
    private void read(int slot, Allocation ain, int xStart, int xEnd, int yStart, int yEnd) {
        ByteBuffer in = ain.data();
        ByteBuffer out = yuv.data();
        int inWidth = ain.getType().getX();
        int outWidth = yuv.getType().getX();
        for (int y = yStart; y < yEnd; y++) {
            for (int x = xStart; x < xEnd; x++) {
                int i = (y * inWidth + x) * 4;
                int r = in.get(i) & 255, g = in.get(i + 1) & 255, b = in.get(i + 2) & 255;
                if (slot == 2) {
                    r = b;
                    b = in.get(i) & 255;
                } else if (slot == 3) {
                    r = g = b = in.get(i + 3) & 255;
                }
                int o = (y * outWidth + x) * 8;
                out.putShort(o, (short) Math.round(0.299 * r + 0.587 * g + 0.114 * b - 128));
                out.putShort(o + 2, (short) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b));
                out.putShort(o + 4, (short) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b));
            }
        }
        filledWidth = xEnd;
        filledHeight = yEnd;
    }

    /**
     * Per YUV cell, the quantised DCT coefficient of its place in its 8x8 block, stored in the Q
     * allocation: one row per strip of 8 pixel rows, 64 coefficients per block in zigzag order.
     */
    private void forwardDCT(int xStart, int xEnd, int yStart, int yEnd) {
        ByteBuffer in = yuv.data();
        ByteBuffer out = q.data();
        int inWidth = yuv.getType().getX();
        int qWidth = q.getType().getX();
        for (int y = yStart; y < yEnd; y++) {
            for (int x = xStart; x < xEnd; x++) {
                int u = x & 7, v = y & 7, k = ZIGZAG_POS[v * 8 + u];
                for (int c = 0; c < 3; c++) {
                    double sum = 0;
                    for (int j = 0; j < 8; j++) {
                        int row = Math.min((y & ~7) + j, filledHeight - 1) * inWidth;
                        for (int i = 0; i < 8; i++) {
                            int col = Math.min((x & ~7) + i, filledWidth - 1);
                            sum += in.getShort((row + col) * 8 + c * 2) * COS[i][u] * COS[j][v];
                        }
                    }
                    int coefficient = (int) Math.round(sum / 4 / quant[c == 0 ? 0 : 1][k]);
                    out.putShort(((y >> 3) * qWidth + (x >> 3) * 64 + k) * 8 + c * 2, (short) coefficient);
                }
            }
        }
    }

    /**
     * Encodes the blocks of the Q allocation (blockW8 cells per strip, blockH8 strips) that lie in
     * the image and are not encoded yet, as interleaved Y, Cb, Cr blocks.
     */
    private void huffmanEncode(int blockW8, int blockH8) {
        ByteBuffer in = q.data();
        int blocks = Math.min(blockW8 / 64, (imageWidth + 7) / 8);
        int strips = Math.max(0, Math.min(blockH8, (imageHeight + 7) / 8 - encodedBlockRows));
        for (int strip = 0; strip < strips; strip++) {
            for (int block = 0; block < blocks; block++) {
                for (int c = 0; c < 3; c++) {
                    encodeBlock(in, (strip * blockW8 + block * 64) * 8 + c * 2, c);
                }
            }
        }
        encodedBlockRows += strips;
    }

    private void encodeBlock(ByteBuffer in, int offset, int c) {
        int dcTable = c == 0 ? 0 : 2;
        int dc = in.getShort(offset);
        encodeValue(dcTable, 0, dc - dcPred[c]);
        dcPred[c] = dc;
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int ac = in.getShort(offset + k * 8);
            if (ac == 0) {
                run++;
                continue;
            }
            for (; run > 15; run -= 16) {
                bufferIt(hufCode[dcTable + 1][0xF0], hufSize[dcTable + 1][0xF0]);
            }
            encodeValue(dcTable + 1, run, ac);
            run = 0;
        }
        if (run > 0) {
            bufferIt(hufCode[dcTable + 1][0x00], hufSize[dcTable + 1][0x00]);
        }
    }

    /**
     * Writes the symbol (run, size category) and then the value's bits, negative values as v - 1.
     */
    private void encodeValue(int table, int run, int value) {
        int size = 32 - Integer.numberOfLeadingZeros(Math.abs(value));
        int symbol = run << 4 | size;
        bufferIt(hufCode[table][symbol], hufSize[table][symbol]);
        bufferIt(value < 0 ? value - 1 : value, size);
    }
}
