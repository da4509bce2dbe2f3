/*
 * When run, passes its stored code to finishWithCode on the listener that ScanEngine.getListener
 * returns for the stored engine, and ignores any throwable.
 */
package com.welvavik.products.inigma_sdk.SDK;

class MessageThread extends Thread {
	final ScanEngine scanEngine;
	private final int code;

	// CONSTRUCTION

	MessageThread(
		ScanEngine scanEngine,
		int code)
	{
		this.scanEngine = scanEngine; 
		this.code = code;
	}

	@Override
	public void run() {
		try {
			ScanEngine.getListener(this.scanEngine).finishWithCode(this.code);
		}
		catch (Throwable z) {
		}
	}
}
