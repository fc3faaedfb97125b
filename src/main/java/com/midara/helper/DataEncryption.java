/*
 * DES encryption and decryption of strings with a fixed key, plus a SHA-1 hash of a password and
 * Base64 conversion in both directions. The cipher method hides every checked failure behind a
 * null result.
 */
package com.midara.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DataEncryption
{
	/**
	 * DESKeySpec uses the first 8 bytes of this key's default-charset bytes and throws
	 * InvalidKeyException if there are fewer.
	 */
	private static String KEY = "CHANGE_ME_KEY";
	 
	/**
	 * Both ways the text is read and written as ISO-8859-15; null when it fails.
	 */
	public static String EncryptDecryptData(String txt, boolean isEncryption) {  
		String res = null;		
		try {  
			// The key and cipher are rebuilt on every call; nothing is cached between calls.
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");  
			DESKeySpec kspec = new DESKeySpec(KEY.getBytes());  
			SecretKey ks=skf.generateSecret(kspec);  
			try {  
				Cipher cifrado = Cipher.getInstance("DES");

				if(isEncryption){
					cifrado.init(Cipher.ENCRYPT_MODE,ks);  
				}
				else{
					cifrado.init(Cipher.DECRYPT_MODE, ks);
				}

				// The cipher bytes are carried as an ISO-8859-15 string, and decryption turns that
				// string back into the same bytes. A null txt is not caught and throws.
				byte[] bloque_cifrado = cifrado.doFinal(txt.getBytes("ISO-8859-15")); 
				res = new String(bloque_cifrado, "ISO-8859-15");	
				
			} catch (UnsupportedEncodingException ex) {
			} catch (NoSuchPaddingException ex) {  
			} catch (IllegalBlockSizeException ex) {  
			} catch (BadPaddingException ex) {  
			}  
		}catch (InvalidKeyException ex) {  
		} catch (InvalidKeySpecException ex) {  
		} catch (NoSuchAlgorithmException ex) {           
		}          
		return res;  
	} 
	
	/**
	 * Returns the 20-byte SHA-1 digest of the password's UTF-8 bytes.
	 */
	public static byte[] getHash(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
		digest.reset();
		return digest.digest(password.getBytes("UTF-8"));
	}
	
	/**
	 * Base64.DEFAULT accepts input with line breaks.
	 */
	public static byte[] base64ToByte(String data){
		return Base64.decode(data, Base64.DEFAULT);
	}
	
	/**
	 * With Base64.DEFAULT the output is broken into lines and ends with a newline.
	 */
	public static String byteToBase64(byte[] data){
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
