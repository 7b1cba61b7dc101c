/*
 * Hosts three tab fragments in one container and switches between them by showing one and hiding
 * the other two, while tab icons mark the active tab through their alpha. onCreate starts a
 * translucent activity for a result, adds the fragments on a fresh start or finds them by tag
 * after recreation, and sends a signed version check. onResult compares the server's version with
 * the installed one and offers a download whose id is saved to preferences, where the download
 * receiver looks for it. Activity results go to the share API and, while the interactive tab is
 * visible, to that fragment. The back key needs two presses to exit.
 */
package com.mivino.zyx;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.mivino.zyx.fragment.GameRegionFragment;
import com.mivino.zyx.fragment.InteractiveFragment;
import com.mivino.zyx.fragment.UserCcenterFragment;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.GradientIconView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, OnHttpRequestListener {

	/**
	 * Filled in initView in the order game region, interactive, user center; onClick relies on
	 * indices 0, 1 and 2 matching that order.
	 */
	private List<GradientIconView> mTabIconIndicator = new ArrayList<GradientIconView>();

	private GradientIconView mGameRegionIconView;
	private GradientIconView mInteractiveIconView;
	private GradientIconView mUserCenterIconView;
	private FragmentManager fragmentManager;
	/**
	 * Fresh instances from field initializers; after recreation onCreate replaces them with the
	 * ones the fragment manager restored.
	 */
	private GameRegionFragment mGameRegionFragment = new GameRegionFragment();
	private InteractiveFragment mInteractiveFragment = new InteractiveFragment();
	private UserCcenterFragment mUserCcenterFragment = new UserCcenterFragment();
	private FragmentTransaction fragmentTransaction;
	/**
	 * 0 means no back press is pending in the exit window.
	 */
	private long clickTime = 0;
	/**
	 * Request code for the translucent activity started at the top of onCreate.
	 */
	private int PERMISSIONS_REQUEST = 256;
	private int PERMISSIONS_RESULT_OK = 257;
	private int PERMISSIONS_RESULT_FAIL = 258;
	
	
	
	/**
	 * Request code of the version check, matched in onResult.
	 */
	private static final int REQUEST_ADSHOW = 3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this,TranslucentActivity.class);
		// Started before the layout is set; its result comes back through onActivityResult.
		startActivityForResult(intent, PERMISSIONS_REQUEST);
		
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		initView();

		// All three fragments are added once; only the game region starts visible. A recreated
		// activity gets them back from the fragment manager, and takes those by their tags.
		if (savedInstanceState != null) {
			mGameRegionFragment = (GameRegionFragment) fragmentManager.findFragmentByTag("gameregion");
			mInteractiveFragment = (InteractiveFragment) fragmentManager.findFragmentByTag("interactive");
			mUserCcenterFragment = (UserCcenterFragment) fragmentManager.findFragmentByTag("usercenter");
		} else {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.id_main_fragment, mGameRegionFragment, "gameregion");
			fragmentTransaction.add(R.id.id_main_fragment, mInteractiveFragment, "interactive");
			fragmentTransaction.add(R.id.id_main_fragment, mUserCcenterFragment, "usercenter");
			fragmentTransaction.show(mGameRegionFragment);
			fragmentTransaction.hide(mInteractiveFragment);
			fragmentTransaction.hide(mUserCcenterFragment);
			fragmentTransaction.commit();
		}

		versionCheck();
		MobclickAgent.onEvent(this, Constants.EVENTID_GAMECENTER);
	}

	private void initView() {
		mGameRegionIconView = (GradientIconView) findViewById(R.id.id_tab_game_region);
		mGameRegionIconView.setOnClickListener(this);
		// Only the first tab starts highlighted, matching the fragment that starts visible.
		mGameRegionIconView.setIconAlpha(1.0f);
		mTabIconIndicator.add(mGameRegionIconView);

		mInteractiveIconView = (GradientIconView) findViewById(R.id.id_tab_interactive);
		mInteractiveIconView.setOnClickListener(this);
		mTabIconIndicator.add(mInteractiveIconView);

		mUserCenterIconView = (GradientIconView) findViewById(R.id.id_tab_user_center);
		mUserCenterIconView.setOnClickListener(this);
		mTabIconIndicator.add(mUserCenterIconView);
	}

	/**
	 * Dims every tab, including the one just clicked; onClick then brightens the clicked one
	 * again.
	 */
	private void resetOtherTabs() {
		resetOtherTabIcons();
	}

	private void resetOtherTabIcons() {
		for (int i = 0; i < mTabIconIndicator.size(); i++) {
			mTabIconIndicator.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onClick(View v) {
		// 一旦点击任何一个tab，其他tab均为正常状态，对应fragment隐藏
		resetOtherTabs();

		switch (v.getId()) {
		case R.id.id_tab_game_region:
			// Index 0 is the game region icon, as added first in initView.
			mTabIconIndicator.get(0).setIconAlpha(1.0f);
			 fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(mGameRegionFragment);
			fragmentTransaction.hide(mInteractiveFragment);
			fragmentTransaction.hide(mUserCcenterFragment);
			fragmentTransaction.commit();
			MobclickAgent.onEvent(this, Constants.EVENTID_GAMECENTER);
			break;
		case R.id.id_tab_interactive:
			mTabIconIndicator.get(1).setIconAlpha(1.0f);
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(mGameRegionFragment);
			fragmentTransaction.show(mInteractiveFragment);
			fragmentTransaction.hide(mUserCcenterFragment);
			fragmentTransaction.commit();
			// Called right after the show is scheduled; commit does not apply the transaction at
			// once.
			mInteractiveFragment.enterBBS();
			MobclickAgent.onEvent(this, Constants.EVENTID_BBS);
			break;
		case R.id.id_tab_user_center:
			mTabIconIndicator.get(2).setIconAlpha(1.0f);
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(mGameRegionFragment);
			fragmentTransaction.hide(mInteractiveFragment);
			fragmentTransaction.show(mUserCcenterFragment);
			// Unlike the other tabs, the fragment is prepared before the commit rather than after
			// it.
			mUserCcenterFragment.switchLoginView();
			fragmentTransaction.commit();
			MobclickAgent.onEvent(this, Constants.EVENTID_USERCENTER);
			break;
		}

	}
	
	@Override
	public void onBackPressed(){
		boolean isHidden = mInteractiveFragment.isHidden();
		// The exit logic runs when the interactive tab is hidden, or when its onBack returns true;
		// when it returns false, the fragment has handled the key and nothing else happens.
		if(isHidden||(!isHidden&&mInteractiveFragment.onBack())){
			// Two presses within 3000 ms exit. For example, presses at 0 ms and 2500 ms exit. A
			// second press at 3500 ms instead starts a new window at its own time and shows the
			// toast again, so one more press within 3000 ms exits.
			if(clickTime==0){
				clickTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}else{
				long time = System.currentTimeMillis();
				if ((time - clickTime) < 3000) {
					super.onBackPressed();
					// super finishes the activity, and System.exit then ends the whole process.
					System.exit(0);
				}else{
					clickTime = time;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			// Results without data are not passed on to the share API or the fragments.
			if(data!=null){
			UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
			// The fast registration returns a JSON string in "data". It gets isbind = 1 before the
			// user center handles it as a login.
			if(requestCode==Constants.REQUESTCODE_FASTREG){
				String registerData = data.getStringExtra("data");
				try {
					JSONObject json = new JSONObject(registerData);
					json.put("isbind", 1);
					mUserCcenterFragment.onLoginSuccee(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The interactive fragment receives results only while it is the visible tab.
			if(mInteractiveFragment.isVisible())
			mInteractiveFragment.onActivityResult(requestCode, resultCode, data);
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share API held for this activity when it is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		UMShareAPI.get(this).onSaveInstanceState(outState);   
	}
	
	public void enterBBS(){
		mInteractiveFragment.enterBBS();
	}

	/**
	 * The installed version name that the server's version is compared against in onResult.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	@Override
	public void onResult(HttpResult result) {
		switch (result.what) {
		case REQUEST_ADSHOW:
			// Failed requests are ignored, so no update prompt appears.
			if (result.code == HttpResult.TASK_RESULT_OK){
				JSONObject versionRet;
				try {
					versionRet = new JSONObject((String) result.obj);
					String lastVersion = versionRet.getString("version");
					final String downloadUrl = versionRet.getString("url");
					
					// A prompt appears only when the URL is non-empty, is not the literal text
					// "null", and compareVersion gives a value below zero for the installed name
					// against the server's name.
					if (!Utils.isEmptyOrNull(downloadUrl) && !"null".equals(downloadUrl) && Utils.compareVersion(getVersionName(), lastVersion)<0) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("发现有新版本，是否更新？");
				        builder.setTitle("提示");
				        // Not cancelable, so the dialog can be closed only through one of its two
				        // buttons.
				        builder.setCancelable(false);
				        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int which) {
				    			dialog.dismiss();
				    			DownloadManager dManager = (DownloadManager)
				    					getSystemService(Context.DOWNLOAD_SERVICE);   
				                Uri uri = Uri
				                        .parse(downloadUrl);
				                DownloadManager.Request request = new DownloadManager.Request(uri);
				                // The file goes to the public Downloads folder under the server's
				                // version, for example "2.1" gives ZYX2.1.apk.
				                request.setDestinationInExternalPublicDir(
				                		Environment.DIRECTORY_DOWNLOADS, "ZYX"+lastVersion+".apk");   
				                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				                request.setMimeType("application/vnd.android.package-archive");
				                request.allowScanningByMediaScanner();
				                request.setVisibleInDownloadsUi(true);
				                //存储下载Key    
				                long reference =dManager.enqueue(request);    
				                //把当前下载的ID保存起来    
				                SharedPreferences sPreferences = getSharedPreferences("downloadcomplete",0);    
				                // The saved id is what InstallReceiver compares with the
				                // broadcast's id, and the key must be spelled the same on both
				                // sides; commit writes it before returning.
				                sPreferences.edit().putLong("refernece", reference).commit();   
				    		} 
				        });
				        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int whichButton) { 
				                dialog.dismiss(); 
				            } 
				        });
				        builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	private void versionCheck() {
		HttpParams params = new HttpParams();
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		// The project id is fixed at 2 here, unlike the comment screen, which takes it from its
		// intent.
		params.put("project", "2");
		// Sends an empty string when the version name can't be read.
		params.put("version", getAppVersionName());
		String url = params.getSignUrl(Urls.ADSHOW, "sign", Utils.getSign(
				params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_ADSHOW);
	}
	
	/**
	 * Returns an empty string when the name is null or empty or the lookup throws.
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
}
