/*
 * Checked wrapper for storage failures, carrying the cause.
 */
package com.torlarel.storage;

public class StorageException extends Exception {

	public StorageException(Throwable cause) {
		super(cause);
	}
}
