/*
 * Static helpers for sound items: dimming a fully opaque color and deriving a title from a
 * URL-encoded path.
 */
package de.galravex.soundpad.helper;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class SoundBoardUtils {

    private SoundBoardUtils() {
        // This helper is not instantiable
    }

    /**
     * Only fully opaque colors are dimmed: alpha 255 becomes round(255 * 0.6) = 153, while any
     * lower alpha, such as 200, is kept as is.
     */
    public static int adjustColorAlpha(int color) {
        final float alphaFactor = 0.6f;
        final int colorSafeAlpha;

        if (Color.alpha(color) == 255) {
            colorSafeAlpha = Math.round(Color.alpha(color) * alphaFactor);
        } else {
            colorSafeAlpha = Color.alpha(color);
        }

        return Color.argb(colorSafeAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String getFilename(String path) {
        String decodedPath = "";

        try {
            decodedPath = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Falls back to the whole decoded path if no file name can be cut out
        String filename = decodedPath;

        try {
            // Cuts between the last '/' and the last '.': "/music/Big%20Drum.mp3" decodes to
            // "/music/Big Drum.mp3" and yields "Big Drum".
            filename = decodedPath.substring(decodedPath.lastIndexOf('/') + 1, decodedPath.lastIndexOf('.'));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filename;
    }
}
