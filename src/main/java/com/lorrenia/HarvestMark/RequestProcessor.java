/*
 * Looks a trace code up at the trace service: posts the SOAP request of R.string.soapmessage
 * holding the code, parses the answer into a fresh Globals.productData and Globals.MORP_URL, and
 * returns "OK", or "NG" when the service can't be reached or fails.
 */
package com.lorrenia.HarvestMark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves as its own SAX handler, so the data and morpUrl fields hold the lookup in progress and
 * the parse callbacks below write into the object whose getMORPandRelatedData call is running.
 */
public class RequestProcessor extends DefaultHandler
{
	/** The trace service's address: the setting harvestmark.trace.url, else the real service's. */
	static String serviceUrl = System.getProperty("harvestmark.trace.url", "http://trace.example/TraceService.asmx");

	/**
	 * Filled by endElement while parsing; copied to Globals.productData only after the whole
	 * answer has parsed.
	 */
	private ProductData data = null;
	private String morpUrl = null;

	/**
	 * Returns "OK" after a 200 answer parses, even when the code is unknown: then producerId stays
	 * null, which Enter reads as an unknown code. A non-200 answer or any exception returns "NG"
	 * and leaves Globals as they were.
	 */
	public String getMORPandRelatedData(String code, Context context)
	{
		// Reset on each call, so an answer without MORPUrl or ProducerId leaves them null rather
		// than keeping the previous lookup's values.
		data = new ProductData();
		morpUrl = null;
		try
		{
			// The code is HTML-escaped before it goes into the SOAP template, so characters such
			// as < or & in a typed code can't break the XML.
			byte[] request = context.getString(R.string.soapmessage, TextUtils.htmlEncode(code)).getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
			// Ten seconds to connect and twenty to read; running out throws and ends in the catch,
			// which returns "NG".
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "http://trace.example/GetMORPandRelatedData");
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e(Globals.TAG, "TRACE SERVICE ANSWERED " + connection.getResponseCode());
				return "NG";
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// endElement switches on localName, which the parser fills in when it is namespace
			// aware.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(connection.getInputStream(), this);
		}
		catch (Exception e)
		{
			Log.e(Globals.TAG, "TRACE LOOKUP FAILED: " + e);
			return "NG";
		}
		// Reached only when the parse finished without an exception.
		Globals.productData = data;
		Globals.MORP_URL = morpUrl;
		return "OK";
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Each element start clears the text, so a parent's text that comes before a child element
		// is lost.
		data.currentElement = true;
		data.currentValue = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text of one element can arrive in several calls, hence the appending.
		if (data.currentElement) data.currentValue += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		data.currentElement = false;
		String value = data.currentValue.trim();
		switch (localName)
		{
			case "ProductId": data.productId = value; break;
			case "ProductCode": data.productCode = value; break;
			case "ProductInfo": data.productInfo = value; break;
			case "ProducerInfo": data.producerInfo = value; break;
			case "ProducerId": data.producerId = value; break;
			case "MORPUrl": morpUrl = value; break;
			case "Name": data.currentName = value; break;
			case "Value":
				// Attributes take index 1 up, as Product reads them.
				if (data.attributeCount < Globals.MAX_ATTRIBUTES - 1)
				{
					// With the limit of MAX_ATTRIBUTES - 1, at most 19 attributes are kept, at
					// indices 1 to 19; a later Value is dropped. Four Name/Value pairs end with
					// attributeCount 4.
					data.attributeCount++;
					data.attributeName[data.attributeCount] = data.currentName;
					data.attributeValue[data.attributeCount] = value;
				}
				break;
		}
	}
}
