package com.galtavio.packtrack.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HistoryItemsKey(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Lambda<Any?>(1), Function1<@JvmSuppressWildcards Int, @JvmSuppressWildcards Any?> {
  /**
   * Index must be within items, or get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
