/*
 * Lists the orders a record list can be sorted in: newest, oldest, carrier.
 */
package com.galtavio.packtrack.ui.screens

enum class SortOrder {
    Newest, Oldest, Carrier
}
