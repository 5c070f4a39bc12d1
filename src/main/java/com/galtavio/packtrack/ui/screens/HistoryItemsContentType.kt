/*
 * Adapts a per-item content-type function to an index-based lookup by applying it to items[index].
 */
package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1

class HistoryItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
