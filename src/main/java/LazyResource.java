import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Container for lazy-loaded resources (images, etc.).
 * The resource is not loaded until {@link #getResource()} or
 * {@link #load()} is explicitly called.
 */
public final class LazyResource {

    /**
     * Cached loaded resource object, or {@code null} if not yet loaded
     */
    private Object resource = null;
    /**
     * Arguments needed for loading (e.g. file path String)
     */
    protected Object[] args = null;
    /**
     * Determines how resource is loaded: 1 = image from file path, 2 = via Main.openResource()
     */
    private int sourceType;

    /**
     * Protected constructor. Use factory methods to create instances.
     */
    protected LazyResource() {
    }

    /*
     * Creates a LazyResource that loads the given path through Main.openResource().
     */
    public static LazyResource ofStream(String filePath) {
        LazyResource res = new LazyResource();
        res.args = new Object[1];
        res.args[0] = filePath;
        res.sourceType = 2;
        return res;
    }

    /*
     * Creates a LazyResource that loads an image directly from a file.
     */
    public static LazyResource ofImageFile(String filePath) {
        LazyResource res = new LazyResource();
        res.args = new Object[1];
        res.args[0] = filePath;
        res.sourceType = 1;
        return res;
    }

    /*
     * Explicitly loads the resource using the configured loading mechanism
     */
    public final void load() throws IOException {
        // Any other sourceType or args length leaves resource unchanged. Type 1 images stay
        // cached, so getResource returns null until load() is called.
        if (sourceType == 1 && args.length == 1) {
            resource = Image.createImage((String) args[0]);
        }
        if (sourceType == 2 && args.length == 1) {
            resource = Main.openResource((String) args[0]);
        }
    }

    /*
     * Unloads the resource and suggests garbage collection to free memory.
     */
    public final void unload() {
        resource = null;
        // The gc call is only a hint. Copies held elsewhere keep the object alive.
        System.gc();
    }

    /**
     * Returns the loaded resource; resources with sourceType 2 are
     * reloaded on every call.
     * @return the loaded resource object, or {@code null} on failure
     */
    public final Object getResource() {
        // Clearing first means a failed reload returns null instead of the previous stream.
        if (sourceType == 2) {
            resource = null;
            try {
                load();
            } catch (Exception e) {
                // Errors are only printed, so callers must check for a null return.
                e.printStackTrace();
            }
        }
        return resource;
    }

    /**
     * Checks whether the resource has been loaded.
     * @return true if the resource is present in memory
     */
    public final boolean isLoaded() {
        if (resource != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Loads an image by trying PNG extension first, then JPG as fallback.
     */
    public static Image loadImageAnyFormat(String basePath) {
        Image img = null;
        try {
            // PNG wins when both exist. Any exception, not only IOException, falls through to the
            // JPG attempt. For example, "img/a" tries "img/a.png" then "img/a.jpg" and returns
            // null if both fail.
            img = Image.createImage(basePath + ".png");
        } catch (Exception e1) {
            try {
                img = Image.createImage(basePath + ".jpg");
            } catch (Exception e2) {
            }
        }
        return img;
    }
}
