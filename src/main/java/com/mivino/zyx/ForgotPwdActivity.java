/*
 * Runs a two-step password reset: step 1 checks the user name and phone locally, asks the server
 * to send a code, then has the server verify the typed code; step 2 checks the new password twice
 * and posts the reset. Each request is signed with HttpParams and Utils.getSign and answers
 * through onResult, which tells them apart by request id. userName, phoneNumber and checkCode are
 * filled in step 1 and reused by the step 2 post. The two steps are sibling views toggled by
 * visibility, and the back arrow and back key return from step 2 to step 1. A Runnable on handler
 * counts down before the code button works again.
 */
package com.mivino.zyx;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;

public class ForgotPwdActivity extends BaseActivity implements OnHttpRequestListener, View.OnClickListener {
    
    private ImageView back;
    private TextView title;
    private View step1View, step2View;
    
    // step1
    private EditText edtxtUser, edtxtPhone, edtxtCheckCode;
    private Button btnGetCheckCode, btnNextStep;
    
    // step2
    private EditText edtxtNewPwd, edtxtNewPwd2;
    private Button btnCommit;
    
    /**
     * Saved by getCheckCode (user, phone) and nextStep (code) and sent again by commitNewPwd, so
     * the reset uses the values from the last accepted requests, not whatever step 1's fields hold
     * now.
     */
    private String userName, phoneNumber, checkCode;
    
    /**
     * 获取验证码间隔
     */
    private static final int GETCHECKCODE_COUNTDOWN = 60;
    /**
     * Passed to execute and returned as result.what; onResult switches on them, so the three
     * values must stay distinct.
     */
    private static final int REQUEST_GETCHECKCODE = 1;
    private static final int REQUEST_CHECKREGCODE = 2;
    private static final int REQUEST_RESETPWD = 3;
    /**
     * Seconds still to show on the code button; shared with enableTickRunable and put back to
     * GETCHECKCODE_COUNTDOWN at the end of each countdown, so every countdown starts from 60.
     */
    private int countDown = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        initView();
        String title = getIntent().getStringExtra("title");
        if (title != null)
            this.title.setText(title);
        countDown = GETCHECKCODE_COUNTDOWN;
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        step1View = findViewById(R.id.id_findpwd_step1);
        step2View = findViewById(R.id.id_findpwd_step2);
        // Only step 1 shows at first; steps are swapped by visibility alone, so text typed in step
        // 1 is kept when the user goes back from step 2.
        step1View.setVisibility(View.VISIBLE);
        step2View.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.id_titlebar_back);
        title = (TextView) findViewById(R.id.id_titlebar_title);
        back.setOnClickListener(this);
        
        edtxtUser = (EditText) findViewById(R.id.id_findpwd_user);
        edtxtPhone = (EditText) findViewById(R.id.id_findpwd_phone);
        edtxtCheckCode = (EditText) findViewById(R.id.id_findpwd_checkcode);
        btnGetCheckCode = (Button) findViewById(R.id.id_findpwd_getcheckcode);
        btnNextStep = (Button) findViewById(R.id.id_findpwd_nextstep);
        btnGetCheckCode.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
        
        edtxtNewPwd = (EditText) findViewById(R.id.id_findpwd_newpwd);
        edtxtNewPwd2 = (EditText) findViewById(R.id.id_findpwd_newpwd2);
        btnCommit = (Button) findViewById(R.id.id_findpwd_commit);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_findpwd_getcheckcode:
            getCheckCode();
            break;
        case R.id.id_findpwd_nextstep:
            nextStep();
            break;
        case R.id.id_findpwd_commit:
            commitNewPwd();
            break;
        case R.id.id_titlebar_back:
            // From step 2 the back arrow only returns to step 1; from step 1 it hides the keyboard
            // and closes the screen.
            if (step2View.getVisibility() == View.VISIBLE) {
                step1View.setVisibility(View.VISIBLE);
                step2View.setVisibility(View.GONE);
            } else {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtxtCheckCode.getWindowToken(), 0);
                finish();
            }
            break;
        }
    }
    private void commitNewPwd() {
        // Both fields are trimmed, so spaces at either end are dropped before the length check and
        // are not sent.
        String newPwd = edtxtNewPwd.getText().toString().trim();
        String newPwd2 = edtxtNewPwd2.getText().toString().trim();
        int length = newPwd.length();
        // Length must be 6 to 14 after trimming: "abc12" (5) is rejected, "abc123" (6) passes. The
        // confirmation is checked the same way before the two are compared.
        if (length < 6 || length > 14) {
            Toast.makeText(this, "请输入6-14位密码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            length = newPwd2.length();
            if (length < 6 || length > 14) {
                Toast.makeText(this, "请输入6-14位确认密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Reached only when both lengths are valid, so this message means the texts
                // differ, not that one is too short.
                if (!newPwd.equals(newPwd2)) {
                    Toast.makeText(this, "确认密码和密码不一致，请检查您的输入", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    HttpParams params = new HttpParams();
                    // userName and phoneNumber come from getCheckCode and checkCode from nextStep;
                    // these keys differ from the ones used there ("mobile" instead of
                    // "mobilenum").
                    params.put("username", userName);
                    params.put("mobile", phoneNumber);
                    params.put("newpassword", newPwd);
                    params.put("code", checkCode);
                    // Every parameter must be put before getSign is called, because the signature
                    // is computed from params at that point and appended as "sign". The new
                    // password goes in the body, not the url.
                    params.put("t", String.valueOf(Utils.getServerTime(this)));
                    String postData = params.getSignParams("sign", Utils.getSign(params, Constants.SIGN_KEY));
                    // Sent as a POST body rather than a signed url; the answer comes back to
                    // onResult under REQUEST_RESETPWD.
                    HttpRequest request = new HttpRequest(Urls.RECOVERPASSWORD, "POST", postData, this);
                    request.execute(REQUEST_RESETPWD);
                }
            }
        }
    }
    
    private void getCheckCode() {
        String user = edtxtUser.getText().toString().trim();
        String phone = edtxtPhone.getText().toString().trim();
        // User name is 6-14 letters, digits or underscores. Phone is "1", a digit from 3 to 9,
        // then nine digits, e.g. 13812345678. Wrong input keeps those of the last code request.
        if (Utils.isEmptyOrNull(user) || !user.matches(Constants.PATTERN_USERNAME)
                || Utils.isEmptyOrNull(phone) || !phone.matches(Constants.PATTERN_PHONENUMBER)) {
            Toast.makeText(this, "用户名／手机号输入错误", Toast.LENGTH_SHORT).show();
        } else {
            // The fields are updated only for input that passed the checks above, so a failed
            // attempt leaves the earlier values in place.
            userName = user;
            phoneNumber = phone;
            HttpParams params = new HttpParams();
            params.put("mobilenum", phoneNumber);
            params.put("t", String.valueOf(Utils.getServerTime(this)));
            params.put("a", "repasswd");
            params.put("username", userName);
            // The signature is computed over all four params and added as "sign" to the GET url;
            // the server sends the code by text to phoneNumber.
            String url = params.getSignUrl(Urls.GET_CHECKCODE, "sign", Utils.getSign(params, Constants.SIGN_KEY));
            HttpRequest request = new HttpRequest(url, this);
            request.execute(REQUEST_GETCHECKCODE);
        }
    }
    
    private void nextStep() {
        checkCode = edtxtCheckCode.getText().toString().trim();
        // Only a lower bound: "12345" is rejected, while "123456" and "1234567" are both sent for
        // the server to judge.
        if (checkCode.length() < 6) {
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
        } else {
            HttpParams params = new HttpParams();
            // Uses the phone number saved by the last accepted getCheckCode and the same
            // "repasswd" action, so the server checks the code against that request.
            params.put("mobile", phoneNumber);
            params.put("t", String.valueOf(Utils.getServerTime(this)));
            params.put("a", "repasswd");
            params.put("code", checkCode);
            String url = params.getSignUrl(Urls.CHECKREGCODE, "sign", Utils.getSign(params, Constants.SIGN_KEY));
            HttpRequest request = new HttpRequest(url, this);
            request.execute(REQUEST_CHECKREGCODE);
        }
    }

    @Override
    public void onResult(HttpResult result) {
        Utils.log(result.toString());
        // what is the id given to execute. Each case parses a SimpleBean and treats a null bean
        // (unparsable body) or an errid other than OK as failure, showing the server's errmsg when
        // there is a bean and a fixed text otherwise.
        switch (result.what) {
        case REQUEST_RESETPWD:
            SimpleBean resetBean = SimpleBean.fromJson((String) result.obj);
            if (resetBean == null || resetBean.getErrid() != SimpleBean.OK) {
                Toast.makeText(this, resetBean != null ? resetBean.getErrmsg() : "找回密码失败", Toast.LENGTH_SHORT).show();
            } else {
                // On success the server's own message is shown, then the keyboard is hidden and
                // the screen closes.
                Toast.makeText(this, resetBean.getErrmsg(), Toast.LENGTH_SHORT).show();
                // 隐藏输入法
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtxtNewPwd.getWindowToken(), 0);
                finish();
            }
            break;
        case REQUEST_GETCHECKCODE:
            SimpleBean codeBean = SimpleBean.fromJson((String) result.obj);
            if (codeBean == null || codeBean.getErrid() != SimpleBean.OK) {
                Toast.makeText(this, codeBean != null ? codeBean.getErrmsg() : "获取验证码失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
                // The button stays disabled until the countdown reaches zero, so the user cannot
                // ask for another code during that time.
                btnGetCheckCode.setEnabled(false);
                startEnableTick();
            }
            break;
        case REQUEST_CHECKREGCODE:
            SimpleBean checkBean = SimpleBean.fromJson((String) result.obj);
            if (checkBean == null || checkBean.getErrid() != SimpleBean.OK) {
                Toast.makeText(this, checkBean != null ? checkBean.getErrmsg() : "验证码输入错误", Toast.LENGTH_SHORT).show();
            } else {
                // Step 2 opens only after the server accepts the code; checkCode already holds the
                // value it accepted.
                step1View.setVisibility(View.GONE);
                step2View.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Each run shows the current number and reposts itself one second later: with countDown at 60
     * the button reads 60, 59 … 1 over about sixty seconds, and the run that finds 0 re-enables
     * the button, restores its label and resets countDown.
     */
    private Runnable enableTickRunable = new Runnable() {
        @Override
        public void run() {
            if (countDown > 0) {
                handler.postDelayed(this, 1000);
                btnGetCheckCode.setText(String.format(getString(R.string.again_get_checkcode), countDown));
                countDown--;
            } else {
                btnGetCheckCode.setEnabled(true);
                btnGetCheckCode.setText(R.string.got_verification_code);
                countDown = GETCHECKCODE_COUNTDOWN;
            }
        }
    };
    /**
     * Zero delay makes the first tick, showing 60, run at once on handler.
     */
    private void startEnableTick() {
        handler.postDelayed(enableTickRunable, 0);
    }
    @Override
    public void onBackPressed() {
        // Same step handling as the back arrow, but from step 1 the default back behaviour runs
        // without hiding the keyboard.
        if (step2View.getVisibility() == View.VISIBLE) {
            step1View.setVisibility(View.VISIBLE);
            step2View.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
