/*
 * Unchecked exception with no extra data of its own.
 */
package com.vivo.upgrade.library.common;

public class UpgradeException extends RuntimeException {
}
