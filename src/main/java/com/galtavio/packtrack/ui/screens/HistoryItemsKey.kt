/*
 * Turns a per-item key function into an index-based lookup over items; bad indexes throw.
 */
package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1

class HistoryItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
