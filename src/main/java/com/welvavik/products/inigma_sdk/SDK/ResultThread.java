/*
 * Hands a decode's type and bytes to the engine's listener on its own thread, so the caller
 * doesn't wait on finishWithResult.
 */
package com.welvavik.products.inigma_sdk.SDK;

class ResultThread extends Thread {
	final ScanEngine scanEngine;
	private final int type;
	private final byte[] data;

	// CONSTRUCTION

	ResultThread(
		ScanEngine scanEngine,
		int type,
		byte[] data)
	{
		this.scanEngine = scanEngine;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			// A throwable from the listener ends this thread without reaching its caller.
			ScanEngine.getListener(this.scanEngine).finishWithResult(this.type, this.data);
		}
		catch (Throwable z) {
		}
	}
}
