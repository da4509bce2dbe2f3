package com.welvavik.products.inigma_sdk.SDK.Core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Puts fields in place of a key's decrypted table, and records which fields are asked for. */
public final class FieldTable
{
	public static List<String> install(LicenseKeyStore store, Map<String, String> fields)
	{
		List<String> asked = new ArrayList<>();
		store.key = "fields".getBytes();
		store.cipher = new KeyValueTable(null)
		{
			@Override byte[] lookup(byte[] name)
			{
				asked.add(new String(name));
				String value = fields.get(new String(name));
				return value == null ? null : value.getBytes();
			}
		};
		return asked;
	}
}
