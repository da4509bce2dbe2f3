/*
 * Exposes the SDK's sdk_interface unchanged under this package's class name.
 */
package com.lorrenia.HarvestMark;

import com.welvavik.products.inigma_sdk.SDK.sdk_interface;

public class i_nigma_sdk extends sdk_interface {
	
}
