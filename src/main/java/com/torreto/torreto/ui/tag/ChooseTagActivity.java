/*
 * Shows every tag of one type in a grid and lets the user add or remove each one on the server,
 * keeping the logged-in user's own tag list in step. onCreate picks the user's own list by
 * tagType, then getTagList fetches all tags, marks those found in the own list as mine, and only
 * then builds the grid and makes the add-tag button layout visible. A tap stores currentPosition
 * and calls addTag or deleteTag; their success handlers flip the mark at that position, edit
 * myTagList and write it back to the user. A custom tag name from the dialog is sent, then user
 * info is reloaded and the screen closes; back returns myTagList as the result.
 */
package com.torreto.torreto.ui.tag;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ChooseTagAdapter;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.parser.UserInfoParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择标签界面：tagType为1时选择服务标签，否则选择活动标签
 */
public class ChooseTagActivity extends BaseActivity implements View.OnClickListener {
	private GridView gridView;
	private ChooseTagAdapter adapter;
	private ArrayList<Tag> allTagList;

	/**
	 * Grid position of the last tapped tag; the add and delete success handlers read this rather
	 * than their tag argument, so it must still point at the same item when the response arrives.
	 */
	private int currentPosition = 0;

	private int tagType = 0;

	private Dialog add_tag_dialog;
	private EditText add_tag_eidttext;
	private Button add_tag_cancle_bt;
	private Button add_tag_submit_bt;
	/**
	 * The list object taken from the current user in onCreate; edits to it are pushed back through
	 * the user's setter and returned from onBackPressed.
	 */
	private ArrayList<Tag> myTagList;
	private Button add_tag_bt;
	private LinearLayout add_tag_bt_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosetag);

		add_tag_bt = (Button) findViewById(R.id.add_tag_bt);
		add_tag_bt_layout = (LinearLayout) findViewById(R.id.add_tag_bt_layout);
		add_tag_bt.setOnClickListener(this);

		// getExtras() is null when the intent has no extras, which throws here; a missing
		// "tagType" key reads as 0 and selects action tags.
		tagType = getIntent().getExtras().getInt("tagType");
		if (tagType == 1) {
			setHeader("服务标签", null, this);
			add_tag_bt.setText("添加自定义服务");
			myTagList = UserManager.getUser().getServiceTagList();
		} else {
			setHeader("活动标签", null, this);
			add_tag_bt.setText("添加自定义活动");
			myTagList = UserManager.getUser().getActionTagList();
		}

		// The tag request is only started here, so creatDialog still runs in onCreate before any
		// click on add_tag_bt can show the dialog.
		getTagList();
		creatDialog();
	}

	private void creatDialog() {
		add_tag_dialog = new Dialog(mContext, R.style.Theme_dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mDialgoView = inflater.inflate(R.layout.dialog_edittext, null);
		add_tag_dialog.setContentView(mDialgoView);
		add_tag_dialog.setCanceledOnTouchOutside(true); // 外部点击取消

		add_tag_eidttext = (EditText) mDialgoView
				.findViewById(R.id.add_tag_eidttext);

		add_tag_cancle_bt = (Button) mDialgoView
				.findViewById(R.id.add_tag_cancle_bt);
		add_tag_cancle_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add_tag_dialog.dismiss();
			}
		});

		add_tag_submit_bt = (Button) mDialgoView
				.findViewById(R.id.add_tag_submit_bt);
		add_tag_submit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mTagName = add_tag_eidttext.getText().toString().trim();
				// Whitespace-only input trims to length 0 and keeps the dialog open with an error;
				// a valid name closes the dialog before the request is sent.
				if (mTagName == null || mTagName.length() == 0) {
					add_tag_eidttext.setError("标签名称不能为空");
					add_tag_eidttext.requestFocus();
				} else {
					add_tag_dialog.dismiss();
					addUserDefinedTag(mTagName);
				}
			}
		});
	}

	/**
	 * The adapter is built from the field allTagList while the click listener reads the parameter;
	 * getTagList passes that same list, so both see one object.
	 */
	private void setView(final ArrayList<Tag> allTag) {
		gridView = (GridView) findViewById(R.id.label_activity_gridview);
		adapter = new ChooseTagAdapter(this, allTagList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the request so the success handler can find the item again.
				currentPosition = position;
				// 标签的当前状态是已选择,将要去除该标签
				if (allTag.get(position).isMine()) {
					deleteTag(allTag.get(position));
				} else {
					// 标签当前是未选择的， 将要添加该标签
					addTag(allTag.get(position));
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Taps that come too quickly after the previous one are dropped.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.add_tag_bt:
			add_tag_dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 1 carries the list under "Tag"; when myTagList is null the screen closes
		// with no result, and the bundle is built but unused.
		Bundle bundle = new Bundle();
		bundle.putSerializable("Tag", myTagList);
		if (myTagList == null) {
			ActivityUtil.goBack(ChooseTagActivity.this);
		} else {
			ActivityUtil.goBackWithResult(ChooseTagActivity.this, 1, bundle);
		}

	}

	/**
	 * The parser returns null, so only success or failure matters. The waiting dialog opened in
	 * onStart is not closed on success here; getUserInfo's onFinish closes it.
	 */
	private void addUserDefinedTag(String tagName) {
		RequestParams rp = new RequestParams();
		rp.put("tagName", tagName);
		rp.put("tagType", tagType);
		HttpClientApi.get(mContext, "UserDefinedTag.html", rp,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onStart() {
						showWaitingDialog(null);
						super.onStart();
					}

					@Override
					public void onSuccess(Object response) {
						// Success chains into the user info reload instead of updating local
						// lists; that reload leaves the screen via goBack, without the result
						// bundle.
						getUserInfo();
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						cancelWaitingDialog();
						showToastMsg(responseString);
					}
				});

	}


	/**
	 * 获取用户信息
	 */
	private void getUserInfo (){
		RequestParams rp = new RequestParams();
		HttpClientApi.get(this, "UserInfo.html", rp,
				new UserInfoParser(), new HttpResponseHandler () {
					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onSuccess(Object response) {
						ActivityUtil.goBack(mContext);
					}

					@Override
					public void onFailure(int statusCode,String responseString, boolean isServerError) {
						showToastMsg(responseString);

						//添加失败统计:友盟
						HashMap<String, String> map = new HashMap<String, String>();
						// Failure details go to a Umeng event; the session id is empty when no
						// user is logged in.
						if (UserManager.isLogin()) {
							map.put("sessionId", UserManager.getUser().getSession());
						} else {
							map.put("sessionId", "");
						}
						map.put("statusCode", String.valueOf(statusCode));
						map.put("responseString", responseString);
						map.put("isServerError", String.valueOf(isServerError));
						MobclickAgent.onEvent(mContext, "onUserDefinedTagFailure", map);
					}
				});
	}

	/**
	 * 获取所有标签
	 */
	private void getTagList() {
		RequestParams rp = new RequestParams();
		rp.put("tagType", tagType);
		// Asks for all tags of tagType, parsed as Tag objects from the "tagList" field of the
		// response.
		HttpClientApi.get(this, "TagList.html", rp, Tag.class,
				"tagList", true, new HttpResponseHandler() {

					@Override
					public void onStart() {
						showWaitingDialog(null);
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onSuccess(Object response) {
						// Unchecked cast of the parsed list; it becomes the grid's backing list.
						allTagList = (ArrayList<Tag>) response;
						for (int i = 0; i < allTagList.size(); i++) {
							// myTagList must be non-null here. contains relies on Tag's equals, so
							// whether a tag counts as mine depends on how Tag defines equality.
							if (myTagList.contains(allTagList.get(i))) {
								allTagList.get(i).setMine(true);
							}
						}

						// The grid is built only after every mark is set, so the first draw
						// already shows owned tags.
						setView(allTagList);
						add_tag_bt_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						showToastMsg(responseString);
					}

				});
	}

	/**
	 * Only the tag id is sent; the success handler updates the item at currentPosition, not the
	 * tag argument.
	 */
	private void addTag(final Tag tag) {
		RequestParams rp = new RequestParams();
		rp.put("tagId", tag.getTagId());
		HttpClientApi.get(this, "AddTag.html", rp, new BaseParser() {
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
			public void onSuccess(Object response) {
				showToastMsg("添加标签成功");
				allTagList.get(currentPosition).setMine(true);

				// The contains check keeps a tag from entering the own list twice.
				if (!myTagList.contains(allTagList.get(currentPosition))) {
					myTagList.add(allTagList.get(currentPosition));
				}
				// Writes the list back to the user so other screens reading the user see the
				// change.
				if (tagType == 1) {
					UserManager.getUser().setServiceTagList(myTagList);
				} else {
					UserManager.getUser().setActionTagList(myTagList);
				}
				// Redraws the grid so the new mark shows.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
			}
		});

	}

	/**
	 * Mirrors addTag: sends the tag id and on success clears the mark at currentPosition.
	 */
	private void deleteTag(final Tag tag) {
		RequestParams rp = new RequestParams();
		rp.put("tagId", tag.getTagId());

		HttpClientApi.get(this, "DeleteTag.html", rp, new BaseParser() {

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
			public void onSuccess(Object response) {
				showToastMsg("删除标签成功");
				allTagList.get(currentPosition).setMine(false);

				// remove drops the first element equal to the tag by Tag's equals.
				if (myTagList.contains(allTagList.get(currentPosition))) {
					myTagList.remove(allTagList.get(currentPosition));
				}
				if (tagType == 1) {
					UserManager.getUser().setServiceTagList(myTagList);
				} else {
					UserManager.getUser().setActionTagList(myTagList);
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
			}

		});
	}
}
