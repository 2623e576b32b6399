/*
 * Publishes a service request after validating the description, price and duration fields and
 * checking that the cached user has a bound phone and WeChat. If WeChat is not bound, the screen
 * gets a state string from the server and starts a WeChat authorization with it. The result comes
 * back through login, which forwards the returned code to the server in UpdateOpenid, and that
 * marks the cached user as bound. A successful publish opens the order tabs. One waiting dialog
 * spans these asynchronous steps, so each path that ends the chain must cancel it.
 */
package com.torreto.torreto.ui.label;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.PopupAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.picker.OnMyClickListener;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.TimeDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseServiceActivity extends BaseActivity implements View.OnClickListener{
	private EditText etPayMoney;
	private EditText etServiceContent;
	private TextView etSetTime;
	private IWXAPI mWeixinAPI;
	/**
	 * Set by login from a successful authorization response and read by UpdateOpenid, so login
	 * must run before UpdateOpenid sends the request.
	 */
	private String wxCode;
	private String wxState;
	private String wxLang;
	private String wxCounty;
	private String tagId;
	/**
	 * Built by showPop; the popup's item clicks index into this list by position.
	 */
	private ArrayList<String> times;
	private PopupWindow popupWindow;
	private ImageView hestoryImge;
	Animation animation1;
	Animation animation2;
	private TextView banner_back;
	private UserInfo userInfo;
	private TextView limit;
	private LinearLayout llServiceTime;
	private String tagName;
	/**
	 * Zero, the intent default, means no appointed user; releaseService sends appointUserId only
	 * when it is nonzero.
	 */
	private int appointUserId;

	@Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.release_service_activity);
      // Created once here; later used to check that WeChat is installed, to register the app and
      // to send the authorization request.
      mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
      Intent intent=getIntent();
      tagId=intent.getStringExtra("tagId");
      tagName=intent.getStringExtra("tagName");
      appointUserId=intent.getIntExtra("appointUserId", 0);
      if(!TextUtils.isEmpty(tagName)){
      	setHeader(tagName,-1,this);
      }else{
      	 setHeader("发布服务",-1,this);
      }
      initView();
   }
	private void initView() {
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		hestoryImge = (ImageView) findViewById(R.id.hestoryImge);
		limit = (TextView) findViewById(R.id.limit);
      etServiceContent=(EditText) findViewById(R.id.et_service_content);
      etServiceContent.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Shows how much of the 144-character allowance is left; for example, 10 typed
					// characters give 限134字内.
					int currentCount = 144-s.length();
					limit.setText("限"+currentCount + "字内");
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
      etPayMoney=(EditText) findViewById(R.id.et_pay_money);
      etPayMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 try {
					// The text is parsed as an integer, so a decimal such as 12.5 or an empty
					// field throws and the catch ignores it; only whole values above 1000 are
					// clamped. Setting "1000" fires this watcher again, but 1000 is not above the
					// limit, so it stops there.
					if(Integer.valueOf(etPayMoney.getText().toString().trim())>1000){
						 etPayMoney.setText("1000");
						 // Moves the cursor to the end of the replaced text so that typing
						 // continues after it.
						 etPayMoney.setSelection(etPayMoney.getText().length());
					 }
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
      etSetTime=(TextView) findViewById(R.id.et_settime);
      etSetTime.setOnClickListener(this);
      llServiceTime=(LinearLayout) findViewById(R.id.ll_service_time);
      llServiceTime.setOnClickListener(this);
		// animation1 turns the arrow by 180 degrees and animation2 turns it by -180 degrees; each
		// takes 200 ms and keeps its final angle.
		animation1 = new RotateAnimation(0f, 180f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		animation1.setDuration(200);
		animation1.setFillAfter(true);
		animation2 = new RotateAnimation(0f, -180f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		animation2.setDuration(200);
		animation2.setFillAfter(true);
   }
	@Override
	public void onClick(View v) {
		// Drops a click that comes too soon after the previous one, so a double tap cannot submit
		// or open dialogs twice.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			hideSoftInput();
			break;
		case R.id.bt_release_service:
			// The checks run in order and stop at the first failure: empty content, empty price,
			// no bound phone, no bound WeChat. The service is published only when all of them
			// pass.
			if (etServiceContent.getText().length() < 1) {
				showToastMsg("发布内容不能为空");
			} else if (etPayMoney.getText().length() < 1) {
				showToastMsg("心理价位不能为空");
			} else if(TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())){
				new NewCustomDialog(this, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtil.next(ReleaseServiceActivity.this, PhoneInputActivity.class);
					}
				}, true).show();
			}else if (!UserInfoManager.getUser().isWeixin()) {
				new NewCustomDialog(mContext, "提示", "未绑定微信，是否去绑定？", "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// If WeChat is not installed, offers to open its download page in
								// a browser instead of starting authorization.
								if (!mWeixinAPI.isWXAppInstalled()) {
									new CustomDialog(mContext, "提示", "未安装微信，是否安装？", "取消",
											"好", null,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													try {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri
																.parse("http://weixin.qq.com");
														intent.setData(content_url);
														startActivity(intent);
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											}, true).show();
								} else {
									// This waiting dialog is closed by a failed UpdateState, by a
									// result other than ERR_OK in login, or by
									// UpdateOpenid's onFinish.
									showWaitingDialog(null);
									UpdateState();
								}
							}
						}, true).show();
			}else{
				releaseService();
			}
			break;
			case R.id.ll_service_time:
			case R.id.et_settime:
				TimeDialog timeDialog=new TimeDialog(mContext, 1, new OnMyClickListener() {
					@Override
					public void onMyClick(String str) {
						// A validity of zero minutes is refused, and the field falls back to 15
						// minutes.
						if(str.equals("0")){
							showToastMsg("有效期不能为0分钟");
							etSetTime.setText("15分钟");
						}else{
							etSetTime.setText(str+"分钟");
						}
					}
				});
					timeDialog.show();
					WindowManager.LayoutParams attributes = timeDialog.getWindow().getAttributes();
					// Sets the dialog width to 90 percent of the screen; for example, a 1080 px
					// screen gives 972.
					attributes.width=(int) (UiUtils.getScreenWidth()*0.9);
					timeDialog.getWindow().setAttributes(attributes);
				break;
		default:
			break;
		}
	}
	/**
	 * On success, sends the server's state string as the state of a WeChat authorization request
	 * with snsapi_userinfo scope. The reply reaches login, not this method.
	 */
	private void UpdateState() {
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "UpdateState.html", params, new BaseParser() {
			@Override
			public Object parseIType(JSONObject jsonObject) throws JSONException {
				return jsonObject.getString("state");
			}
		}, new HttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				// A failure ends the chain here, so the dialog opened before this request is
				// closed.
				cancelWaitingDialog();
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				// Registers the app id with the WeChat API right before the authorization request
				// is sent.
				mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);

				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = response.toString();
				mWeixinAPI.sendReq(req);
			}
		});
	}
	/**
	 * Denial, cancellation and any other non-OK code close the waiting dialog. Only ERR_OK
	 * continues: it casts the response to SendAuth.Resp, stores the code, state, language and
	 * country, and calls UpdateOpenid.
	 */
	public void login(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权

				cancelWaitingDialog();
				showToastMsg("登录未完成");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消

				cancelWaitingDialog();
				showToastMsg("取消登录");
				break;
			case BaseResp.ErrCode.ERR_OK:  //用户同意

				wxCode = ((SendAuth.Resp)resp).code;
				wxState = ((SendAuth.Resp)resp).state;
				wxLang = ((SendAuth.Resp)resp).lang;
				wxCounty = ((SendAuth.Resp)resp).country;
				UpdateOpenid();
				break;
			default:
				cancelWaitingDialog();
				break;
		}
	}
	
		private void UpdateOpenid(){
			RequestParams params = new RequestParams();
			// Sends the four values that login stored from the authorization response.
			params.add("code", wxCode);
			params.add("state", wxState);
			params.add("lang", wxLang);
			params.add("country", wxCounty);
			HttpClientApi.get(this, "UpdateOpenid.html", params, new BaseParser() {
				@Override
				public Object parseIType(JSONObject jsonObject) throws JSONException {
					return null;
				}
			}, new HttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, String responseString, boolean isServerError) {
					showToastMsg(responseString);
					// session id and auth code are not sent to analytics
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("state", wxState);
					map.put("lang", wxLang);
					map.put("country", wxCounty);
					map.put("statusCode", String.valueOf(statusCode));
					map.put("responseString", responseString);
					map.put("isServerError", String.valueOf(isServerError));
					// Logs the failure as an analytics event that carries the status code, the
					// response text and the server-error flag.
					MobclickAgent.onEvent(mContext, "onUpdateOpenidFailure", map);
				}
				@Override
				public void onSuccess(Object response) {
					showToastMsg("微信绑定成功");
						// Updates the cached user, so the next release click passes the WeChat
						// check without another authorization.
						userInfo = UserInfoManager.getUser();
						userInfo.setWeixin(true);
						UserInfoManager.setUser(userInfo);
				}
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the waiting dialog always closes at
					// the end of the chain.
					cancelWaitingDialog();
				}
			});
		}
		private void releaseService() {
			RequestParams params = new RequestParams();
			params.put("tagId", tagId);
			params.put("content", etServiceContent.getText().toString().trim());
			if (appointUserId != 0) {
				params.put("appointUserId", appointUserId);
			}
			try {
				// The price is parsed as a double, so a decimal such as 12.5 is accepted here even
				// though the watcher clamps only whole numbers. Values outside 0–1000 stop with a
				// message, and unparsable text goes to the catch.
				if(Double.valueOf(etPayMoney.getText().toString().trim())<0 || Double.valueOf(etPayMoney.getText().toString().trim())>1000){
					showToastMsg("支付金额0-1000元");
					return;
				}
				params.put("planPayment", Double.valueOf(etPayMoney.getText().toString().trim()));
			} catch (Exception e) {
				showToastMsg("请正确输入金额");
				return;
			}
			// Sends the duration as a bare number by stripping the minute suffix; for example,
			// 30分钟 is sent as 30.
			params.put("limited", etSetTime.getText().toString().replace("分钟", ""));
			
			HttpClientApi.get(this, "v11/PublishService.html", params, new BaseParser() {
				@Override
				public Object parseIType(JSONObject jsonObject) throws JSONException {
					return null;
				}
			}, new HttpResponseHandler() {
				@Override
				public void onStart() {
					// Shows the dialog when the request starts; onFinish closes it whether the
					// request succeeds or fails.
					showWaitingDialog(null);
				}  
				@Override
				public void onFinish() {
					cancelWaitingDialog();
				}
				@Override
				public void onFailure(int statusCode, String responseString, boolean isServerError) {
					showToastMsg(responseString);
				}
				@Override
				public void onSuccess(Object response) {
					showToastMsg("创建服务成功");
					Bundle bundle = new Bundle();
					// Opens the order tab screen on tab index 0 after a successful publish.
					bundle.putInt("tab_indext", 0);
					ActivityUtil.next(ReleaseServiceActivity.this,
							OrderTabhostActivity.class, bundle, -1, true);
				}
			});
		}
		
		/**
		 * Does nothing while a popup already exists. Otherwise it builds six fixed durations from
		 * 15 to 120 minutes and a dropdown as wide as the service time row, shown just below it.
		 * Picking an item writes the duration to the time field and dismisses the popup.
		 */
		private void showPop() {
			if (popupWindow == null) {
			times = new ArrayList<String>();
			times.add("15分钟");
			times.add("30分钟");
			times.add("45分钟");
			times.add("60分钟");
			times.add("90分钟");
			times.add("120分钟");
			    LinearLayout ll_service_time = (LinearLayout) findViewById(R.id.ll_service_time);
					View inflate = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.login_list_pop, null);
					ListView listView = (ListView) inflate.findViewById(R.id.nameSaveListview);
					popupWindow = new PopupWindow(inflate,ll_service_time.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
					PopupAdapter popAdapter = new PopupAdapter(this, times);
				
					popupWindow.showAsDropDown(ll_service_time,0,-2);
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_background));
					listView.setAdapter(popAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String s = times.get(position);
							etSetTime.setText(s);
							disPopuwindow();
						}
					});
			}
		}

		/**
		 * Setting popupWindow to null lets showPop build the popup again next time. The arrow
		 * rotates back and switches to the up icon.
		 */
		public void disPopuwindow() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				hestoryImge.startAnimation(animation2);// 开始动画
				hestoryImge.setImageResource(R.drawable.loginjiantou_up);
			}
		}
      @Override
      public boolean onTouchEvent(MotionEvent event) {
      	// Any touch that reaches the activity closes an open duration popup before normal touch
      	// handling runs.
      	disPopuwindow();
      	return super.onTouchEvent(event);
      	
      }
	}
