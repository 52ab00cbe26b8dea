/*
 * Converts text to and from AES ciphertext carried as uppercase hex. The public encrypt and
 * decrypt overloads either use the fixed Key1 or turn a seed string into a 128-bit key through
 * getRawKey. Both routes then pass raw key bytes to a private encrypt/decrypt pair built on the
 * provider's default "AES" transformation, with toHex and toByte converting at the edges. encrypt2
 * and desEncrypt take key bytes directly, use AES/ECB/PKCS5Padding, and return null after printing
 * the stack trace on any failure. getT runs sample calls through these paths.
 */
package com.tools.encryption;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

	/**
	 * Key for the one-argument encrypt and decrypt; its 16 bytes make an AES-128 key.
	 */
	private static byte[] Key1 = { 0x6C, 0x51, 0x0D, 0x5C, 0x21, 0x30, 0x58,
			0x5D, 0x72, 0x2E, 0x1A, 0x62, 0x4A, 0x62, 0x2F, 0x06 };

	private static final String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift drops sign-extended bits, so the byte -1 (0xFF) picks index 15
		// twice and prints "FF" instead of failing on a negative index.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public static String decrypt(final String encrypted) throws Exception {
		byte[] data = toByte(encrypted);

		// hex dump of the input bytes; the text is not used further
		StringBuilder sb = new StringBuilder(data.length * 6);
		sb.append('[');
		// An empty input throws ArrayIndexOutOfBoundsException here, before any decryption. The
		// "0" prefix pads one-digit values, so 0x0A gives "0A" while 0xAB gives "0AB".
		String hex = ("0" + Integer.toHexString((data[0]) & 0xFF)).toUpperCase();
		String digits = hex;
		sb.append(digits);
		for (int i = 1; i < data.length; i++) {
			sb.append(", ");
			hex = ("0" + Integer.toHexString((data[i]) & 0xFF)).toUpperCase();
			digits = hex;
			sb.append(digits);
		}
		sb.append(']');
		byte[] result = decrypt(Key1, data);
		// Decodes with the platform default charset, matching the getBytes() call in
		// encrypt(String).
		return new String(result);
	}

	public static String decrypt(final String seed, final String encrypted)
			throws Exception {
		// The key is rebuilt from the seed, so the same seed string must have been given to
		// encrypt(seed, ...).
		byte[] keys = getRawKey(seed.getBytes());
		byte[] data = toByte(encrypted);
		byte[] result = decrypt(keys, data);
		return new String(result);
	}

	// 解密：aes
	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws Exception {
		// raw must be 16, 24 or 32 bytes or init throws; the bare "AES" string leaves mode and
		// padding to the provider, and encrypt uses the same string so both sides agree.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Decrypts hex input with netKey and decodes it as UTF-8; bad hex or a wrong key is caught
	 * here, so callers get null rather than an exception.
	 */
	public static String desEncrypt(String desStr, byte[] netKey) throws Exception {
		String decryptString = null;
		try {
			byte[] byteMi = SimpleCrypto.toByte(desStr);
			Cipher cipher;
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec keys = new SecretKeySpec(netKey, "AES");
			cipher.init(Cipher.DECRYPT_MODE, keys);
			byte[] res = cipher.doFinal(byteMi);
			decryptString = new String(res, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptString;
	}

	public static String encrypt(String strKey) throws Exception {
		return toHex(encrypt(Key1, strKey.getBytes()));
	}

	public static String encrypt(String seed, String cleartext)
			throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	// 加密：aes
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * Key bytes come from rawKey.getBytes(), so the string must encode to 16, 24 or 32 bytes;
	 * desEncrypt reads the hex result back with the same key bytes.
	 */
	public static String encrypt2(String password, String rawKey)
			throws Exception {
		String en = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec keys = new SecretKeySpec(rawKey.getBytes(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keys);
			byte[] byteMi = cipher.doFinal(password.getBytes());
			en = SimpleCrypto.toHex(byteMi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return en;
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	// 生成key：aes；seed：key，如：abcd
	private static byte[] getRawKey(byte[] keys) throws Exception {
		// hex dump of the seed bytes; the text is not used further
		StringBuilder sb = new StringBuilder(keys.length * 6);
		sb.append('[');
		String hex = ("0" + Integer.toHexString((keys[0]) & 0xFF)).toUpperCase();
		String digits = hex;
		sb.append(digits);
		for (int i = 1; i < keys.length; i++) {
			sb.append(", ");
			hex = ("0" + Integer.toHexString((keys[i]) & 0xFF)).toUpperCase();
			digits = hex;
			sb.append(digits);
		}
		sb.append(']');

		// Seeding SHA1PRNG before it yields output makes the 128-bit key depend on the seed bytes,
		// which lets decrypt(seed, ...) rebuild the key encrypt(seed, ...) used.
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(keys);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();

		// hex dump of the generated key bytes; the text is not used further
		sb = new StringBuilder(raw.length * 6);
		sb.append('[');
		hex = ("0" + Integer.toHexString((raw[0]) & 0xFF)).toUpperCase();
		digits = hex;
		sb.append(digits);
		for (int i = 1; i < raw.length; i++) {
			sb.append(", ");
			hex = ("0" + Integer.toHexString((raw[i]) & 0xFF)).toUpperCase();
			digits = hex;
			sb.append(digits);
		}
		sb.append(']');

		return raw;
	}

	public static void getT() {
		byte[] keySeed = new byte[] { 0x53, 0x45, 0x45, 0x44 };
		byte[] keySeed2 = new byte[] { 0x6C, 0x51, 0x0D, 0x5C, 0x21, 0x30,
				0x58, 0x5D, 0x72, 0x2E, 0x1A, 0x62, 0x4A, 0x62, 0x2F, 0x06 };
		byte[] keySeed3 = new byte[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35,
				0x36, 0x37, 0x38, 0x39 };
		byte[] keySeed4 = new byte[] { 0x61 };
		try {
			String str = encrypt(new String(keySeed), "88888888");
			decrypt(new String(keySeed), str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String str = encrypt(new String(keySeed), "888888881111111");
			decrypt(new String(keySeed), str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			encrypt(keySeed2, "888888881111111".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			desEncrypt(encrypt2("bb32251dbeb2", new String(keySeed2)), keySeed2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			desEncrypt("d414bf4097d165444edf58bdec272386", keySeed2);
			decrypt("d414bf4097d165444edf58bdec272386");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads two characters per byte and ignores an odd trailing one, so "ABC" gives one byte 0xAB;
	 * "FF" parses to 255, which byteValue turns into -1.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
}
