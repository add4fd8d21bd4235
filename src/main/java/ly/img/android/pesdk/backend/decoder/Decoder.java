package ly.img.android.pesdk.backend.decoder;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.img.android.PESDK;

/**
 * Opens image sources.
 */
public class Decoder {

    /**
     * The class only holds static methods.
     */
    private Decoder() {
    }

    /**
     * Opens a stream on the source through the app's ContentResolver, which serves file, content
     * and android.resource URIs.
     *
     * @param uri the source.
     * @return a new stream at the start of the source; the caller closes it.
     * @throws FileNotFoundException if the source can't be opened.
     */
    public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
        return PESDK.getAppContext().getContentResolver().openInputStream(uri);
    }
}
