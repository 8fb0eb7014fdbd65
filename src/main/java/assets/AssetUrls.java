package assets;

import android.content.Context;

/**
 * Builds the URL under which a WebView loads a page shipped in the app's assets folder.
 */
public final class AssetUrls {

    private static final String ASSET_ROOT = "file:///android_asset/";

    private AssetUrls() {
    }

    /**
     * Example: "index.html" gives "file:///android_asset/index.html". A leading slash in the name
     * is dropped. The context is kept in the signature for callers; asset URLs do not depend on it.
     */
    public static String getAssetUrl(Context context, String fileName) {
        String name = fileName;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return ASSET_ROOT + name;
    }
}
