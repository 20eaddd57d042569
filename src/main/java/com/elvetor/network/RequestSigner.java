/*
 * Computes an HMAC-SHA1 request signature over the method, a normalized path, an MD5 hex of a
 * fixed salt and the current GMT time. generateSignature must run before getSignature and
 * getDateTime, which return null until then and the last call's values afterwards. The date has to
 * accompany the signature because it is part of the signed text.
 */
package com.elvetor.network;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

	private String signature;
	private String dateTime;

	public enum RequestType {
		GET, POST, PUT
	}

	public void generateSignature(RequestType requestType, String uri) {

		StringBuilder signatureStringBuilder = new StringBuilder();

		String methodName = requestType.toString();
		signatureStringBuilder.append(methodName);

		if (!uri.startsWith("api/")) {
			uri = "api/".concat(uri);
		}
		String[] arrayPath = uri.split("&");
		String pathAndQuery = null;
		if (arrayPath.length > 0) {
			pathAndQuery = arrayPath[0];
		} else {
			pathAndQuery = uri;
		}

		// keep only the path, dropping the query string
		if (pathAndQuery.contains("?")) {

			// E.g. "events?page=2&x=1" becomes "api/events?page=2", then "api/events.page=2", then
			// "api/events".
			uri = pathAndQuery.replace("?", ".").split("\\.")[0];
		} else {
			uri = pathAndQuery;
		}
		if (!uri.endsWith("\\/")) {
			uri = uri.concat("/");
		}
		// Collapses doubled slashes, e.g. "api/events//" becomes "api/events/".
		uri = uri.replaceAll("//", Matcher.quoteReplacement("/"));
		signatureStringBuilder.append(uri);

		String md5;
		try {
			md5 = md5("YOUR_APP_SALT");
		} catch (Exception e) {
			// If hashing fails the salt hash is left empty, and the signature is still produced
			// without it.
			md5 = "";
			e.printStackTrace();
		}

		signatureStringBuilder.append(md5);

		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
		// The date is formatted in GMT with English names, so it does not depend on the device
		// locale or time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String strGMTDate = sdf.format(new Date());
		dateTime = strGMTDate;
		signatureStringBuilder.append(strGMTDate);

		String signatureString = signatureStringBuilder.toString();

		signature = getAuthSignature(signatureString);
	}

	private String getAuthSignature(String signatureString) {
		// Stays null if the MAC cannot be built, and getSignature then returns null.
		String generatedString = null;

		try {
			Key signingKey = new SecretKeySpec(
					"YOUR_HMAC_SECRET".getBytes(),
					"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(signatureString.getBytes());

			generatedString = Base64.encodeToString(rawHmac, Base64.NO_WRAP);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return generatedString;
	}

	private String md5(String s) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] array = digest.digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (byte b : array) {
			// Masking gives 0 to 255, so each byte prints as exactly two lowercase hex digits, 32
			// in all.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String getSignature() {
		return signature;
	}

	public String getDateTime() {
		return dateTime;
	}
}
