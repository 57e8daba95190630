/*
 * Seals a password with AES-GCM under a key derived by PBKDF2 from the user name and a fresh
 * random salt. encrypt packs salt, IV and sealed bytes into one Base64 string; decrypt splits them
 * in the same fixed order and derives the same key again. Both ends go through key, so changing
 * any length or iteration constant makes older strings unreadable. Because the sealed bytes carry
 * an authentication tag, a wrong user name or a changed string fails instead of returning wrong
 * text.
 */
package com.ixletra.to.pdf.trial.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password kept in the accounts row with a key derived from the user name.
 * AES-GCM; the key comes from the user name through PBKDF2 with a random salt. The text is the
 * Base64 form of salt, IV and cipher text, so the same password gives a new text each time.
 */
public class Encryption {

	private static final int SALT_LENGTH = 16;

	/**
	 * Twelve bytes is the IV length GCM handles directly; a fresh one per call keeps the key and
	 * IV pair from repeating.
	 */
	private static final int IV_LENGTH = 12;

	/**
	 * Both ends must use the same count, or the derived keys differ and decryption fails.
	 */
	private static final int ITERATIONS = 10000;

	/**
	 * A 128-bit derived key selects AES-128.
	 */
	private static final int KEY_BITS = 128;

	/**
	 * The tag is 16 bytes, appended after the cipher text by doFinal.
	 */
	private static final int TAG_BITS = 128;

	public static String encrypt(String user, String password) throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(iv);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(user, salt), new GCMParameterSpec(TAG_BITS, iv));
		// The sealed bytes are the cipher text plus the tag: an 8-byte password gives 24 bytes.
		byte[] sealed = cipher.doFinal(password.getBytes("UTF-8"));

		// For that 8-byte password the buffer is 16 + 12 + 24 = 52 bytes, which Base64 turns into
		// 72 characters.
		ByteBuffer out = ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + sealed.length);
		out.put(salt).put(iv).put(sealed);
		// NO_WRAP leaves no line breaks, so the text fits in one field and decodes with the same
		// flag.
		return Base64.encodeToString(out.array(), Base64.NO_WRAP);
	}

	/**
	 * Throws if the text is not one that encrypt made for this user name.
	 */
	public static String decrypt(String user, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		ByteBuffer in = ByteBuffer.wrap(data);
		// The order must match encrypt: salt first, then IV, then everything left. Input shorter
		// than 28 bytes throws here.
		in.get(salt).get(iv);
		byte[] sealed = new byte[in.remaining()];
		in.get(sealed);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(user, salt), new GCMParameterSpec(TAG_BITS, iv));
		// doFinal checks the tag before returning anything; a different user name gives a
		// different key, so it throws.
		return new String(cipher.doFinal(sealed), "UTF-8");
	}

	private static SecretKeySpec key(String user, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// The user name serves as the PBKDF2 password, and the salt keeps two encryptions of one
		// password from sharing a key.
		byte[] key = factory.generateSecret(new PBEKeySpec(user.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}
}
