/*
 * Collects and publishes a group activity. The user picks a tag in SelectTagActivity (request 1),
 * a time in a TimeDialog and, optionally, a map location in MapSelectActivity (request 99); the
 * results land in tag, actionTimestr and mLocationId. Pressing ok checks the inputs in a fixed
 * order and stops at the first failure with a message. It then either asks the user to bind a
 * phone or calls releaseAction, which sends everything to PublishActivity.html and closes the host
 * activity on success.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.picker.OnMyClickListener;
import com.torreto.torreto.ui.BaseFragment;
import com.torreto.torreto.ui.main.MapSelectActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.TimeDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActionFragment extends BaseFragment implements View.OnClickListener {
	private TextView select_tag, actionTime;
	private Tag tag;
	private EditText editContent, action_address, action_num;
	/**
	 * Stays null until the TimeDialog reports a choice, in the yyyy-MM-dd HH:mm:ss form that the
	 * ok check parses.
	 */
	private String actionTimestr;
	private String mLocationId;
	/**
	 * Last participant count parsed from action_num; releaseAction sends this value.
	 */
	private int userCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_release_action, null);
		editContent = (EditText) view.findViewById(R.id.editContent);
		action_address = (EditText) view.findViewById(R.id.action_address);
		action_num = (EditText) view.findViewById(R.id.action_num);
		actionTime = (TextView) view.findViewById(R.id.actionTime);

		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.select_tag_ll).setOnClickListener(this);
		view.findViewById(R.id.setTime).setOnClickListener(this);
		view.findViewById(R.id.map_address).setOnClickListener(this);

		select_tag = (TextView) view.findViewById(R.id.select_tag);
		action_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts above 100 are replaced by "100" (typing 150 gives 100) and the cursor
				// moves to the end. The setText call fires this watcher again, but 100 is not
				// above the limit, so it stops there. Empty or non-numeric text fails to parse and
				// is ignored, leaving userCount at its previous value.
				try {
					userCount = Integer.valueOf(action_num.getText().toString());
					if (userCount > 100) {
						action_num.setText("100");
						action_num.setSelection(action_num.getText().length());
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.ok:
				if (tag == null) {
					showToastMsg("请选择服务标签");
					return;
				}
				if (actionTimestr == null) {
					showToastMsg("请选择活动时间");
					return;
				} else {
					// The chosen time must be at least one hour after now: at 14:00, a choice of
					// 14:30 is rejected and 15:10 is accepted.
					Calendar ca1 = Calendar.getInstance();
					ca1.add(Calendar.HOUR_OF_DAY, 1);

					Date date = DateUtil.strToDate(actionTimestr, "yyyy-MM-dd HH:mm:ss");
					if (date.before(ca1.getTime())) {
						showToastMsg("需要给巢友留60分钟报名时间哦！");
						return;
					}
				}
				if (action_address.getText().length() == 0) {
					showToastMsg("请输入详细活动地址");
					return;
				}
				if (TextUtils.isEmpty(action_num.getText().toString())) {
					showToastMsg("请输入活动人数");
					return;
				}
				// The watcher only caps the top of the range, so the 2 to 100 range is checked
				// again here; a count of 1 is rejected with an error shown on the field.
				userCount = Integer.valueOf(action_num.getText().toString());
				if (userCount < 2 || userCount > 100) {
					action_num.setError("活动人数限制2-100人");
					action_num.requestFocus();
					return;
				}
				// Content is measured untrimmed, so text of only spaces passes this check;
				// releaseAction trims it when sending.
				if (editContent.getText().length() < 1) {
					showToastMsg("发布内容不能为空");
					return;
				}
				// Without a bound mobile phone nothing is published; the dialog only offers to
				// open PhoneInputActivity, and the user must press ok again afterwards.
				if (TextUtils.isEmpty(UserManager.getUser().getMobilePhone())) {
					new NewCustomDialog(getActivity(), "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.next(getActivity(), PhoneInputActivity.class);
						}
					}, true).show();
				} else {
					releaseAction();
				}

				break;
			case R.id.select_tag_ll:
				Intent intent = new Intent();
				// tagType 2 is passed to SelectTagActivity, and request code 1 routes its result
				// to the tag branch of onActivityResult.
				intent.putExtra("tagType", 2);
				intent.setClass(getActivity(), SelectTagActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.setTime:
				TimeDialog timeDialog = new TimeDialog(getActivity(), 2, new OnMyClickListener() {

					@Override
					public void onMyClick(String text) {
						actionTimestr = text;
						actionTime.setText(text);
					}
				});
				// The dialog starts one hour from now, the earliest time the ok check accepts.
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.HOUR_OF_DAY, 1);

				timeDialog.show();
				timeDialog.setDateTime(ca);
				// The width is set to 90% of the screen width after show(), through the dialog
				// window's layout attributes.
				WindowManager.LayoutParams layoutParams = timeDialog.getWindow().getAttributes();
				layoutParams.width = (int) (UiUtils.getScreenWidth() * 0.9);
				timeDialog.getWindow().setAttributes(layoutParams);

				break;

			case R.id.map_address:

				Intent mapIntent = new Intent(getActivity(), MapSelectActivity.class);
				// The last picked "lon,lat" string, or null before any pick, goes to
				// MapSelectActivity as locationId.
				mapIntent.putExtra("locationId", mLocationId);
				startActivityForResult(mapIntent, 99);

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A tag result is taken whenever data is present; its color, a hex string without '#',
		// becomes the label background.
		if (requestCode == 1 && data != null) {
			tag = (Tag) data.getExtras().get("Tag");
			select_tag.setText(tag.getTagName());
			select_tag.setBackgroundColor(Color.parseColor("#" + tag.getTagColor()));
		}
		if (requestCode == 99) {
			if (resultCode == getActivity().RESULT_OK) {
				String address = data.getStringExtra("address");
				// A map address fills the field only when it is empty, so typed text is kept.
				// mLocationId is always replaced with "lon,lat"; missing extras give "0.0,0.0".
				if (action_address.getText().length() == 0)
					action_address.setText(address);
				mLocationId = data.getDoubleExtra("lon", 0) + "," + data.getDoubleExtra("lat", 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void releaseAction() {
		RequestParams params = new RequestParams();
		params.put("activityContent", editContent.getText().toString().trim());
		params.put("tagId", tag.getTagId());
		// The title is always sent empty, and limited is sent as the fixed string "60".
		params.put("activityTitle", "");
		params.put("userCount", userCount);
		params.put("limited", "60");
		params.put("activityTime", actionTimestr);
		// Without a map pick, locationId is sent as an empty string, while locationName carries
		// whatever address text is in the field.
		if (mLocationId == null) {
			params.put("locationId", "");
		} else {
			params.put("locationId", mLocationId);
		}
		params.put("locationName", action_address.getText().toString());

		// The parser returns null, so onSuccess gets no data and only reacts to the request
		// succeeding.
		HttpClientApi.get(getActivity(), "PublishActivity.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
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
				// Status code 3 gets its own phone-binding message; other failures show the server
				// text.
				if (statusCode == 3) {
					showToastMsg("请先绑定手机号");
				} else {
					showToastMsg(responseString);
				}
			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("创建活动成功");
				// Finishing the host activity also closes this fragment.
				getActivity().finish();
			}

		});

	}
}
