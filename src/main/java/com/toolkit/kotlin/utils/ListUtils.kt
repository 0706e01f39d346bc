package com.toolkit.kotlin.utils

object ListUtils {
    /** True for null or an empty collection. */
    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = list == null || list.isEmpty()
}
