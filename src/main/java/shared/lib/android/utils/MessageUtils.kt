package shared.lib.android.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.io.File

object MessageUtils {
    /**
     * Shows msg in a long Snackbar. The action button appears only with non-empty actionText and
     * a non-null action.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, msg: String, actionText: String? = null, action: View.OnClickListener? = null) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        if (actionText != null) snackbar.setAction(actionText, action)
        snackbar.show()
    }

    /**
     * Whether path could be written: true when its nearest existing ancestor (or path itself) is a
     * writable directory.
     */
    @JvmStatic
    fun canCreate(path: String): Boolean {
        var file: File? = File(path).absoluteFile
        while (file != null && !file.exists()) file = file.parentFile
        return file != null && file.isDirectory && file.canWrite()
    }
}
