/*
 * Checks ErrorCode.fromText: every code's message, upper-cased, maps back to that same constant,
 * so the lookup ignores case. Text that matches no message throws IllegalArgumentException.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ErrorCodeTest {

    @Test
    public void theMessageOfEachCodeLeadsBackToItWhateverItsCase() {
        for (ErrorCode code : ErrorCode.values()) {
            assertSame(code, ErrorCode.fromText(code.getMessage().toUpperCase()));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownTextThrows() {
        ErrorCode.fromText("EASP");
    }
}
