/*
 * A single instance reads a text asset through the context's AssetManager and returns its contents
 * as one string. Lines are appended without their line separators, so multi-line text is joined
 * end to end.
 */
package app.io;

import android.content.Context;
import android.content.res.AssetManager;

import com.torveno.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class AssetTextReader {
    public final String readAsset(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        String line;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));

            while((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            Logger.error("Problems reading Asset", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }
        return stringBuilder.toString();
    }

    private AssetTextReader(){
       super();
    }
    public static final AssetTextReader INSTANCE = new AssetTextReader();
}
