package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {

    /**
     * Keyed by path. Entries stay until evicted or cleared, so every cached image stays in memory.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Resets the cache.
     */
    public static void clearCache() {
        cache.clear();
        // Requests a collection so the dropped images can be reclaimed.
        System.gc();
    }

    /**
     * Loads the Image from the given path. Previously loaded Images are retrieved from the cache.
     *
     * @param file The path of the image to be loaded.
     */
    public static Image loadImage(String file) {

        Image img = null;
        try {
            if ((img = (Image) cache.get(file)) == null) {
                // On IOException nothing is stored and null is returned, so a later call tries
                // again.
                img = Image.createImage(file);
                cache.put(file, img);
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    /**
     * Removes the Image stored under the given path from the cache (if it exists).
     *
     * @param path The path of the Image to be removed.
     */
    public static void evictImage(String path) {

        Image img = null;
        try {
            if ((img = (Image) cache.get(path)) != null) {
                cache.remove(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Determines whether or not an Image is cached under the given path.
     *
     * @param path The path to be checked.
     * @return true if an Image is cached for the path or the lookup failed, otherwise false.
     */
    public static boolean isCached(String path) {

        Image img = null;
        try {
            if ((img = (Image) cache.get(path)) != null) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
