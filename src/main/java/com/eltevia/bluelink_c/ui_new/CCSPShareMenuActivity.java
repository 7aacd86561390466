/*
 * Shows a menu of three buttons that each open CCSPShareActivity on a web page whose URL comes
 * from formatting an AppConfig.ServerUrl template with values saved in preferences. All three
 * buttons share one click listener, which picks the URL by view id and passes it to
 * startWebviewActivity. The share and check-share entries first ask
 * ServiceUtil.isTMSControlAvailable and show a dialog naming the app instead when it returns
 * false. onCreate sets the layout before calling getInitializeParameter, initLayout and
 * initProcess in that order.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.web.CCSPShareActivity;
import com.eltevia.bluelink_c.ui.widget.ContentButton;

public class CCSPShareMenuActivity extends BaseActivity
{

	private ContentButton btn_ShareMenuActivity_Share;
	private ContentButton btn_ShareMenuActivity_RequestShare;
	private ContentButton btn_ShareMenuActivity_CheckShare;

	public static final String KEY_WEBVIEW_URL = "KEY_WEBVIEW_URL";
	public static final String KEY_TITLE = "KEY_WEBVIEW_TITLE";

	/**
	 * One listener serves all three menu buttons. It branches on the clicked view's id, so a
	 * button wired to it with any other id does nothing.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.btn_ShareMenuActivity_Share:
				{
					String url;
					if (ServiceUtil.isTMSControlAvailable(CCSPShareMenuActivity.this))
					{
						// URL_SHARE takes two format arguments, filled in order with the stored
						// CCSP user id and car id.
						url = String.format(AppConfig.ServerUrl.URL_SHARE, preferenceUtil.getPreference("ccspUID"), preferenceUtil.getPreference("ccspCarId"));
						startWebviewActivity(url);
					}
					else
					{
						confirmDialog(String.format(getString(R.string.no_subscribe_bluelink_service), AppConfig.getAppName()));
					}

				}
				break;
				case R.id.btn_ShareMenuActivity_RequestShare:
				{
					String url;
					// The request entry has no subscription check, and its template is formatted
					// with the user id alone.
					url = String.format(AppConfig.ServerUrl.URL_SHARE_REQUEST, preferenceUtil.getPreference("ccspUID"));
					startWebviewActivity(url);
				}
				break;
				case R.id.btn_ShareMenuActivity_CheckShare:
				{
					String url;
					if (ServiceUtil.isTMSControlAvailable(CCSPShareMenuActivity.this))
					{
						// Same gate and the same two arguments as the share entry, applied to the
						// check-share template.
						url = String.format(AppConfig.ServerUrl.URL_CHECK_SHARE, preferenceUtil.getPreference("ccspUID"), preferenceUtil.getPreference("ccspCarId"));
						startWebviewActivity(url);
					}
					else
					{
						confirmDialog(String.format(getString(R.string.no_subscribe_bluelink_service), AppConfig.getAppName()));
					}

				}
				break;
			}
		}
	};

	private void startWebviewActivity(String url)
	{
		Intent intent = new Intent(this, CCSPShareActivity.class);
		// Only the URL extra is put on the intent. KEY_TITLE is never put.
		intent.putExtra(KEY_WEBVIEW_URL, url);
		startActivity(intent);
	}

	@Override
	public void getInitializeParameter()
	{

	}

	@Override
	public void initLayout()
	{
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});

		btn_ShareMenuActivity_Share = findViewById(R.id.btn_ShareMenuActivity_Share);
		btn_ShareMenuActivity_Share.setOnClickListener(btnListener);

		btn_ShareMenuActivity_RequestShare = findViewById(R.id.btn_ShareMenuActivity_RequestShare);
		btn_ShareMenuActivity_RequestShare.setOnClickListener(btnListener);

		btn_ShareMenuActivity_CheckShare = findViewById(R.id.btn_ShareMenuActivity_CheckShare);
		btn_ShareMenuActivity_CheckShare.setOnClickListener(btnListener);
	}

	@Override
	public void initProcess()
	{

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before initLayout runs. Otherwise findViewById returns null and
		// the setOnClickListener calls there throw.
		setContentView(R.layout.activity_ccsp_share_menu);
		getInitializeParameter();
		initLayout();
		initProcess();
	}
}
