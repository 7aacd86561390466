package com.eltevia.bluelink_c.network.sslpinning;

import com.eltevia.bluelink_c.util.Common;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.X509TrustManager;

public class JKPinningTrustManager implements X509TrustManager {
	JKPinnedPublicKey mPinnedKey = null;
	ArrayList<X509Certificate> mCache = new ArrayList<X509Certificate>();

	public JKPinningTrustManager(JKPinnedPublicKey pinnedKey) {
	    this.mPinnedKey = pinnedKey;
	}
	
	private String getSPKIHash(X509Certificate cert) throws CertificateException {
    	String mPublicKey = null;
		
		 try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
		    byte[] mPublicKeyB64Data = cert.getPublicKey().getEncoded();
		    byte[] digest = mDigest.digest(mPublicKeyB64Data);
		    mPublicKey = (Common.Base64Util.base64Encode(digest, 0)).trim();
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		}
		return mPublicKey;
    }
	
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		/* we don't support certificate-based sign-ins, so we don't have a getAcceptedIssuers XD*/
        throw new CertificateException("Client certificates not supported!");
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		X509Certificate mFoundCert = null;
		X509Certificate mPrevCert = null;
		
		for (X509Certificate mCert : chain) {
			 /* make sure the certificate isn't expired */
			Date mExpiryDate = mCert.getNotAfter();
			Date mToday = new Date();
			if (mToday.after(mExpiryDate)) {
				/* the certificate has expired! eep! */
				break;
			}
			
			/* the previous certificate must be signed by this one */
			if (mPrevCert != null) {
				try {
					mPrevCert.verify(mCert.getPublicKey());
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
			}
			mPrevCert = mCert;
			
			if (mCache.contains(mCert)) {
				return;
			}

		    /* now we get the public key from the certificate */
			String mPublicKey = getSPKIHash(mCert);
			
			/* check it against our pinned list */
			if (mPinnedKey.isContain(mPublicKey)) {
				mFoundCert = mCert;
				break;
			}
		}
		
		if (mFoundCert == null) {
			throw new CertificateException("checkServerTrusted fail");
		} else {
			mCache.add(mFoundCert);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		/* we don't support certificate-based sign-ins, so we don't have a getAcceptedIssuers XD*/
		return new X509Certificate[0];
	}
}
