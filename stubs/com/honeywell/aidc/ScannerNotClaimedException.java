/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves.
 */
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {

    public ScannerNotClaimedException(final String message) {
        super(message);
    }
}
