/*
 * Opens the URL passed in the "url" intent extra inside a WebView with JavaScript, DOM storage,
 * geolocation and file access turned on. A loading panel is shown from the start of each page load
 * until the page finishes. Once the first page has finished, the view no longer follows further
 * link navigation. The close button finishes the activity. Any exception during setup is printed
 * and swallowed, which can leave the screen only partly built.
 */
package com.zendania.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendania.android.app.BaseActivity;
import com.zendania.android.demo.R;

public class WebViewScreen extends BaseActivity
{
	private WebView webView = null;
	private LinearLayout loadingLayout = null;
	private Button closeButton = null;
	/**
	 * Starts false and is set true by the first onPageFinished; nothing sets it back to false.
	 */
	boolean pageLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.webactivity);
			String baseUrl = this.getIntent().getStringExtra("url");

			webView = (WebView) findViewById(R.id.webview);
			loadingLayout = (LinearLayout) findViewById(R.id.web_loadding);
			closeButton = (Button) findViewById(R.id.webview_close);

			WebSettings settings = webView.getSettings();
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(false);
			settings.setLoadsImagesAutomatically(true);
			settings.setBlockNetworkImage(false);
			settings.setBuiltInZoomControls(false);
			settings.setDomStorageEnabled(true);
			settings.setGeolocationEnabled(true);
			settings.setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient()
			{
				public void onLoadResource(WebView view, String url)
				{
					super.onLoadResource(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Hides the loading panel and marks the page loaded, which from then on blocks
					// navigation in shouldOverrideUrlLoading.
					loadingLayout.setVisibility(View.GONE);
					pageLoaded = true;
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					loadingLayout.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
				{
					super.onTooManyRedirects(view, cancelMsg, continueMsg);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView innerView, String url)
				{
					// Before the first page finishes, links and redirects go to the default
					// handling. After that, returning true cancels every load the WebView asks
					// about, so taps on links do nothing.
					if (!pageLoaded)
					{
						return super.shouldOverrideUrlLoading(innerView, url);
					}

					return true;
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			// The load starts only after the client is installed, so the first page's start and
			// finish events reach the handlers above.
			webView.loadUrl(baseUrl);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The Location Services check runs on every resume, not only on the first launch.
		app.scan.MessageDialog msgDialog = new app.scan.MessageDialog(this);
		msgDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
	}
}
