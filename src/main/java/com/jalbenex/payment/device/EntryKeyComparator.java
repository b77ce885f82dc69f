package com.jalbenex.payment.device;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their String key, so the signature sees the values in key order.
 */
final class EntryKeyComparator implements Comparator {

	public final int compare(Object first, Object second) {
		return ((String) ((Map.Entry) first).getKey()).compareTo((String) ((Map.Entry) second).getKey());
	}
}
