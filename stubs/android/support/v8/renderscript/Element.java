// Stand-in for the RenderScript support library runtime: the type of one allocation cell.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A cell type: a data type and a vector size (vectors of 3 are padded to 4, as in RenderScript).
 */
public class Element extends BaseObj {
    enum DataType {
        SIGNED_8(1), SIGNED_16(2), SIGNED_32(4), UNSIGNED_8(1), UNSIGNED_16(2), RS_ALLOCATION(4);

        final int size;

        DataType(int size) {
            this.size = size;
        }
    }

    final DataType mType;
    final int mVectorSize;

    private Element(RenderScript rs, DataType type, int vectorSize) {
        super(rs);
        mType = type;
        mVectorSize = vectorSize;
    }

    public static Element I8(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_8, 1);
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_32, 1);
    }

    public static Element I16_3(RenderScript rs) {
        return new Element(rs, DataType.SIGNED_16, 3);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, DataType.UNSIGNED_8, 4);
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, DataType.RS_ALLOCATION, 1);
    }

    /**
     * The element of a bitmap's pixels: 4 x U8 (R, G, B, A) for ARGB_8888, U8 for ALPHA_8, one
     * packed U16 for RGB_565.
     */
    static Element fromBitmap(RenderScript rs, Bitmap.Config config) {
        switch (config) {
            case ARGB_8888:
                return U8_4(rs);
            case ALPHA_8:
                return new Element(rs, DataType.UNSIGNED_8, 1);
            case RGB_565:
                return new Element(rs, DataType.UNSIGNED_16, 1);
            // ARGB_4444 throws in this stub; RenderScript maps it to RGBA_4444.
            default:
                throw new RSRuntimeException("Bad bitmap type: " + config);
        }
    }

    /**
     * @return the bytes of one cell, vectors of 3 padded to 4
     */
    public int getBytesSize() {
        return mType.size * (mVectorSize == 3 ? 4 : mVectorSize);
    }

    /**
     * Two elements are compatible when they hold the same data type in the same vector size.
     */
    public boolean isCompatible(Element e) {
        return this == e || (mType == e.mType && mVectorSize == e.mVectorSize);
    }
}
