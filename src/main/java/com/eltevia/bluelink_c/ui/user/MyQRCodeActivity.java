/*
 * Displays a QR code for a string taken from the `QRCODE` intent extra, or from the selected user
 * id when that extra is empty. The first time the window gains focus, it tries to load a cached
 * bitmap from a private internal file named after that string. If no cached bitmap loads, it draws
 * the code on a background thread at the image view's measured size, saves it to that file, and
 * posts the bitmap back to the UI thread.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.RoundImageView;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MyQRCodeActivity extends BaseActivity_CommonGNB {
	private RoundImageView img_MyQrCode;
	private String qrCode;
	/**
	 * Set before any work starts, so later focus changes never start a second load or generation,
	 * even after a failure.
	 */
	private boolean isQRCodeGenerated = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waiting for window focus means the view has been laid out, so `getMeasuredWidth` and
		// `getMeasuredHeight` give real sizes instead of 0.
		if (hasFocus && !isQRCodeGenerated) {
			isQRCodeGenerated = true;
			Bitmap savedQRCode = getQRImageBitmap();
			logcat("savedQRCode : " + savedQRCode);

			if (null != savedQRCode) {
				logcat("저장된 이미지로 QR코드 셋팅함.");
				img_MyQrCode.setImageBitmap(savedQRCode);
			} else {
				startProgress("Generating My QR Code..");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							int w = img_MyQrCode.getMeasuredWidth();
							int h = img_MyQrCode.getMeasuredHeight();
							// Reinterprets the UTF-8 bytes as ISO-8859-1 characters so each byte
							// becomes one character. For example, "é" (two UTF-8 bytes) becomes
							// two characters.
							qrCode = new String(qrCode.getBytes("UTF-8"),"ISO-8859-1");
							final Bitmap qrBitmap = Util.generateQRCode(MyQRCodeActivity.this, w, h, qrCode);
							saveQRImageBitmap(qrBitmap);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									img_MyQrCode.setImageBitmap(qrBitmap);
									endProgress();
								}
							});
						}catch (Exception e){
							// On failure, only the progress indicator is dismissed. The image
							// stays empty, and because the flag is already set there is no retry.
							LogUtils.errorLogcat(getClass().getSimpleName(), "QRCode Generate onActionError", e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									endProgress();
								}
							});
						}

					}
				}).start();
			}
		}
	}


	/**
	 * QR코드 이미지를 파일 스트림을 이용하여 읽어와서 비트맵으로 만들어 반환한다.
	 */
	private Bitmap getQRImageBitmap() {
		Bitmap savedQRCode = null;
		FileInputStream fs = null;
		try {
			// A missing file throws, is caught below, and yields `null`, which makes the caller
			// generate the code.
			fs = openFileInput(qrCode);
			byte[] bb = new byte[fs.available()];
			int off = 0, n;
			while (off < bb.length && (n = fs.read(bb, off, bb.length - off)) != -1) off += n;
			logcat("저장된 바이트 크기 : " + bb.length);
			savedQRCode = BitmapFactory.decodeByteArray(bb, 0, bb.length);
		} catch (Exception e) {
			errorLogcat("저장된 큐알코드 이미지 읽다가 오류", e);
		} finally {
			try {
				if (null != fs) {
					fs.close();
				}

			} catch (Exception e) {
				errorLogcat("finally Exception", e);
			}
		}
		return savedQRCode;
	}

	/**
	 * 생성된 QR코드 이미지를 파일 스트림을 이용하여 비트맵을 바이트로 변경하여 내부 디렉토리에 저장한다.
	 */
	private void saveQRImageBitmap(Bitmap qrBitmap) {
		FileOutputStream fos = null;
		try {
			// `MODE_PRIVATE` replaces any existing file of the same name.
			fos = openFileOutput(qrCode, Context.MODE_PRIVATE);
			fos.write(Util.bitmapToByteArray(qrBitmap));
		} catch (Exception e) {
			errorLogcat("큐알코드 저장 에러", e);
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (Exception e) {
				errorLogcat("finally Exception", e);
			}
		}
	}

	@Override
	public void getInitializeParameter() {
		qrCode = getIntent().getStringExtra("QRCODE");
		// Falls back to the selected user id when the caller supplies no `QRCODE` extra, or an
		// empty one.
		if(TextUtils.isEmpty(qrCode)){
			qrCode = preferenceUtil.getPreference("selectedUserID");
		}
	}

	@Override
	public void initLayout() {
		setTitleText("My QR Code");
		img_MyQrCode = (RoundImageView) findViewById(R.id.img_MyQrCode);
	}

	@Override
	public void initProcess() {

	}
}
