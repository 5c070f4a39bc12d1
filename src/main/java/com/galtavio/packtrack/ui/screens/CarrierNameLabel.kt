/*
 * Shows the carrier's enum constant name as it is, with no prefix or truncation.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galtavio.packtrack.util.Carrier

@Composable
private fun CarrierNameLabel(carrier: Carrier) {
    Text(carrier.name)
}
