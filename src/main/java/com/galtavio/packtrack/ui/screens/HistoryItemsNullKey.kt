package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, whatever its value.
 */
object HistoryItemsNullKey : Lambda<Nothing?>(1), Function1<Any?, @JvmSuppressWildcards Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
