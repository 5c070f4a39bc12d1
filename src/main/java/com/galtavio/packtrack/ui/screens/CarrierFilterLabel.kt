/*
 * Renders a one-line label for the current carrier filter. It reads the shared filter state, so
 * the text recomposes whenever a menu selection changes it.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import com.galtavio.packtrack.util.Carrier

@Composable
fun CarrierFilterLabel(carrierFilter: MutableState<Carrier?>) {
    Text(
        when (carrierFilter.value) {
            // A null filter means no carrier restriction and is shown as All.
            null -> "Carrier: All"
            Carrier.USPS -> "Carrier: USPS"
            Carrier.UPS -> "Carrier: UPS"
            Carrier.FedEx -> "Carrier: FedEx"
            Carrier.DHL -> "Carrier: DHL"
            Carrier.Unknown -> "Carrier: Unknown"
        },
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
