/*
 * Hosts the forum in a WebView with JavaScript enabled. enterBBS chooses the page: logged-out
 * users get the guest URL, and logged-in users get a login URL signed over their pid and the
 * server time. onBack lets the host activity step back through the page history before it handles
 * the back key itself. Both methods use webView, so onCreateView must have run first.
 */
package com.mivino.zyx.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivino.zyx.R;
import com.mivino.zyx.ZyxApplication;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;

/**
 * 论坛：登录时带签名自动登录，否则游客页面
 */
public class InteractiveFragment extends Fragment {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = (WebView) inflater.inflate(R.layout.fragment_interactive, container, false);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the pages that links open loading inside this view.
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	public void enterBBS() {
		ZyxApplication application = (ZyxApplication) getActivity().getApplication();
		String url = Urls.BBS_NOT_LOGIN;
		if (application.isLogin()) {
			LoginBean loginInfo = application.getLoginInfo();
			HttpParams params = new HttpParams();
			// Accounts logged in through wx send their userpid; all other accounts send their pid.
			params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
			params.put("timestamp", String.valueOf(Utils.getServerTime(getActivity())));
			// Utils.getBBSSignUrl builds the final address from the base URL, the params and
			// BBS_KEY.
			url = Utils.getBBSSignUrl(Urls.BBS_LOGIN, params, Constants.BBS_KEY);
		}
		webView.loadUrl(url);
	}

	/**
	 * 页面能后退时先后退并返回 false；否则返回 true，交给退出逻辑
	 */
	public boolean onBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return false;
		}
		return true;
	}
}
