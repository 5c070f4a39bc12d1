/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1

object HistoryItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
