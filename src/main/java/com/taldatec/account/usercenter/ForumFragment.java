/*
 * Loads the forum page in a WebView with JavaScript enabled, passing the game id as the gameId
 * query parameter.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.account.BaseFragment;
import com.taldatec.common.AppEnvironment;

/**
 * 游戏论坛
 */
public class ForumFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_forum_layout");
		WebView webView = (WebView) mView.findViewWithTag("webview");
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppEnvironment.getForumUrl() + "?gameId=" + AppEnvironment.getInstance().getGameId());
		return mView;
	}
}
