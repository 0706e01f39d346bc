package app.assets;

import android.content.Context;

import f.b.a.y.c_2;
import f.b.a.y.h_2;
import f.b.a.y.i;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the given asset, builds a {@link c_2} from its stream and hands the result to {@link i}.
 * Throws if the asset cannot be opened or read.
 */
final class AssetLoadTask extends h_2 {

    AssetLoadTask(Context context, String assetName) {
       super();
       this.context = context;
       this.assetName = assetName;
    }

    @Override
    protected void a() {
        InputStream inputStream = null;
        c_2 composition = null;
        try {
            inputStream = context.getAssets()
                    .open(assetName);
            composition = new c_2(inputStream);
        } catch (IOException e) {
            // An unreadable asset is fatal: the IOException is rethrown unchecked, so i.a never
            // runs with a null composition.
            throw new IllegalStateException(assetName + " missing from assets", e);
        } finally {
            // Close failures are ignored because the stream is already consumed or the open
            // failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        i.a(composition);
    }

    private final Context context;

    private final String assetName;

}
