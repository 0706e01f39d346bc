package app.files

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a document Uri into a file path: a file Uri gives its own path, any other Uri is copied
 * into the app's cache and the copy's path is returned.
 */
object DocumentPathResolver {
    @JvmStatic
    fun resolvePath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path!!
        val copy = File(context.cacheDir, "import_" + (uri.lastPathSegment ?: "document").substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.absolutePath
    }
}
