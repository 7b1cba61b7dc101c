/*
 * Sets up the app-wide state of the main process: configures sharing and push registration, then
 * syncs the clock offset with the server, restores the saved login and fetches the server state.
 * Every network reply comes back through onResult (keyed by request code) or through the anonymous
 * listeners in userLogin and wxLogin, and these update the shared login flag, login info,
 * favorites and state fields. Order matters: setLogin(true) must come before setLoginInfo for
 * favorites to load, because setLoginInfo only fetches favorites while logged in. The save/get
 * overloads wrap the private "zyx" preferences, which exist only after onCreate runs in the main
 * process.
 */
package com.mivino.zyx;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.bean.FavoriteBean;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.StateBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZyxApplication extends Application implements OnHttpRequestListener {
    /**
     * Request codes passed to HttpRequest.execute and read back as result.what in onResult to tell
     * replies apart.
     */
    private static final int REQUEST_TIME = 1;
    private static final int REQUEST_FAVORITE = 2;
    private static final int REQUEST_GETSTATE = 3;
    /**
     * Delay in milliseconds between retries of the server-time request.
     */
    private static final int REQUEST_TIME_INTERVAL = 1000;

    /**
     * Shared by both retry paths of the time request (zero time and failed request), so together
     * they allow at most 11 retries.
     */
    private int requestTimes = 0;

    private Handler handler = new Handler();

    private boolean isLogin = false;

    /**
     * Seconds by which the local clock runs ahead of the server clock; stays 0 until a valid
     * server time arrives.
     */
    public int diffTime = 0;

    private FavoriteBean[] favorite;

    private LoginBean loginInfo;

    private StateBean state;

    private SharedPreferences sharedPreferences;

    public ArticleBean article;

    @Override
    public void onCreate() {
        super.onCreate();
        Config.DEBUG = false;
        UMShareAPI.get(this);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
			
			@Override
			public void onSuccess(String deviceToken) {
				Log.i("ZYXAPP", "device token: " + deviceToken);
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				 Log.i("ZYXAPP", "register failed: " + errorCode + " " + errorMessage);
			}
		});
        // Push and share setup runs in every process, but preferences, the timed requests and the
        // state fetch only run in the main process; a null process name fails the equals check and
        // skips them.
        if (getPackageName().equals(getCurProcessName(this))) {
            sharedPreferences = getSharedPreferences("zyx",
                    Context.MODE_PRIVATE);
            // The time request is posted at once and the login restore 1.5 s later, giving the
            // clock offset a chance to be set before signed login requests use the server time.
            handler.post(getServerTimeRunnable);
            handler.postDelayed(loadLoginRecordRunnable, 1500);
            loadState();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Looks up the name of the calling process by matching its pid against the running app
     * processes; returns null when no entry matches.
     */
    public String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private Runnable getServerTimeRunnable = new Runnable() {

        @Override
        public void run() {
            getServerTime();
        }
    };

    private Runnable loadLoginRecordRunnable = new Runnable() {

        @Override
        public void run() {
            loadLoginRecord();
        }
    };

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Logging out drops the cached favorites so isFavorite reports false for every id until they
     * are fetched again.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        if (!isLogin) {
            favorite = null;
        }
    }

    public LoginBean getLoginInfo() {
        return loginInfo;
    }

    /**
     * Favorites are fetched only when the login flag is already true, so callers set the flag
     * first; passing null just clears the info.
     */
    public void setLoginInfo(LoginBean loginInfo) {
        this.loginInfo = loginInfo;
        if ((isLogin && loginInfo != null)) {
            loadFavorite();
        }
    }

    public FavoriteBean[] getFavorite() {
        return favorite;
    }

    public void setFavorite(FavoriteBean[] favorite) {
        this.favorite = favorite;
    }

    private void getServerTime() {
        HttpRequest request = new HttpRequest(Urls.GET_TIME_URL, this);
        request.execute(REQUEST_TIME);
    }

    @Override
    public void onResult(HttpResult result) {
        // Dispatches on the request code that was given to execute.
        switch (result.what) {
            case REQUEST_TIME:
                if (result.code == HttpResult.TASK_RESULT_OK) {
                    try {
                        String time = (String) result.obj;
                        int serverTime = 0;
                        if (time != null) {
                            // A non-numeric body throws here and is caught below, which ends the
                            // time sync without a retry.
                            serverTime = Integer.parseInt(time);
                        }
                        if (serverTime == 0) {
                            // Post-increment: retries while the counter was 0 through 10, e.g. the
                            // twelfth bad reply sees 11 and stops.
                            if (requestTimes++ <= 10) {
                                handler.postDelayed(getServerTimeRunnable,
                                        REQUEST_TIME_INTERVAL);
                            }
                            break;
                        }
                        int localTime = (int) (System.currentTimeMillis() / 1000);
                        Utils.log("gettime localTime:" + localTime + " serverTime:" + serverTime + " diffTime:" + diffTime);
                        // For example local 1000 and server 990 give diffTime 10.
                        diffTime = localTime - serverTime;
                        // Favorites are requested again now that the offset is known; loadFavorite
                        // does nothing if no one is logged in.
                        loadFavorite();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestTimes++ <= 10) {
                    handler.postDelayed(getServerTimeRunnable, REQUEST_TIME_INTERVAL);
                }
                break;
            case REQUEST_FAVORITE:
                // Replaces the cached favorites with whatever the parser returns for this reply.
                favorite = FavoriteBean.fromJson((String) result.obj);
                break;
            case REQUEST_GETSTATE:
                state = StateBean.fromJson((String) result.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Each save commits synchronously, so the value is on disk when the call returns; a null
     * String value removes the key.
     */
    public void save(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void save(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void save(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void save(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public long get(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public int get(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public String get(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Restores the session from the "login" JSON saved earlier; a missing record or a non-zero
     * errid leaves the user logged out.
     */
    public void loadLoginRecord() {
        String loginStr = sharedPreferences.getString("login", null);
        LoginBean loginInfo = LoginBean.fromJson(loginStr);
        if (loginInfo != null && loginInfo.getErrid() == 0) {
            String loginType = get("loginType", null);
            // The re-login request runs in the background and its reply later replaces or clears
            // the restored login set just below.
            if (loginType != null) {
                if (loginType.equals("wx")) {
                    wxLogin();
                } else if (loginType.equals("user")) {
                    userLogin();
                }
            }
            // Flag set before info so that setLoginInfo triggers the favorites fetch.
            setLogin(true);
            setLoginInfo(loginInfo);
        }
    }

    /**
     * Linear scan of the cached favorites; false when none are loaded.
     */
    public boolean isFavorite(int tid) {
        boolean result = false;
        if (favorite != null) {
            for (FavoriteBean bean : favorite) {
                if (bean.getTid() == tid) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public StateBean getState() {
        return state;
    }

    /**
     * Builds a signed GET from timestamp, version and os; the reply lands in the state field
     * through onResult.
     */
    public void loadState() {
        // 生成并请求url
        HttpParams params = new HttpParams();
        params.put("t", String.valueOf(Utils.getServerTime(this)));
        params.put("version", "1");
        params.put("os", "android");
        String sign = Utils.getSign(params, Constants.SIGN_KEY);

        String url = params.getSignUrl(Urls.GETSTATE, "sign", sign);
        HttpRequest request = new HttpRequest(url, this);
        request.execute(REQUEST_GETSTATE);
    }

    /**
     * The pid sent depends on how the user logged in: userpid for a flagged login of that kind,
     * pid otherwise.
     */
    public void loadFavorite() {
        // 生成并请求url
        if (loginInfo != null) {
            HttpParams params = new HttpParams();
            params.put("pid",
                    loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo
                            .getPid());
            params.put("t", String.valueOf(Utils.getServerTime(this)));
            params.put("page", String.valueOf(0));
            String sign = Utils.getSign(params, Constants.SIGN_KEY);

            String url = params.getSignUrl(Urls.GET_USERFAVARTICLELIST, "sign",
                    sign);
            HttpRequest request = new HttpRequest(url, this);
            request.execute(REQUEST_FAVORITE);
        }

    }

    /**
     * Expects a stored "login" record and a non-null loginInfo; the stored JSON and the in-memory
     * info are both marked as bound to the given mobile.
     */
    public void saveBindPhone(String bindmobile) {
        String loginStr = sharedPreferences.getString("login", null);
        try {
            JSONObject loginJson = new JSONObject(loginStr);
            loginJson.put("bindmobile", bindmobile);
            loginJson.put("isbind", 1);
            save("login",loginJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginInfo.setBindmobile(bindmobile);
        loginInfo.setIsbind(1);
    }
    
    /**
     * Re-logs in with the stored user name and password by a signed POST; skipped when either is
     * empty.
     */
    private void userLogin(){
        String userName = get("userName", null);
        String password = get("psssWord", null);
        if (!Utils.isEmptyOrNull(userName) && !Utils.isEmptyOrNull(password)) {
            // 生成并请求url
            HttpParams params = new HttpParams();
            params.put("username", userName);
            params.put("password", password);
            params.put("t", String.valueOf(Utils.getServerTime(this)));
            String sign = Utils.getSign(params, Constants.SIGN_KEY);

            String postData = params.getSignParams("sign", sign);
            HttpRequest request = new HttpRequest(Urls.GET_LOGIN, "POST", postData,
                    new OnHttpRequestListener() {

                        @Override
                        public void onResult(HttpResult result) {
                            System.out.println("result:" + result);
                            LoginBean login = LoginBean.fromJson((String) result.obj);
                            // Only a parsed reply with errid 0 counts as success; anything else
                            // falls to the else branch.
                            if (login != null && login.getErrid() == 0) {
                                // A limit type of 1 marks a time-limited block on the account.
                                if (login.getLimit_type() == 1) {
                                    // 有限制
                                    int time = Utils
                                            .getServerTime(getApplicationContext());
                                    // The block holds only strictly between start and end, e.g.
                                    // start 100, end 200: time 150 is blocked, time 200 logs in.
                                    if (time > login.getStart_time()
                                            && time < login.getEnd_time()) {
                                         Calendar c = Calendar
                                         .getInstance();
                                         // End time is in seconds, so it is scaled to milliseconds
                                         // for Date.
                                         c.setTime(new Date(login.getEnd_time() * 1000L));
                                        int year = c.get(Calendar.YEAR);
                                        int month = c.get(Calendar.MONTH);
                                        int date = c.get(Calendar.DATE);
                                        int hour = c.get(Calendar.HOUR_OF_DAY);
                                        int minute = c.get(Calendar.MINUTE);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                String.format(
                                                        "该账号因违规，已被禁止登陆。%d年%02d月%02d日%02d:%02d恢复正常。",
                                                        year, month + 1, date,
                                                        hour, minute),
                                                Toast.LENGTH_LONG).show();
                                        setLogin(false);
                                        setLoginInfo(null);

                                        // A blocked account loses every stored credential, so the
                                        // next launch does not retry.
                                        save("login", null);
                                        save("loginType",null);
                                        save("userName", null);
                                        save("psssWord", null);
                                        return;
                                    }

                                }

                                setLogin(true);
                                setLoginInfo(login);

                                // The raw reply body becomes the record that loadLoginRecord reads
                                // on the next launch.
                                save("login", (String) result.obj);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        login == null ? getString(R.string.fail_login)
                                                : login.getErrmsg(),
                                        Toast.LENGTH_SHORT).show();
                                // Any failure clears the session and all stored credentials.
                                setLogin(false);
                                setLoginInfo(null);

                                save("loginType",null);
                                save("userName", null);
                                save("psssWord", null);
                                save("login", null);
                            }
                        }
                    });
            request.execute();
        }
    }
    
    /**
     * Re-logs in with the stored openid by a signed GET; skipped when there is none.
     */
    private void wxLogin(){
        String openid = get("openid", null);
        if (!Utils.isEmptyOrNull(openid)) {
            // 生成并请求url
            HttpParams params = new HttpParams();
            params.put("from", "wx");
            params.put("openid", openid);
            params.put("t", String.valueOf(Utils.getServerTime(this)));
            String sign = Utils.getSign(params, Constants.SIGN_KEY);

            String url = params.getSignUrl(Urls.WX_LOGIN, "sign", sign);
            HttpRequest request = new HttpRequest(url,
                    new OnHttpRequestListener() {

                        @Override
                        public void onResult(HttpResult result) {
                            LoginBean login = LoginBean.fromJson((String) result.obj);
                            if (login != null && login.getErrid() == 0) {
                                if (login.getLimit_type() == 1) {
                                    // 有限制
                                    int time = Utils
                                            .getServerTime(getApplicationContext());
                                    if (time > login.getStart_time()
                                            && time < login.getEnd_time()) {
                                         Calendar c = Calendar
                                         .getInstance();
                                         c.setTime(new Date(login.getEnd_time() * 1000L));
                                        int year = c.get(Calendar.YEAR);
                                        int month = c.get(Calendar.MONTH);
                                        int date = c.get(Calendar.DATE);
                                        int hour = c.get(Calendar.HOUR_OF_DAY);
                                        int minute = c.get(Calendar.MINUTE);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                String.format(
                                                        "该账号因违规，已被禁止登陆。%d年%02d月%02d日%02d:%02d恢复正常。",
                                                        year, month + 1, date,
                                                        hour, minute),
                                                Toast.LENGTH_LONG).show();
                                        setLogin(false);
                                        // Unlike userLogin, the blocked branch here leaves the
                                        // stored record and openid in place.
                                        setLoginInfo(null);
                                        return;
                                    }

                                }

                                // Marks the session so loadFavorite sends userpid instead of pid.
                                login.setWxlogin(true);
                                setLogin(true);
                                setLoginInfo(login);

                                try {
                                    // The stored record gets the same wxlogin flag; if the body is
                                    // not valid JSON nothing is saved but the in-memory login
                                    // stays set.
                                    save("login", new JSONObject((String) result.obj).put("wxlogin", true).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        login == null ? getString(R.string.fail_login)
                                                : login.getErrmsg(),
                                        Toast.LENGTH_SHORT).show();
                                // On failure only the in-memory session is cleared; stored keys
                                // stay as they were.
                                setLogin(false);
                                setLoginInfo(null);
                            }
                        }
                    });
            request.execute();
        }
    }
}
