/*
 * Encrypts text with an RSA public key and returns Base64 ciphertext. loadPublicKey must run
 * first, because encrypt uses the key it keeps in a static field.
 */
package com.taldatec.account.utils;

import org.apache.commons.codec.binary.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils
{
	/**
	 * Stays null until loadPublicKey succeeds. A failed decode or parse is only printed, and the
	 * previous key is kept.
	 */
	private static PublicKey sPublicKey;

	/**
	 * @param publicKey Base64 编码的 X.509 公钥
	 */
	public static void loadPublicKey(String publicKey)
	{
		try
		{
			sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Android 上 "RSA" 即 RSA/ECB/NoPadding，这里写全，以便各平台结果一致
	 * 
	 * @return Base64 编码的密文
	 */
	public static String encrypt(String data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, sPublicKey);
		// The text is encoded as UTF-8 before encryption. The Base64 bytes are then wrapped in a
		// String.
		return new String(Base64.encodeBase64(cipher.doFinal(data.getBytes("UTF-8"))));
	}
}
