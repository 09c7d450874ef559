/*
 * Reports true only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount
 * and every other state give false.
 */
package com.j.y.daddy.customizer;

import android.os.Environment;

/**
 * State of the external storage (SD card).
 */
public class StorageStatus {
	public boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
