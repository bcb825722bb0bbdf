/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves.
 */
package com.honeywell.aidc;

/**
 * A decode that found no barcode. The stand-in device never reports one.
 */
public class BarcodeFailureEvent {
}
