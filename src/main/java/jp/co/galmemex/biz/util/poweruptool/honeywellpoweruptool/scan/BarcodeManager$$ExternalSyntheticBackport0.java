/*
 * Declares an empty final class with no members in the scan package.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

public final class BarcodeManager$$ExternalSyntheticBackport0 {}
