package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HistoryItemsContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Lambda<Any?>(1), Function1<@JvmSuppressWildcards Int, @JvmSuppressWildcards Any?> {
  /**
   * Index must be within items, or get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
