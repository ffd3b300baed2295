/*
 * Builds a linear layout by inflating a panel resource into itself, then exposes its web view and
 * image button to callers.
 */
package com.bririlia.sgcraft.guopan.widgets;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bririlia.sgcraft.guopan.R;

public class zbWebViewLayout extends LinearLayout
{	
	public WebView mWebview;
	public ImageButton mExit;
	
	public zbWebViewLayout(Context context) 
	{
		super(context);
		
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.wz_webview_panel, this);
		
		// These lookups need the inflation above, which only works when the context is an
		// Activity.
		mWebview = this.findViewById(R.id.webView1);
		mExit = this.findViewById(R.id.imageButton1);
	}

	
}
