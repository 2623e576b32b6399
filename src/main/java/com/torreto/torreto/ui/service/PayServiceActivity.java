/*
 * Shows a bill for one service and starts its WeChat payment. onCreate copies the bill fields from
 * the launching intent, then getServiceInfo requests ServiceInfo.html. Only that request's success
 * callback replaces tagScore with the server's value and calls initView, so the views are bound
 * and filled after the response arrives, not in onCreate. Pressing submit runs createOrder, which
 * asks the server for an Order and hands it to WechatPay. onBackPressed and onPaySuccess decide
 * which screen follows this one.
 */
package com.torreto.torreto.ui.service;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.TorretoServiceInfo;
import com.torreto.torreto.entity.Order;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.pay.wechat.WechatPay;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.main.IndexActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiceActivity extends BaseActivity implements View.OnClickListener {
	private TextView content, explain, limited, payment, ordId, task_tag_score, task_tag_name, nickName;
	private ImageView sex;
	private CorpShapeImageView headImg, task_tag_img;
	private Order mOrder;
	/**
	 * These strings come from the intent extras; tagScore starts as "0" and is later overwritten
	 * by the service-info response.
	 */
	private String payServiceId, payOrderNum, payTime, paymoney, explainStr, tagName, tagColor, tagScore = "0";
	private User user;
	/**
	 * Set to true by initView when payTime is zero or less.
	 */
	private boolean isOutDate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payServiceId = getIntent().getStringExtra("payServiceId");
		payOrderNum = getIntent().getStringExtra("payOrderNum");
		payTime = getIntent().getStringExtra("payTime");
		paymoney = getIntent().getStringExtra("payment");
		explainStr = getIntent().getStringExtra("explainStr");
		tagName = getIntent().getStringExtra("tagName");
		tagColor = getIntent().getStringExtra("tagColor");
		tagScore = getIntent().getStringExtra("tagScore");

		// An absent or empty extra becomes "0"; getServiceInfo later replaces it with the server's
		// score.
		if (TextUtils.isEmpty(tagScore))
			tagScore = "0";
		setContentView(R.layout.activity_release_servie);
		setHeader("服务账单", -1, this);
		user = UserManager.getUser();
		// user must be set before this call because initView, run from the request's success
		// callback, reads it.
		getServiceInfo();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too close together are dropped by isFastDoubleClick, so one quick
		// double tap cannot create two orders.
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.submit:
				createOrder();
				break;
			case R.id.banner_back:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		List<Activity> list = MyApplication.getInstance().getActivityList();
		// The size check guards the index size - 2, the activity just below this one; when that is
		// IndexActivity, MyTaskActivity is opened before finishing, so back does not return
		// straight to IndexActivity.
		if (list.size() > 1 && list.get(list.size() - 2) instanceof IndexActivity) {
			ActivityUtil.next(this, MyTaskActivity.class);
			finish();
		} else {
			finish();
		}
	}

	public void onPaySuccess() {
		Bundle bundle = new Bundle();
		bundle.putString("id", payServiceId);
		bundle.putString("nestId", UserManager.getUser().getNestId());
		// ServiceDetailActivity receives the service id and the current user's nest id, read fresh
		// from UserManager rather than from the user field.
		ActivityUtil.next(mContext, ServiceDetailActivity.class, bundle, 3);
	}

	private void createOrder() {

		RequestParams params = new RequestParams();
		params.put("serviceId", payServiceId);

		String url = "CreateOrder.html";
		// The parser maps the whole response JSON onto Order with fastjson; onSuccess receives
		// that Order, keeps it in mOrder and starts the WeChat payment with it.
		HttpClientApi.get(this, url, params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return JSON.parseObject(json.toString(), Order.class);
			}

		}, new HttpResponseHandler() {

			@Override
			public void onStart() {
				// The waiting dialog is shown in onStart and cancelled in onFinish, so it covers
				// both success and failure.
				showWaitingDialog(null);
			}

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				LogTool.i("----statusCode------" + statusCode);
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				mOrder = (Order) response;
				LogTool.i("-----toString----" + mOrder.toString());
				new WechatPay(mContext).pay(mOrder);
			}

		});
	}

	private void initView() {
		headImg = (CorpShapeImageView) findViewById(R.id.headImg);
		task_tag_img = (CorpShapeImageView) findViewById(R.id.task_tag_img);
		nickName = (TextView) findViewById(R.id.nickName);
		content = (TextView) findViewById(R.id.content);
		explain = (TextView) findViewById(R.id.explain);
		limited = (TextView) findViewById(R.id.limet_time);
		payment = (TextView) findViewById(R.id.payment);
		ordId = (TextView) findViewById(R.id.ordId);
		task_tag_name = (TextView) findViewById(R.id.task_tag_name);
		task_tag_score = (TextView) findViewById(R.id.task_tag_score);
		sex = (ImageView) findViewById(R.id.sex);

		// The order-number row and its divider are hidden when no order number was passed, and
		// shown with the number otherwise.
		if (TextUtils.isEmpty(payOrderNum)) {
			findViewById(R.id.ordId_ll).setVisibility(View.GONE);
			findViewById(R.id.ordId_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ordId_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.ordId_line).setVisibility(View.VISIBLE);
			ordId.setText(payOrderNum);
		}
		payment.setText(paymoney + "元");

		ImageLoader.getInstance().displayImage(user.getHeadPic(), headImg, GlobalConfig.avatarOption);
		nickName.setText(user.getNickname());
		content.setText("(" + user.getAge() + "岁)    诚信度: " + user.getCredit());

		// Genders 1, 2 and 3 pick matching icons; any other value leaves the icon as laid out.
		switch (user.getGender()) {
		case 1:
			sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_icon_1));
			break;
		case 2:
			sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_icon_2));
			break;
		case 3:
			sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_icon_3));
			break;

		default:
			break;
		}

		// tagColor is a hex string without '#', so "ff8800" becomes "#ff8800" for parseColor; the
		// same color tints the swatch, the name and the score.
		task_tag_img.setImageDrawable(new ColorDrawable(Color.parseColor("#" + tagColor)));
		task_tag_name.setText(tagName);
		task_tag_name.setTextColor(Color.parseColor("#" + tagColor));
		task_tag_score.setText(tagScore);
		task_tag_score.setTextColor(Color.parseColor("#" + tagColor));
		explain.setText(explainStr);

		// 设置时间
		long time = Long.valueOf(payTime);
		limited.setText(UiUtils.formatTime(time));
		if (time > 0) {
			limited.setTextColor(getResources().getColor(R.color.gray_8e8e));
		} else {
			isOutDate = true;
			limited.setTextColor(getResources().getColor(R.color.orange_f94f00));
		}

	}

	private void getServiceInfo() {
		RequestParams params = new RequestParams();
		params.put("serviceId", payServiceId);
		HttpClientApi.get(this, "ServiceInfo.html", params, TorretoServiceInfo.class, "serviceInfo", false, new HttpResponseHandler() {

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}

			@Override
			public void onStart() {
				showWaitingDialog(null);
			}

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				TorretoServiceInfo serviceInfo = (TorretoServiceInfo) response;
				// The server score replaces the intent value before initView writes it to
				// task_tag_score.
				tagScore = serviceInfo.getTagScore();
				initView();
			}
		});
	}

}
