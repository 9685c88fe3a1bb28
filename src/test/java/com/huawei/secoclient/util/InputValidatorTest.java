/*
 * Checks InputValidator's static checks: which characters a name may use, the shape of a dotted
 * IPv4 address, the shape of a host name, and an inclusive range test.
 */
package com.huawei.secoclient.util;

import static com.huawei.secoclient.util.InputValidator.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

    @Test
    public void nameTakesLettersDigitsChineseUnderscoreAndHyphenOnly() {
        assertTrue(isValidName("Office_vpn-2办公"));
        // An empty name fails, so at least one character is required; spaces and "@" are outside
        // the allowed set.
        assertFalse(isValidName(""));
        assertFalse(isValidName("my vpn"));
        assertFalse(isValidName("vpn@home"));
    }

    @Test
    public void ipNeedsFourDottedPartsEachUpTo255() {
        assertTrue(isValidIp("0.0.0.0"));
        assertTrue(isValidIp("255.255.255.255"));
        // Each of the four parts is limited to 255, checked at both the first and the last
        // position.
        assertFalse(isValidIp("256.1.1.1"));
        assertFalse(isValidIp("1.1.1.256"));
        assertFalse(isValidIp("1.2.3"));
        assertFalse(isValidIp("x1.2.3.4"));
        // A trailing space fails, so the whole string must match, not just a prefix.
        assertFalse(isValidIp("1.2.3.4 "));
    }

    @Test
    public void domainIsAHostNameWhoseLastLabelStartsWithALetter() {
        assertTrue(isValidDomain("vpn.example.com"));
        assertTrue(isValidDomain("localhost"));
        // A last label of digits only, "400", is rejected, so this does not pass as a domain
        // either.
        assertFalse(isValidDomain("1.2.3.400"));
        assertFalse(isValidDomain("vpn example.com"));
        assertFalse(isValidDomain("-vpn.example.com"));
        // A label may not start with a hyphen, and an empty label between two dots fails.
        assertFalse(isValidDomain("vpn..com"));
    }

    @Test
    public void rangeIncludesBothBounds() {
        // The arguments are (minimum, maximum, value), and both bounds count as inside.
        assertTrue(isInRange(0, 65535, 0));
        assertTrue(isInRange(0, 65535, 65535));
        assertFalse(isInRange(0, 65535, -1));
        assertFalse(isInRange(0, 65535, 65536));
    }
}
