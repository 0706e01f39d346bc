package app.assets;

import android.content.Context;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the given asset, builds a {@link TzdbZoneRulesProvider} from its stream and hands the result to {@link ZoneRulesProvider}.
 * Throws if the asset cannot be opened or read.
 */
public final class AssetLoadTask extends ZoneRulesInitializer {

    public AssetLoadTask(Context context, String assetName) {
       super();
       this.context = context;
       this.assetName = assetName;
    }

    @Override
    protected void initializeProviders() {
        InputStream inputStream = null;
        TzdbZoneRulesProvider provider = null;
        try {
            inputStream = context.getAssets()
                    .open(assetName);
            provider = new TzdbZoneRulesProvider(inputStream);
        } catch (IOException e) {
            // An unreadable asset is fatal: the IOException is rethrown unchecked, so registerProvider never
            // runs with a null provider.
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
        ZoneRulesProvider.registerProvider(provider);
    }

    private final Context context;

    private final String assetName;

}
