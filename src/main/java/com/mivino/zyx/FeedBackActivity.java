/*
 * Sends a non-empty, trimmed feedback text to the server as a signed POST, tagged with the
 * logged-in user's name and pid. Success closes the screen; any other answer leaves it open with a
 * failure message. A text watcher keeps a counter showing how many of the 150 characters are left.
 */
package com.mivino.zyx;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;

/**
 * 反馈界面
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
    /**
     * Character budget the counter counts down from.
     */
    private static final int INPUT_COUNT = 150;

	private ImageView back;
	private TextView title;
    private EditText input;
    private TextView count;
    private Button affirm;
    
    private ZyxApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        application = (ZyxApplication)getApplication();
        initView();
        String titlestr = getIntent().getStringExtra("title");
        if(titlestr!=null)title.setText(titlestr);
    }

    private void initView() {
    	back = (ImageView) findViewById(R.id.id_titlebar_back);
    	title = (TextView) findViewById(R.id.id_titlebar_title);
    	back.setOnClickListener(this);
        input = (EditText)findViewById(R.id.id_feedback_input);
        input.addTextChangedListener(this);
        count = (TextView)findViewById(R.id.id_feedback_count);
        count.setText(String.format(getString(R.string.input_count), INPUT_COUNT));
        affirm = (Button)findViewById(R.id.id_feedback_affirm);
        affirm.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_feedback_affirm:
			feedback();
			
			break;
		case R.id.id_titlebar_back:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			finish();
			break;
		}
	}

	private void feedback() {
		String text = input.getText().toString().trim();
		if (text.length() <= 0) {
			Toast.makeText(this, "必填项不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Uses the stored login info without checking the login state first.
			LoginBean loginInfo = application.getLoginInfo();
	
			HttpParams params = new HttpParams();
			params.put("username",loginInfo.getPname());
			params.put("message",text);
			// WeChat logins identify the user by userpid, others by pid.
			params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
			params.put("t",String.valueOf(Utils.getServerTime(this)));
			
			String postData = params.getSignParams("sign", Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(Urls.FEED_BACK, "POST",postData,this);
			// No request code is given, so onResult treats every result the same way.
			request.execute();
		}
	}

	@Override
	public void onResult(HttpResult result) {
		// An unparsable response and a non-OK errid both show the same failure message.
		SimpleBean bean = SimpleBean.fromJson((String)result.obj);
		if(bean != null && bean.getErrid() == SimpleBean.OK){
			Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int length) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputed from the whole text after every edit; for example, 20 characters show 130.
		count.setText(String.format(getString(R.string.input_count), INPUT_COUNT - s.length()));
	}

}
