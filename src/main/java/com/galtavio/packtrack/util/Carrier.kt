/*
 * Lists the carriers that detectCarrier can report, including Unknown.
 */
package com.galtavio.packtrack.util

enum class Carrier {
    USPS,
    UPS,
    FedEx,
    DHL,
    Unknown
}
