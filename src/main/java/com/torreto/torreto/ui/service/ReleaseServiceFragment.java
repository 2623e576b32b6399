/*
 * Collects a service post (text, tag, and a free or paid amount), validates it, sends it to
 * "PublishService.html", then opens either the payment screen or the service detail screen. The
 * tag comes from SelectTagActivity, which is started with request code 1, and is stored by
 * onActivityResult. onClick only calls releaseService once a tag, non-empty content, a valid
 * amount and a bound phone are all present. The response parser saves the service id, order number
 * and pay time into fields, and onSuccess reads them after it runs.
 */
package com.torreto.torreto.ui.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseFragment;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.NewCustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseServiceFragment extends BaseFragment implements View.OnClickListener {
	private EditText editContent;
	private CheckBox select_paid_free;
	private TextView select_tag;
	private EditText pay_money;
	private Tag tag;
	/**
	 * Written by the parser inside releaseService before onSuccess reads them; they hold nothing
	 * until a publish succeeds.
	 */
	private String payServiceId, payOrderNum, payTime;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_release_service, null);
		editContent = (EditText) view.findViewById(R.id.editContent);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.select_tag_ll).setOnClickListener(this);
		select_tag = (TextView) view.findViewById(R.id.select_tag);
		pay_money = (EditText) view.findViewById(R.id.pay_money);

		select_paid_free = (CheckBox) view.findViewById(R.id.select_paid_free);
		// A checked box means a free service: the amount row is hidden and input disabled, and
		// both onClick and releaseService then skip the amount.
		select_paid_free.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					view.findViewById(R.id.pay_money_ll).setVisibility(View.GONE);
					pay_money.setEnabled(false);
				} else {
					view.findViewById(R.id.pay_money_ll).setVisibility(View.VISIBLE);
					pay_money.setEnabled(true);
				}
			}
		});

		pay_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clamps the typed amount to 1..1000 yuan, e.g. "0" becomes "1" and "1500" becomes
				// "1000". The setText call fires this watcher again, but the new value is in
				// range, so it stops there. Empty or non-numeric text, or digits too long for a
				// long, throws NumberFormatException, which is swallowed and leaves the text as
				// typed.
				try {
					Long money = Long.valueOf(pay_money.getText().toString().trim());
					if (money < 1) {
						pay_money.setText("1");
						// setText puts the cursor at the start, so it is moved back to the end.
						pay_money.setSelection(pay_money.getText().length());
					}
					if (money > 1000) {
						pay_money.setText("1000");
						pay_money.setSelection(pay_money.getText().length());
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) return;
		switch (v.getId()) {
			case R.id.ok:
				// Checks run in order (tag, content, amount, phone binding); the first failure
				// shows a toast and breaks out without publishing.
				if (tag == null) {
					showToastMsg("请选择服务标签");
					break;
				}
				if (editContent.getText().toString().trim().length() < 1) {
					showToastMsg("发布内容不能为空");
					break;
				}
				if (!select_paid_free.isChecked()) {
					try {
						// The range is checked again because the watcher lets empty or unparsable
						// text through.
						if (Long.valueOf(pay_money.getText().toString().trim()) < 1 || Long.valueOf(pay_money.getText().toString().trim()) > 1000) {
							showToastMsg("支付金额1-1000元");
							break;
						}
					} catch (Exception e) {
						showToastMsg("请正确输入金额");
						break;
					}
				}
				// Without a bound phone, the dialog offers to open PhoneInputActivity, and nothing
				// is published.
				if (TextUtils.isEmpty(UserManager.getUser().getMobilePhone())) {
					new NewCustomDialog(getActivity(), "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.next(getActivity(), PhoneInputActivity.class);
						}
					}, true).show();
					break;
				}
				releaseService();
				break;
			case R.id.select_tag_ll:
				Intent intent = new Intent();
				intent.putExtra("tagType", 1);// 1:服务，2：活动
				intent.setClass(getActivity(), SelectTagActivity.class);
				startActivityForResult(intent, 1);// 该Intent的requestCode=1
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is checked, not requestCode; SelectTagActivity returns 1 with the Tag
		// under "Tag". The tag color is expected as hex digits without '#', e.g. "FF8800" becomes
		// "#FF8800".
		if (resultCode == 1 && data != null) {// 该返回结果的resultCode=1
			tag = (Tag) data.getExtras().get("Tag");
			select_tag.setText(tag.getTagName());
			select_tag.setBackgroundColor(Color.parseColor("#" + tag.getTagColor()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void releaseService() {
		RequestParams params = new RequestParams();
		params.put("serviceContent", editContent.getText().toString().trim());
		params.put("tagId", tag.getTagId());
		// The publish request sends content, tag id, a fixed limited value of "60" and the
		// payment.
		params.put("limited", "60");
		if (!select_paid_free.isChecked()) {
			try {
				// The amount is entered in yuan and sent in fen, e.g. 25 becomes 2500.
				params.put("payment", Long.valueOf(pay_money.getText().toString().trim()) * 100);//单位分
			} catch (Exception e) {
				showToastMsg("请正确输入金额");
				return;
			}
		} else {
			params.put("payment", "0");//单位分
		}

		HttpClientApi.get(getActivity(), "PublishService.html", params, new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// getString throws JSONException if serviceId or payTime is missing, while
				// optString gives "" for a missing orderNum.
				payServiceId = json.getString("serviceId");
				payOrderNum = json.optString("orderNum");
				payTime = json.getString("payTime");
				return null;
			}
		}, new HttpResponseHandler() {
			@Override
			public void onStart() {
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

			// A paid service goes to PayServiceActivity with the amount in yuan and the tag
			// details; a free one goes to ServiceDetailActivity with the new id and the user's
			// nestId. The host activity is finished in both cases.
			@Override
			public void onSuccess(Object response) {
				showToastMsg("创建服务成功");
				if (!select_paid_free.isChecked()) {
					Bundle bundle = new Bundle();
					bundle.putString("payServiceId", payServiceId);
					bundle.putString("payOrderNum", payOrderNum);
					bundle.putString("payTime", payTime);
					bundle.putString("payment", pay_money.getText().toString().trim());//单位元
					bundle.putString("explainStr", editContent.getText().toString().trim());
					bundle.putString("tagName", tag.getTagName());
					bundle.putString("tagColor", tag.getTagColor());
					bundle.putString("tagScore", tag.getTagScore());
					ActivityUtil.next(getActivity(), PayServiceActivity.class, bundle, 2);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("id", payServiceId);
					bundle.putString("nestId", UserManager.getUser().getNestId());
					ActivityUtil.next(getActivity(), ServiceDetailActivity.class, bundle, 12);
				}
				getActivity().finish();
			}
		});
	}

}
