// Stand-in for the RenderScript support library runtime: the shape of an allocation.
package android.support.v8.renderscript;

/**
 * An element with dimensions X (and Y, 0 for one-dimensional types), optionally with a mipmap chain.
 */
public class Type extends BaseObj {
    private final Element mElement;
    private final int mDimX;
    private final int mDimY;
    private final boolean mDimMipmaps;

    private Type(RenderScript rs, Element element, int x, int y, boolean mipmaps) {
        super(rs);
        mElement = element;
        mDimX = x;
        mDimY = y;
        mDimMipmaps = mipmaps;
    }

    public Element getElement() {
        return mElement;
    }

    public int getX() {
        return mDimX;
    }

    public int getY() {
        return mDimY;
    }

    /**
     * @return the number of cells, all mipmap levels included
     */
    public int getCount() {
        int x = mDimX;
        int y = Math.max(mDimY, 1);
        int count = x * y;
        while (mDimMipmaps && (x > 1 || y > 1)) {
            x = Math.max(x >> 1, 1);
            y = Math.max(y >> 1, 1);
            count += x * y;
        }
        return count;
    }

    public static class Builder {
        private final RenderScript mRS;
        private final Element mElement;
        private int mDimX = 1;
        private int mDimY;
        private boolean mDimMipmaps;

        public Builder(RenderScript rs, Element e) {
            mRS = rs;
            mElement = e;
        }

        public Builder setX(int value) {
            // The library throws for values below 1 here and in setY; this stub stores any value.
            mDimX = value;
            return this;
        }

        public Builder setY(int value) {
            mDimY = value;
            return this;
        }

        public Builder setMipmaps(boolean value) {
            mDimMipmaps = value;
            return this;
        }

        public Type create() {
            return new Type(mRS, mElement, mDimX, mDimY, mDimMipmaps);
        }
    }
}
