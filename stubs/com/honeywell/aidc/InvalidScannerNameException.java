/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves.
 */
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {

    public InvalidScannerNameException(final String message) {
        super(message);
    }
}
