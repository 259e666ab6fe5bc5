/*
 * Maps service error texts to constants. getMessage gives a constant's explicit text or, lacking
 * one, its name with each underscore turned into ": ", so OperatorModuleException_QuotaExceeded
 * yields "OperatorModuleException: QuotaExceeded". fromText returns the constant whose message
 * equals the text ignoring case, and throws IllegalArgumentException for null or unmatched text.
 */
package com.lormeno.twintv.data2.handlers;

public enum ErrorCode
{
    PlatformSecurityException_AuthenticationFailed,
    OperatorModuleException_DeviceNotRegistered,
    OperatorModuleException_ItemDoesntExist,
    OperatorModuleException_QuotaExceeded,
    SecurityServiceException_InvalidSession("SecurityServiceException: The session with id"),
    undefined;

    private final String text;

    private ErrorCode() {
        this.text = null;
    }

    private ErrorCode(final String text) {
        this.text = text;
    }

    public final String getMessage() {
        String text;
        if (this.text != null) {
            text = this.text;
        }
        else {
            text = this.name().replace("_", ": ");
        }
        return text;
    }

    public static ErrorCode fromText(final String text) {
        if (text != null) {
            final ErrorCode[] values = ErrorCode.values();
            for (int length = values.length, i = 0; i < length; ++i) {
                final ErrorCode error = values[i];
                // Only a whole-string match counts, so a longer text that merely begins with a
                // message does not match.
                if (text.equalsIgnoreCase(error.getMessage())) {
                    return error;
                }
            }
        }
        throw new IllegalArgumentException("No constant with text " + text + " found");
    }
}
