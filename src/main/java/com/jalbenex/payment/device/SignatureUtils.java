/*
 * Builds and checks request signatures: the values of a parameter map are joined in sorted-entry
 * order, the secret key is appended, and the lowercase hex MD5 of that string is the signature.
 * buildSignedQuery pairs that signature with a URL-encoded query built from a second map, and
 * verifySignature recomputes it over a response's map for comparison.
 */
package com.jalbenex.payment.device;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * To generate signature parameter
 */
public final class SignatureUtils {
	
	private static List sortedEntries(Map maps){
		List entries = new ArrayList(maps.entrySet());
		Collections.sort(entries, new EntryKeyComparator()); //使用Map.Entry对Map排序
		return entries;
	}

	/**
	 * sorted non-null values + secretkey
	 */
	private static String buildSignBase(Map maps, String secretKey){
		List entries = sortedEntries(maps);
		StringBuffer signBase = new StringBuffer();
		
		for(int i=0; i<entries.size(); i++){
			// Values must be Strings or this cast throws ClassCastException; null and the literal
			// text "null" are both skipped. For {b=2, a=1, c=null}, key k and ascending key order,
			// the base is "12k".
			String value = (String)((Map.Entry)entries.get(i)).getValue();
			if (value != null && !value.equals("null")) {
				signBase.append(value);
			}
		}
		signBase.append(secretKey);
		return signBase.toString();
	}

	/**
	 * md5 algorithm
	 */
	public static String md5Hex(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] digest = md.digest();

			StringBuffer hexString = new StringBuffer("");
			// Each byte is shifted into 0..255 and padded to two digits, so -1 gives "ff" and 10
			// gives "0a", making 32 characters for a 16-byte digest.
			for (int i = 0; i < digest.length; i++) {
				int b = digest[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(b));
			}
			return hexString.toString();
		} catch (Exception caught) {
			return "MD5加密失败";
		}
	}

	/**
	 * Encode URL
	 */
	public static String buildSignedQuery(Map baseMaps, Map requestMaps, String secretKey){
		// Only baseMaps feeds the signature, while requestMaps supplies the query pairs, so a
		// field is covered by the signature only if it is in baseMaps.
		String signBase =  buildSignBase(baseMaps, secretKey);//not UTF-8 encode
        StringBuffer postStringBuff = new StringBuffer();
        try {
		    for (Iterator it = requestMaps.entrySet().iterator(); it.hasNext();) {
		      Map.Entry entry = (Map.Entry) it.next();
		              String key = (String) entry.getKey();
		              String value = (String) entry.getValue();
		              // A null value is left out, as the signature leaves it out.
		              if (value == null) {
		                  continue;
		              }
		              postStringBuff.append(key+"="+URLEncoder.encode(value, "utf-8")+ "&");
		    }

		    // Every pair ends with "&", so appending the signature last leaves no trailing
		    // separator.
		    postStringBuff.append("signature="+ md5Hex(signBase));
        } catch (Exception e) {
            return "The signature is error";
        }
		return postStringBuff.toString();
	}

	/**
	 * Verify signature
	 */
	public static boolean verifySignature(Map maps, String secretKey, String sign){
		String expected = md5Hex(buildSignBase(maps, secretKey));
		Logger.debug("=== verify Signature ==", expected+"=="+sign);
		// A null sign compares unequal, so the method returns false.
		if ( expected.equals(sign)){
			return true;
		}
		return false;
	}
	
}
