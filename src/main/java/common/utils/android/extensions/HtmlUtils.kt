package common.utils.android.extensions

object HtmlUtils {
    private val tag = Regex("<[^>]*>")

    /** Removes every HTML tag from text; null stays null. */
    @JvmStatic
    fun stripAllHtml(text: String?): String? = text?.replace(tag, "")
}
