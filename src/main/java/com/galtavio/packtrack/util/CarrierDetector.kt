/*
 * Guesses a parcel carrier from a tracking number by trying format rules in a fixed order, so
 * earlier rules win where patterns overlap.
 */
package com.galtavio.packtrack.util

fun detectCarrier(raw: String): Carrier {
    // Strips whitespace and hyphens and uppercases, so "1z 999-aa1" matches the same way as
    // "1Z999AA1".
    val s = raw.trim().replace(Regex("\\s|-"), "").uppercase()
    // UPS: 1Z + 16 alphanum
    if (Regex("^1Z[0-9A-Z]{16}$").matches(s)) return Carrier.UPS
    // USPS: 2 letters + 9 digits + 'US'
    if (Regex("^[A-Z]{2}\\d{9}US$").matches(s)) return Carrier.USPS
    if (Regex("^JD\\d{14,22}$").matches(s)) return Carrier.DHL
    // Runs before the FedEx rule, so 20- or 22-digit numbers with these prefixes go to USPS. Other
    // 20- or 22-digit numbers go to FedEx, and only 21-digit ones reach the USPS fallback below.
    if (Regex("^\\d{20,22}$").matches(s) && (s.startsWith("94") || s.startsWith("93") || s.startsWith("92") || s.startsWith("95") || s.startsWith("420"))) return Carrier.USPS
    // FedEx: 12/14/15/20/22 digits
    if (Regex("^\\d{12}$").matches(s) || Regex("^\\d{14}$").matches(s)
        || Regex("^\\d{15}$").matches(s) || Regex("^\\d{20}$").matches(s)
        || Regex("^\\d{22}$").matches(s)) return Carrier.FedEx
    if (Regex("^\\d{10,11}$").matches(s)) return Carrier.DHL
    if (Regex("^\\d{20,22}$").matches(s)) return Carrier.USPS
    return Carrier.Unknown
}
