package ly.img.android.pesdk.backend.decoder;

/**
 * The file formats {@link ImageSource#readFormat(java.io.InputStream)} tells apart.
 */
public enum ImageFileFormat {
    /**
     * JPEG has no alpha channel. UNSUPPORTED is also treated as opaque.
     */
    JPEG(false),
    PNG(true),
    GIF(true),
    WEBP(true),
    UNSUPPORTED(false);

    private final boolean transparencySupport;

    ImageFileFormat(boolean transparencySupport) {
        this.transparencySupport = transparencySupport;
    }

    /**
     * @return true if images of this format can hold transparent pixels.
     */
    public boolean hasTransparencySupport() {
        return transparencySupport;
    }
}
