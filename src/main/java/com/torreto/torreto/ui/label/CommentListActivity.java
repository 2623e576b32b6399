/*
 * A form for rating a service provider. It shows the applicant's avatar, gender icon, nickname and
 * service count from the "data" extra, counts down the characters left in the comment box, and
 * submits a star rating with the text. The endpoint depends on the isFastProduct extra. Success
 * closes the screen; failure shows the server's message as a toast.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.ServiceApplyList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;
import com.torreto.torreto.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener{

	private TextView banner_back;
	private TextView top_title;
	
	private CircleImageView head_img;
	private ImageView sex;
	private TextView nickName;
	private TextView content;
	private TextView call;
	
	private ServiceApplyList data;
	private RatingBar start_layout;
	private EditText content_edittext;
	private TextView limit;
	private Button submit;
	private String serviceId;
	private boolean isFastProduct;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		// "data" must be present: initView reads the applicant from it without a null check.
		data = (ServiceApplyList) getIntent().getSerializableExtra("data");
		serviceId = getIntent().getStringExtra("serviceId");
		// The userId extra arrives as a String and must be a decimal integer. A missing or
		// non-numeric value makes Integer.valueOf throw before initView runs.
		userId = Integer.valueOf(getIntent().getStringExtra("userId"));
		isFastProduct = this.getIntent().getBooleanExtra("isFastProduct", false);
		initView();
	}

	private void initView() {
		banner_back = (TextView)findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("评价服务者");
		head_img = (CircleImageView)findViewById(R.id.head_img);
		ImageLoader.getInstance().displayImage(data.getApplyUser().getUserHeadPic(), head_img, GlobalConfig.avatarOption);
		sex = (ImageView)findViewById(R.id.sex);
		sex.setImageResource(UiUtils.getSexIcon(data.getApplyUser().getUserGender()));
		nickName = (TextView)findViewById(R.id.nickName);
		nickName.setText(data.getApplyUser().getUserNickname());
		content = (TextView)findViewById(R.id.content);
		content.setText("服务："+data.getServiceNum()+"次");
		call = (TextView)findViewById(R.id.call);
		call.setOnClickListener(this);
		
		start_layout = (RatingBar)findViewById(R.id.start_layout);
		content_edittext = (EditText)findViewById(R.id.content_edittext);
		limit = (TextView)findViewById(R.id.limit);
		content_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining characters are 144 minus the current length; for example, 20
				// characters show "限124字内". The watcher only displays the count and does not cut
				// the text.
				int len = 144 - s.length();
				limit.setText("限"+len+"字内");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				getPublishServiceComment();
				break;
			case R.id.banner_back:
				onBackPressed();
				// Hides the keyboard after leaving, because the comment box may still hold focus.
				TimerHideKeyboard(mContext);
				break;
			case R.id.call:
				Utils.callPhone(mContext,
						data.getApplyUser().getMobilePhone());
				break;
		}
	}
	
	private void getPublishServiceComment() {
		RequestParams params = new RequestParams();
		params.put("serviceId", serviceId);
		params.put("content", content_edittext.getText().toString());
		params.put("userId", userId);
		// The float rating is truncated, so 3.5 stars is sent as 3.
		params.put("commentLevel", Integer.valueOf((int)start_layout.getRating()));
		String url;
		if(isFastProduct){
			url = "v11/PublishFastProductComment.html";
		}else{
			url = "v11/PublishServiceComment.html";
		}
		// The response body is not parsed, and onSuccess ignores the value.
		HttpClientApi.get(this, url, params, new BaseParser() {
			
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				
				return null;
			}
		}, new HttpResponseHandler(){
			@Override
			public void onStart() {
				showWaitingDialog(null);
				
			}
			@Override
			public void onFinish() {
				cancelWaitingDialog();
				
			}
			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);										
			}
			@Override
			public void onSuccess(Object iType) {
				// After a successful submit the screen closes as if back had been pressed.
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
