/*
 * Computes lowercase hex SHA-1 digests of byte arrays or whole files using MessageDigest. fileSha1
 * reads the file into memory with readFileBytes and passes the bytes to sha1, which runs digest
 * and formats the result with toHex.
 */
package com.kk.kkyuwen.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
	public final static String fileSha1(String filePath)
	{
		byte[] dataArray = readFileBytes(filePath);
		// A missing or unreadable file gives an empty string instead of an exception.
		if (dataArray == null)
			return "";
		return sha1(dataArray);
	}

	public final static String sha1(byte[] data) {
		try {
			return toHex(digest(data, "SHA1"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// A missing algorithm becomes an unchecked exception, so callers need no throws
			// clause.
			throw new RuntimeException("get sha1 err for byte array");
		}
	}

	public final static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest digester = MessageDigest.getInstance(algorithm);
		digester.reset();
		digester.update(data);
		return digester.digest();
	}

	private final static String toHex(byte[] d) {
		StringBuffer hdigest = new StringBuffer(2 * d.length);

		for (int i = 0; i < d.length; i++) {
			// Masking keeps negative bytes positive, so byte -1 becomes 255 and prints as "ff". A
			// single digit such as "a" for 10 is padded to "0a", so each byte yields two
			// characters.
			int c = d[i] & 0xFF;
			String hd = Integer.toHexString(c);
			if (hd.length() == 1)
				hd = "0".concat(hd);
			hdigest.append(hd);
		}

		return hdigest.toString().toLowerCase();
	}

	public static byte[] readFileBytes(String filePath)
	{
		byte[] ret = null;
		try {
			File file = new File(filePath);
			FileInputStream in = new FileInputStream(file);
			final int DATA_SIZE = 1000;
			ByteArrayOutputStream out = new ByteArrayOutputStream(DATA_SIZE);

			byte[] data = new byte[DATA_SIZE];
			int count = -1;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			in.close();
			out.close();
			ret = out.toByteArray();

		} catch (IOException e1) {
			// Any IOException, including a missing file, leaves ret null.
			e1.printStackTrace();
		}

		return ret;
	}
}
