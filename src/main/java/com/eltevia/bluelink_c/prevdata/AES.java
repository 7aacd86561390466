/*
 * Converts between byte arrays, hex strings and numbers, and encrypts or decrypts strings, ints
 * and doubles with an AES key made from the static key string. Ciphertext is returned as lowercase
 * hex. The decrypt methods turn that hex back into bytes and decode the plaintext in the byte
 * order the matching encrypt method used. Each call builds its own Cipher, so no cipher state is
 * shared between calls.
 */
package com.eltevia.bluelink_c.prevdata;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	/**
	 * Its bytes in the platform default charset form the secret key for every encrypt and decrypt
	 * call, so changing it makes earlier ciphertext undecryptable with this class.
	 */
	public static String key = "0123456789123456";
	
	/**
	 * Reads two hex digits per byte, so "0aff" gives {0x0a, -1}. An odd trailing digit is dropped,
	 * null or empty input returns null, and non-hex text throws NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hex) {
	    if (hex == null || hex.length() == 0) { return null; }
	    byte[] ba = new byte[hex.length() / 2];
	    for (int i = 0; i < ba.length; ++i) {
	        ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	    }
	    return ba;
	}

	public static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; ++x) {
			// Prefixing "0" and keeping the last two characters pads single digits: 0x0a gives
			// "0a" and 0xff gives "ff".
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}
	

	/**
	 * Reads four bytes big-endian, adding 256 to negative bytes so they count as unsigned: 00 00
	 * 01 FF gives 256 + 255 = 511. A first byte of 0x80 or more yields a negative int.
	 */
	public static int convertBytesToInt(byte[] bytes, int startIndex) {
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		if (bytes[startIndex] < 0 )
			a = (256 + bytes[startIndex]) << 24;
		else
			a = (bytes[startIndex]) << 24;

		if (bytes[startIndex+1] < 0 ) 
			b = (256 + bytes[startIndex+1]) << 16;
		else
			b = (bytes[startIndex+1]) << 16;

		if (bytes[startIndex+2] < 0)
			c = (256 + bytes[startIndex+2]) << 8;
		else
			c = (bytes[startIndex+2]) << 8;

		if (bytes[startIndex+3] < 0)
			d = 256 + bytes[startIndex+3];
		else
			d = (bytes[startIndex+3]);

		int length = a + b + c + d;
		return length;
	}

	/**
	 * Reads byteLen bytes big-endian: with byteLen 2, the bytes 12 34 give 0x12 << 8 | 0x34 =
	 * 4660.
	 */
	public static int convertBytesToInt(byte[] bytes, int startIndex, int byteLen)
	{
	    int value = 0;
	    for (int i = 1; i <= byteLen; i++) {
	      value |= (bytes[startIndex + i - 1] & 0xff) << (byteLen - i) * 8;
	    }
	    return value;
	}


	public static long convertBytesToLong(byte[] bytes, int startIndex, int byteLen)
	{
	    long value = 0;
	    for (int i = 1; i <= byteLen; i++) {
	      // Casting to long before the shift lets bytes land above bit 31, where an int shift
	      // would wrap.
	      value |= (long) (bytes[startIndex + i - 1] & 0xff) << (byteLen - i) * 8;
	    }
	    return value;
	}
	
	/**
	 * Unlike the ByteBuffer-based methods, assembles the eight bytes little-endian, so 00 00 00 00
	 * 00 00 F0 3F decodes to 1.0.
	 */
	public static double convertBytesTodouble(byte[] bytes, int startIndex) {
		byte[]destByteArr = new byte[8];
		int desti = 0;   
		
		for (int i = startIndex; i < startIndex + 8; i++) {
			destByteArr[desti++] = bytes[i]; 
		}
		
		long rev = 0;
		for(int i=0, j=0;i<64;i+=8, j++) {
			long n = destByteArr[j] & 0xffL;
			rev |= (n << i);
		}
		double d = Double.longBitsToDouble(rev);
		return d;
	}
	
	public static String encryptString(String text) throws InvalidKeyException,
															NoSuchAlgorithmException, 
															BadPaddingException, 
															IllegalBlockSizeException,
															NoSuchPaddingException {
					
		
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
	    Cipher cipher = null;
	    cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	    // getBytes uses the platform default charset, and decryptString uses the same charset to
	    // rebuild the string.
	    byte[] encrypted = cipher.doFinal( text.getBytes() );
	    return byteArrayToHex(encrypted);
	}
	
	public static String encryptInt(int value) throws InvalidKeyException,
															NoSuchAlgorithmException, 
															BadPaddingException, 
															IllegalBlockSizeException,
															NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
	    Cipher cipher = null;
	    cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	    
	    ByteBuffer bbuf = ByteBuffer.allocate(4);
	    bbuf.putInt(value);
	    // After putInt the position is 4, so all four big-endian bytes of the value are copied.
	    byte [] a = new byte [bbuf.position()];  
	    System.arraycopy(bbuf.array (), 0, a, 0, a.length);

	    byte[] encrypted = cipher.doFinal( a );

	    return byteArrayToHex(encrypted);
	}
	
	public static String encryptDouble(double value) throws InvalidKeyException,
															NoSuchAlgorithmException, 
															BadPaddingException, 
															IllegalBlockSizeException,
															NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
	    Cipher cipher = null;
	    cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	    
	    ByteBuffer bbuf = ByteBuffer.allocate(8);
	    bbuf.putDouble(value);
	    // The position is 8 after putDouble, so the full big-endian double is encrypted, and
	    // decryptDouble reads it back with getDouble.
	    byte [] a = new byte [bbuf.position()];
	    System.arraycopy(bbuf.array (), 0, a, 0, a.length);
	    

	    byte[] encrypted = cipher.doFinal( a );
	    return byteArrayToHex(encrypted);
	}
	
	public static String decryptString(String text) throws InvalidKeyException,
	NoSuchAlgorithmException, 
	BadPaddingException, 
	IllegalBlockSizeException ,
	NoSuchPaddingException {
		
		// A null input yields an empty string without using the cipher.
		if (text == null) {
			return "";
		}
		
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = null;		
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		
		byte[] decrypted = cipher.doFinal( hexToByteArray(text) );
		return new String(decrypted);
	}
	
	public static int decryptInt(int input) throws InvalidKeyException,
	NoSuchAlgorithmException, 
	BadPaddingException, 
	IllegalBlockSizeException,
	NoSuchPaddingException {
		String stringValue = Integer.toString( input );
		
		// Zero returns 0 at once. Any other value has its decimal digits passed to hexToByteArray
		// as the ciphertext.
		if (stringValue.equals("0")) {
			return 0;
		}
		else {
		
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");		
			Cipher cipher = null;		
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			
			byte[] decrypted = cipher.doFinal( hexToByteArray(stringValue) );
			return convertBytesToInt( decrypted, 0 );
		}
	}
	
	public static int decryptInt(String input) throws InvalidKeyException,
	NoSuchAlgorithmException, 
	BadPaddingException, 
	IllegalBlockSizeException,
	NoSuchPaddingException {
		// A literal "0" stands for zero and skips decryption. Otherwise the first four decrypted
		// bytes are read big-endian, matching encryptInt.
		if (input.equals("0")) {
			return 0;
		}
		else {
		
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");		
			Cipher cipher = null;		
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			
			byte[] decrypted = cipher.doFinal( hexToByteArray(input) );
			return convertBytesToInt( decrypted, 0 );
		}
	}

	public static double decryptDouble(String input) throws InvalidKeyException,
	NoSuchAlgorithmException, 
	BadPaddingException, 
	IllegalBlockSizeException,
	NoSuchPaddingException {
		// As in decryptInt, "0" returns 0 directly. Other input must be hex from encryptDouble,
		// whose eight bytes getDouble reads big-endian.
		if (input.equals("0")) {
			return 0;
		}
		else {
		
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");		
			Cipher cipher = null;		
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			
			byte[] decrypted = cipher.doFinal( hexToByteArray(input) );
			return ByteBuffer.wrap( decrypted ).getDouble();
		}
	}
}
