/*
 * Checks detectCarrier against sample tracking numbers for each carrier, covering the lengths and
 * prefixes that decide between carriers and inputs that must come out Unknown.
 */
package com.galtavio.packtrack.util

import org.junit.Assert.assertEquals
import org.junit.Test

class CarrierDetectorTest {
    /**
     * Each number is also the assertion message, so a failure names the input that was
     * misdetected.
     */
    private fun assertCarrier(expected: Carrier, vararg numbers: String) =
        numbers.forEach { assertEquals(it, expected, detectCarrier(it)) }

    @Test fun upsIgnoresCaseSpacesAndDashes() =
        assertCarrier(Carrier.UPS, "1Z999AA10123456784", " 1z 999-aa1 0123456784 ")

    @Test fun uspsLettersDigitsUs() = assertCarrier(Carrier.USPS, "EC123456789US")

    @Test fun dhlJdPrefixAndTenOrElevenDigits() =
        assertCarrier(Carrier.DHL, "JD014600006539231822", "1234567890", "12345678901")

    @Test fun fedExTwelveFourteenFifteenDigits() =
        assertCarrier(Carrier.FedEx, "123456789012", "12345678901234", "123456789012345")

    @Test fun twentyToTwentyTwoDigitsByPrefixThenLength() {
        // Numbers of 20 to 22 digits that start with 94, 92, 420 or 95 are USPS; without such a
        // prefix, 20 or 22 digits mean FedEx and 21 digits mean USPS.
        assertCarrier(Carrier.USPS, "9400111899223197428490", "92001234567890123456", "420123456789012345678", "950012345678901234567")
        assertCarrier(Carrier.FedEx, "12345678901234567890", "1234567890123456789012")
        assertCarrier(Carrier.USPS, "123456789012345678901")
    }

    /**
     * The last number is a valid UPS number with one character cut off, so it is 17 characters
     * long and no longer counts as UPS.
     */
    @Test fun anythingElseIsUnknown() = assertCarrier(Carrier.Unknown, "", "1234567890123", "1Z999AA1012345678")
}
