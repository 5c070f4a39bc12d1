/*
 * A function that takes nothing, does nothing and returns Unit.
 */
package com.galtavio.packtrack.ui.screens

private fun NoOpAction() {}
