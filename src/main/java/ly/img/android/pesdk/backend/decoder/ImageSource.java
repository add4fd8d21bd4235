package ly.img.android.pesdk.backend.decoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads facts about an image source from its bytes.
 */
public class ImageSource {

    /**
     * 12 bytes cover the longest check: RIFF at bytes 0-3 and WEBP at bytes 8-11.
     */
    private static final int HEADER_SIZE = 12;

    private ImageSource() {
    }

    /**
     * Tells the file format by the first bytes (the file signature) of the stream.
     *
     * @param inputStream a stream at the start of the file; up to 12 bytes are read from it.
     * @return the format, {@link ImageFileFormat#UNSUPPORTED} for anything unknown.
     * @throws IOException if the stream fails.
     */
    public static ImageFileFormat readFormat(InputStream inputStream) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        int length = 0;
        int read;
        // A stream can return fewer bytes than asked, so reading loops until 12 bytes or the end
        // of the stream. length holds how many bytes are valid.
        while (length < HEADER_SIZE && (read = inputStream.read(header, length, HEADER_SIZE - length)) > 0) {
            length += read;
        }

        if (startsWith(header, length, 0, 0xFF, 0xD8, 0xFF)) {
            return ImageFileFormat.JPEG;
        } else if (startsWith(header, length, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return ImageFileFormat.PNG;
        } else if (startsWith(header, length, 0, 'G', 'I', 'F', '8')) {
            return ImageFileFormat.GIF;
        } else if (startsWith(header, length, 0, 'R', 'I', 'F', 'F')
                && startsWith(header, length, 8, 'W', 'E', 'B', 'P')) {
            return ImageFileFormat.WEBP;
        }
        return ImageFileFormat.UNSUPPORTED;
    }

    /**
     * A header shorter than offset plus the signature length never matches. Short files therefore
     * end as UNSUPPORTED.
     */
    private static boolean startsWith(byte[] header, int length, int offset, int... signature) {
        if (length < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            // Java bytes are signed, so 0xFF would read as -1 without the mask.
            if ((header[offset + i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
