/*
 * Encrypts strings, ints and doubles with AES under the one shared static key and returns the
 * cipher bytes as lowercase hex text, and the decrypt methods reverse that by parsing the hex back
 * to bytes and rebuilding the value. Each call builds its own key spec and Cipher, so only the key
 * field is shared between calls. Numbers travel as their big-endian bytes: encryptInt and
 * encryptDouble write them with a ByteBuffer, and decryptInt and decryptDouble read them back with
 * convertBytesToInt and convertBytesTodouble. The byte-to-hex and hex-to-byte helpers sit between
 * the cipher and the text form.
 */
package com.eltevia.bluelink_c.datadto;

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
	 * Every method reads this public, reassignable field, so changing it changes the key for all
	 * later calls. Its bytes come from the platform default charset, and the AES Cipher accepts
	 * only 16, 24 or 32 key bytes at init.
	 */
	public static String key = "0123456789123456";
	
	public static String encryptString(String plaintext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// Uses the platform default charset, as does new String in decryptString, so both ends
		// must run with the same charset.
		byte[] bytes = plaintext.getBytes();
		byte[] ciphertext = cipher.doFinal( bytes );
		return byteArrayToHex(ciphertext);
	}
	 


	public static String decryptString(String ciphertext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// A null input gives an empty string rather than an exception.
		if(null == ciphertext) return "";
		
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		byte[] bytes = hexToByteArray(ciphertext);

		byte[] decryteddata = cipher.doFinal(bytes);
		return new String(decryteddata);
	}

	public static String encryptInt(int value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// A new ByteBuffer is big-endian, which is the order convertBytesToInt reads in
		// decryptInt.
		ByteBuffer buffer = ByteBuffer.allocate(4);
	    buffer.putInt(value);
	    // After putInt the position is 4, so exactly the four written bytes are copied.
	    byte[] bytes = new byte[buffer.position()];
		System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
		byte[] ciphertext = cipher.doFinal( bytes );
		return byteArrayToHex(ciphertext);
	}

	// Reads four bytes in big-endian order
	public static int convertBytesToInt(byte[] b, int startBytes) {
		// Masking with 0xFF keeps a negative byte from sign-extending. For bytes 00 00 01 FF the
		// sum is 256 + 255 = 511.
		return ((b[startBytes] & 0xFF) << 24)
				+ ((b[startBytes + 1] & 0xFF) << 16)
				+ ((b[startBytes + 2] & 0xFF) << 8)
				+ (b[startBytes + 3] & 0xFF);
	}

	public static int convertBytesToInt(byte[] b, int startBytes, int len){
		int result = 0;

		// Reads len bytes big-endian into the low end of the int. For len 2 and bytes 01 02 the
		// result is (1 << 8) | 2 = 258, and len 4 matches the four-byte overload.
		for (int i = 1; i <= len; i++) {
			result |= (b[startBytes + i - 1] & 0xFF) << 8 * (len - i);
		}
		return result;
	}
	
	public static int decryptInt(String ciphertext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// The literal "0" returns zero without touching the cipher, so a stored zero never needs
		// decrypting.
		if(ciphertext.equals("0")) return 0;

		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		
		byte[] bytes = hexToByteArray(ciphertext);
		byte[] decryteddata = cipher.doFinal(bytes);


		// Only the first four decrypted bytes are read, which are the ones encryptInt wrote.
		int intBytes = convertBytesToInt(decryteddata, 0);
		return intBytes;
	}


	public static int decryptInt(int ciphertext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String ciphertextString = Integer.toString(ciphertext);
		if(ciphertextString.equals("0")) return 0;

		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);

		byte[] bytes = hexToByteArray(ciphertextString);
		byte[] decryteddata = cipher.doFinal(bytes);


		int intBytes = convertBytesToInt(decryteddata, 0);
		return intBytes;
	}

	public static String encryptDouble(double value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		ByteBuffer buffer = ByteBuffer.allocate(8);
	    buffer.putDouble(value);
	    byte[] bytes = new byte[buffer.position()];
		System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
		byte[] ciphertext = cipher.doFinal( bytes );
		return byteArrayToHex(ciphertext);
	}


	public static long convertBytesToLong(byte[] arr, int startBytes, int len) {
		long result = 0;

		for (int i = 1; i <= len; i++) {
			// The cast to long before shifting lets shifts of up to 56 bits keep their bits, so
			// len up to 8 fills the long.
			result |= ((long) (arr[startBytes + i - 1] & 0xFF)) << 8 * (len - i);
		}
		return result;
	}

	// Reads eight bytes in big-endian order as the bits of a double
	public static double convertBytesTodouble(byte bytes[], int startBytes){

		// Copies the eight bytes starting at startBytes first. An array shorter than startBytes +
		// 8 throws ArrayIndexOutOfBoundsException here.
		byte[] newBytes = new byte[8];
		int count = 0;
		for(int i = startBytes; i < startBytes+8; i++){
			newBytes[count] = bytes[i];
			count++;
		}

		long longRep = 0;
		count = 0;

		for (int i = 0; i < Double.SIZE; i += Byte.SIZE)
		{
			// Each pass moves one byte into place, shifting the first by 56 bits down to 0 for the
			// last. Bytes 3F F0 00 00 00 00 00 00 give the bits of 1.0.
			longRep |= ((long) newBytes[count] & 0xFF) << (Double.SIZE - Byte.SIZE - i);
			count++;
		}

		return Double.longBitsToDouble(longRep);

	}


	public static double decryptDouble(String ciphertext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Uses the same "0" shortcut as decryptInt and returns 0.0.
		if(ciphertext.equals("0")) return 0;
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		byte[] bytes = hexToByteArray(ciphertext);
		byte[] decryteddata = cipher.doFinal(bytes);

		double doubleBytes = convertBytesTodouble(decryteddata, 0);

		return doubleBytes;
	}


    public static String byteArrayToHex(byte[] ba) {
        // Null or empty input yields null, not an empty string.
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {

            // Prefixing "0" and keeping the last two characters pads single digits: byte 10 gives
            // "a", then "0a", and byte -1 gives "ff", then "0ff", then "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    public static byte[] hexToByteArray( String hexValue){

        if (hexValue == null || hexValue.length() == 0) {
            return null;
        }

        // An odd-length string drops its last character because length / 2 rounds down, so "0a1"
        // gives the single byte 0x0a. A non-hex pair throws NumberFormatException.
        byte[] byteArray = new byte[hexValue.length() / 2];
        for (int j = 0; j < byteArray.length; j++) {
            byteArray[j] = (byte) (Integer.parseInt(hexValue.substring(j * 2, (j * 2) + 2), 16));
        }


        return byteArray;
    }
	
}
