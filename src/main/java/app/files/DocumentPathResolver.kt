package app.files

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import java.io.File
import java.io.IOException

/**
 * Turns a picked document Uri into a file path: a file Uri gives its own path, a document of the
 * device's storage gives the file it names, a provider with a data column gives that path, and any
 * other Uri is copied into the app's cache and the copy's path is returned (a copy that can't be
 * read leaves that path missing). The path need not exist.
 */
object DocumentPathResolver {
    @JvmStatic
    fun resolvePath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path!!
        if (uri.authority == "com.android.externalstorage.documents") {
            // The document id is "<volume>:<path>", the primary volume being the external storage
            val parts = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
            val root = if (parts[0].equals("primary", true)) Environment.getExternalStorageDirectory() else File("/storage", parts[0])
            return File(root, parts.getOrElse(1) { "" }).path
        }
        context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
            if (it.moveToFirst() && it.getColumnIndex("_data") >= 0 && !it.isNull(it.getColumnIndex("_data"))) {
                return it.getString(it.getColumnIndex("_data"))
            }
        }
        val copy = File(context.cacheDir, "import_" + (uri.lastPathSegment ?: "document").substringAfterLast('/'))
        copy.delete()
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            copy.delete()
        }
        return copy.absolutePath
    }
}
