/*
 * Holds one product's fields and parallel attribute name/value arrays of size MAX_ATTRIBUTES.
 * Product reads attribute slots 1 through attributeCount.
 */
package com.lorrenia.HarvestMark;

public class ProductData {
	                   
	String productId;
	
	String productCode;
	
	int attributeCount;

	String productInfo;
	String producerInfo;
	String producerId;
	
	Boolean currentElement = false;
	
	String currentValue = null;
	String currentName = null;
	String[] attributeName = new String[Globals.MAX_ATTRIBUTES];
	String[] attributeValue = new String[Globals.MAX_ATTRIBUTES];
		
}
