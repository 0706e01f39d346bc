package app.crash.datetime

import com.torveno.logging.Logger
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class DateFormats {
    companion object {
        /**
         * Keyed by pattern. Formats go out only as clones because SimpleDateFormat is mutable and
         * not thread-safe; parse works on clones too.
         */
        private val formatCache = HashMap<String, SimpleDateFormat>()

        /**
         * Every format is built with Locale.US, so month and day names format and parse in English
         * whatever the device locale.
         */
        private var isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        private var datePattern = "yyyy-MM-dd"
        private var dateTimeZonePattern = "EEE MMM dd HH:mm:ss z yyyy"
        private var rfc1123Pattern = "EE, dd MMM yyyy HH:mm:ss z"
        private var shortMonthDayPattern = "MMM d"
        private var longMonthDayPattern = "MMMM d"
        private var monthDayYearPattern = "MMM d, yyyy"
        private var monthYearPattern = "MMMM, yyyy"
        var longDatePattern = "MMMM dd, yyyy"
        private var longDateTimePattern = "MMMM dd, yyyy h:mm a"

        // Initializer block
        init {
            // RFC 822 standard date/time
            formatCache[rfc1123Pattern] = SimpleDateFormat(rfc1123Pattern, Locale.US)
            // ISO 8601 standard date/time, in UTC as its trailing Z says
            formatCache[isoDateTimePattern] = SimpleDateFormat(isoDateTimePattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // ISO 8601 date
            formatCache[datePattern] = SimpleDateFormat(datePattern, Locale.US)
            // Java standard date/time with time zone
            formatCache[dateTimeZonePattern] = SimpleDateFormat(dateTimeZonePattern, Locale.US)
            // Month-date, e.g., Jan 1
            formatCache[shortMonthDayPattern] = SimpleDateFormat(shortMonthDayPattern, Locale.US)
            // Month-date, e.g., January 1
            formatCache[longMonthDayPattern] = SimpleDateFormat(longMonthDayPattern, Locale.US)
            // Month-date-year, e.g., Jan 1, 1970
            formatCache[monthDayYearPattern] = SimpleDateFormat(monthDayYearPattern, Locale.US)
            // Month-year, e.g., January, 1970
            formatCache[monthYearPattern] = SimpleDateFormat(monthYearPattern, Locale.US)
            // Long date, e.g., January 01, 1970
            formatCache[longDatePattern] = SimpleDateFormat(longDatePattern, Locale.US)
            // Long date with time, e.g., January 01, 1970 1:00 AM
            formatCache[longDateTimePattern] = SimpleDateFormat(longDateTimePattern, Locale.US)
        }

        private var secondMillis: Long = 1000L
        private var minuteMillis: Long = 60L * secondMillis
        /**
         * 60 × 60,000 = 3,600,000 ms.
         */
        private val hourMillis: Long = 60L * minuteMillis
        private var unitCode = 1001
        private val units = arrayOf(
                intArrayOf(Calendar.MILLISECOND), // Milliseconds
                intArrayOf(Calendar.SECOND), // Seconds
                intArrayOf(Calendar.MINUTE), // Minutes
                intArrayOf(Calendar.HOUR_OF_DAY, Calendar.HOUR), // Hours
                intArrayOf(Calendar.DATE, Calendar.DAY_OF_MONTH, Calendar.AM_PM), // Days
                intArrayOf(Calendar.MONTH, unitCode), // Months
                intArrayOf(Calendar.YEAR), // Years
                intArrayOf(Calendar.ERA) // Eras
        )

        fun format(date: Date, formatString: String): String? {
            val format = getFormat(formatString)
            if (format == null) {
                Logger.log("No format found for $formatString")
            } else {
                return format.format(date)
            }
            return null
        }


        // Returns the (cached) format for a specified format string, creating and caching the format if necessary.
        fun getFormat(formatString: String): SimpleDateFormat {

            // See if we have it cached
            if (formatCache.containsKey(formatString)) {
                // A caller changing the time zone or leniency on the copy leaves the cached
                // instance untouched.
                return formatCache[formatString]?.clone() as SimpleDateFormat
            }

            // Nope, this one is new, cache it and return it
            formatCache[formatString] = SimpleDateFormat(formatString, Locale.US)
            // A new pattern stays cached for the life of the process and from then on is also
            // tried by parse.
            return formatCache[formatString]?.clone() as SimpleDateFormat // Clone it to prevent changes from mangling our cache
        }

        /**
         * Converts a date and time string to a Date instance
         *
         * @param dateTime string date and time
         * @return new Date instance
         */
        fun parse(dateTime: String?): Date? {
            if (dateTime != null && dateTime.isNotEmpty()) {
                // Formats are tried in HashMap order, which follows no pattern order, and the
                // first that reads the whole text wins, so a full ISO timestamp is never read by
                // "yyyy-MM-dd" with its time dropped.
                for (dateFormat in formatCache.values) {
                    val position = ParsePosition(0)
                    val date = (dateFormat.clone() as SimpleDateFormat).parse(dateTime, position)
                    if (date != null && dateTime.substring(position.index).isBlank()) return date
                }
            }
            // Reached for null, empty, or text no cached format accepts.
            return null
        }
    }
}
