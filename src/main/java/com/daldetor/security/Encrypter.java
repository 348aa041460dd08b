package com.daldetor.security;

import android.content.Context;

import com.daldetor.base64Encoder.Base64Coder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {
	
	private static Encrypter instance;
	private Context context;	
	private Base64Coder b64;
	private byte[] noCipherKey;
	private byte[] cipherKey;
	private KeyFile keyFile;
	
	/**
	 * A fresh random key is made on every construction; it only reaches disk when saveKey is
	 * called.
	 */
	private Encrypter(Context cntxt) {
		
		b64 = new Base64Coder();
		keyFile = new KeyFile();
		context = cntxt;
		noCipherKey = null;
		try {
			// If AES is unavailable, noCipherKey stays null and a later saveKey would try to
			// encode null.
			noCipherKey = keyGen();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public static final Encrypter getInstance(Context cntxt) {
		
		// The context of the first call is kept; later calls reuse the same instance and ignore
		// their context.
		initialize(cntxt);
		return instance;
	}
	
	
	private static void initialize(Context cntxt) {
		
		if(instance == null)
			instance = new Encrypter(cntxt);
	}
	
	
	/**
	 * Generates a key with default parameters 
	 * 
	 * @return Generated key 
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] keyGen() throws NoSuchAlgorithmException {
		
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		// 192-bit AES key, i.e. 24 bytes once encoded.
		keyGenerator.init(192); //Key length in bits
		SecretKey secreKey = keyGenerator.generateKey();
		return  secreKey.getEncoded();
	}
	
	
	/**
	 * Function that encrypts the data with the cipherKey generated 
	 * 
	 * @param dataToEncrypt Data to be encrypted
	 * @return array of bytes containing the encrypted data 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException 
	 */
	private byte[] localEncript(byte[] dataToEncrypt) 
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		
		// "AES" alone leaves mode and padding to the provider's default, so data encrypted under
		// one provider may not decrypt under another.
		Cipher c = Cipher.getInstance("AES");		
		SecretKeySpec k = new SecretKeySpec(cipherKey, "AES");
		c.init(Cipher.ENCRYPT_MODE, k);
		
		return c.doFinal(dataToEncrypt);
	}
	
	public byte[] encript(byte[] dataToEncrypt) 
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// Encryption uses the key stored on disk, not the in-memory noCipherKey, so saveKey must
		// have run at some point first.
		this.loadKey();
		return this.localEncript(dataToEncrypt);
	}
	
	
	/**
	 * Function that decrypts the data with the cipherKey generated
	 * 
	 * @param encryptedData Data to be decrypted
	 * @return array of bytes containing the decrypted data 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException 
	 */
	private byte[] localDecript(byte[] encryptedData)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		Cipher c = Cipher.getInstance("AES");
		SecretKeySpec k = new SecretKeySpec(cipherKey, "AES");
		c.init(Cipher.DECRYPT_MODE, k);
		
		return c.doFinal(encryptedData);
	}
	
	public byte[] decript(byte[] encryptedData)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// Reloads the key from disk on each call, so the file must still hold the key used for
		// encryption.
		this.loadKey();
		return this.localDecript(encryptedData);
	}
	
	/**
	 * Encodes a key to base 64 
	 * 
	 * @param key Bytes to be encoded 
	 * @return String encoded with base 64
	 */
	private String encodeKey(byte [] key) {
		return new String(b64.encode(key));
	}

	
	/**
	 * Decodes a string with base 64
	 *   
	 * @param b64Key String to be decoded
	 * @return The decoded key
	 */
	private byte[] decodeKey(String b64Key) {		
		return b64.decode(b64Key);
	}
	
	
	/**
	 * Encodes and writes the key to disc in a file 
	 */
	public void saveKey() {		
		// Overwrites the stored key with this instance's freshly generated one, after which
		// anything encrypted under the old key no longer decrypts.
		String codeKey = this.encodeKey(noCipherKey);
		keyFile.createAndSaveFile(context, codeKey);
	}
	
	
	/**
	 * Reads a key from a text file in disc
	 */
	private void loadKey() {		
		String codeKey = keyFile.readFile(context);
		cipherKey = decodeKey(codeKey);
	}
	
	
	/**
	 * It sets the context
	 * @param cntxt is the new context
	 */
	public void setContext(Context cntxt) {
		// Only fills a missing context; an existing one is never replaced.
		if(context == null)
			context = cntxt;
	}
}
