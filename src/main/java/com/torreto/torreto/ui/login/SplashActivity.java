/*
 * Runs the launch screen and decides where the app goes next. onCreate loads the cached user and
 * starts the push SDK. It sets whereGo when a user exists, the stored "LoginDate" is under 30 days
 * old and the stored "Status" is "LOGINED". startTimer then sends messages to mHandler. The first
 * message opens an address screen for a remembered login, or calls goHomeOrGuide, which waits out
 * the rest of the minimum display, clears every stored login and opens GuideActivity.
 */
package com.torreto.torreto.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.AddressMapActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.ui.main.MainActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.DateUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Minimum time in milliseconds the splash stays visible, measured from mCreateTime by
	 * goHomeOrGuide.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	private SharedPreferencesManager mSpManager;
	private Timer mTimer;
	/**
	 * True only when a cached user has a recent, LOGINED session; chosen once in onCreate and read
	 * by the handler.
	 */
	private boolean whereGo = false;
	private long day;
	private UserInfo mUser;
	
	/**
	 * Taken at creation; it is both the "now" for the login-age check and the start of the minimum
	 * display time.
	 */
	private Calendar mCreateTime;
	
	/**
	 * Created during construction on the main thread, so the Timer thread's messages are handled
	 * on the UI thread, where starting activities is allowed.
	 */
	private Handler mHandler = new Handler(){
        // 定义处理消息的方法

        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(mTimer == null)
        		return;
        	String guideKey = GlobalConfig.GUIDE_KEY + GlobalConfig.GUIDE_VERSION;
    		String guideShowTime = mSpManager.get(guideKey, null);
        	// The remembered-login path also needs the guide key written by an earlier
        	// goHomeOrGuide; without it the user goes through the guide and logout instead.
        	if(whereGo && guideShowTime != null){
        		// Refreshing the stored date makes the 30-day window count from this launch, not
        		// the first login.
        		mSpManager.put("LoginDate", Calendar.getInstance().getTime().getTime()+"");
        		//不退出，直接跳转
        		if(!TextUtils.isEmpty(mUser.getLocationId())){
        			Bundle b = new Bundle();
        			b.putInt("already_set_map", 1);
        			ActivityUtil.next(mContext, AddressMapActivity.class, b, 1133);
        		}else{
            		ActivityUtil.next(mContext, AddressSetActivity.class, true);
        		}
        	}else{
        		
        		goHomeOrGuide();
        	}
        	// The first message cancels the timer; messages it had already queued find mTimer null
        	// and navigate no more.
        	mTimer.cancel();
        	mTimer = null;
        };
    };  

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_splash);
	        mCreateTime = Calendar.getInstance();
	        mSpManager = new SharedPreferencesManager();
	        mUser = UserInfoManager.getUser();
	        PushManager.getInstance().initialize(this.getApplicationContext());
	        String mStatus = mSpManager.get("Status", "123");
	        String mLoginDate = mSpManager.get("LoginDate", null);
	        if(mUser != null){
	        	// Days between now and the last stored login, e.g. 10 days ago gives 10 and
	        	// passes; 30 or more fails and the user is sent to the guide.
	        	day = DateUtil.getDaysDiff(mCreateTime.getTime().getTime()+"", mLoginDate);
	        	if(-1 < day && day < 30 && mStatus.equals("LOGINED") ){
	        		whereGo = true;
	        		startTimer();
	        	}else{
	        		whereGo = false;
	        		startTimer();
	        	}
	        }else{
	        	whereGo = false;
	        	startTimer();
	        }
	    }

	/**
	 * First tick after 500 ms, then one every 1000 ms, until the handler cancels the timer on its
	 * first message.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 500, 1000);
	}
	 
	/**
	 * Waits until SPLASH_DISPLAY_LENGHT has passed since creation: reaching here 300 ms after
	 * onCreate waits 700 ms, and after 1200 ms the negative wait is clamped to 0.
	 */
	private void goHomeOrGuide() {
		Calendar now = Calendar.getInstance();
		long diff = now.getTime().getTime() - mCreateTime.getTime().getTime();
		diff = SPLASH_DISPLAY_LENGHT - diff;
		if(diff < 0){
			diff = 0;
		}
		// 启动界面至少展示1s后再跳转
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 一个界面跳转
				String guideKey = GlobalConfig.GUIDE_KEY + GlobalConfig.GUIDE_VERSION;
				String guideShowTime = mSpManager.get(guideKey, null);
				// The flag is false only on the run that first finds the guide key missing; that
				// run writes the key, so later runs pass true.
				boolean isFirstLogin = true;
				if (guideShowTime == null) {
					mSpManager.put(guideKey, "true");
					isFirstLogin = false;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirstLogin", isFirstLogin);
				
				// Wipes the stored session and both user caches, so the next launch sees no user
				// and comes back through the guide.
				mSpManager.remove("Status");// 删除登录状态
				mSpManager.remove("LoginDate");// 删除登录时间
				UserInfoManager.logoutUser();
				UserManager.logoutUser();
				ActivityUtil.next(SplashActivity.this, GuideActivity.class,
						bundle, 0, R.anim.fade_in, R.anim.fade_out, true);
			}
		}, diff);
	}
	
	private void UpdateSessionStatus() {
		RequestParams params = new RequestParams();
		
		HttpClientApi.get(this, "UpdateSessionStatus.html", params, new BaseParser(){
			@Override
			public Object parseIType(JSONObject jsonObject)
					throws JSONException {
				String sessionId = jsonObject.getString("sessionId");
				User user = UserManager.getUser();
				if(user == null){
					user = new User();
				}
				user.setSession(sessionId);
				UserManager.setUser(user);
				return jsonObject.getString("status");
			}
		}, new HttpResponseHandler() {
			
			@Override
			public void onSuccess(Object result) {
				if("LOGINED".equals(result.toString())){
					ActivityUtil.next(mContext, MainActivity.class,true);
				}else{
					goHomeOrGuide();
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg,boolean isTimeORError) {
				showToastMsg(strMsg);
			}
		});
	}
	 
}
