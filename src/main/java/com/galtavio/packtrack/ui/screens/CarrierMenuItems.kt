/*
 * Supplies the entries of the carrier filter dropdown. Each item writes its carrier into the
 * shared filter state and then clears the menu-open flag to close the menu, so any label reading
 * the same state updates after a pick.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.Carrier

@Composable
fun CarrierMenuItems(
    carrierFilter: MutableState<Carrier?>,
    carrierMenu: MutableState<Boolean>
) {
    // Choosing All stores null rather than a carrier, which the filter label renders as Carrier:
    // All.
    DropdownMenuItem(
        text = { Text("All") },
        onClick = {
            carrierFilter.value = null
            carrierMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("USPS") },
        onClick = {
            carrierFilter.value = Carrier.USPS
            carrierMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("UPS") },
        onClick = {
            carrierFilter.value = Carrier.UPS
            carrierMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("FedEx") },
        onClick = {
            carrierFilter.value = Carrier.FedEx
            carrierMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("DHL") },
        onClick = {
            carrierFilter.value = Carrier.DHL
            carrierMenu.value = false
        }
    )
    // Unknown is stored as its own enum value, distinct from the null used for All.
    DropdownMenuItem(
        text = { Text("Unknown") },
        onClick = {
            carrierFilter.value = Carrier.Unknown
            carrierMenu.value = false
        }
    )
}
