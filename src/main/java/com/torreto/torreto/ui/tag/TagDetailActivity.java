/*
 * Shows one tag's detail screen: it reads the tag id, owner user id, tag name and tag type from
 * the launching intent, loads the tag detail into a header view, then pages the tag's comments
 * into an XListView below it. Each detail load, whether from startup, pull-to-refresh or a slogan
 * edit, chains into a comment request, so the header is always filled before the list.
 * mCurrentIndex and mOldIndex are shared by every request path: they are changed before a request
 * and rolled back on failure. The owner sees an edit-slogan button instead of the bottom bar, and
 * a saved slogan triggers a full reload.
 */
package com.torreto.torreto.ui.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TagDetailAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.OtherServicer;
import com.torreto.torreto.entity.ServicerTagDetail;
import com.torreto.torreto.entity.TagCommentList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.DialogListener;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseFastGoodsActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.ApplyServiceDialog;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as its own click listener and pull-refresh/load-more listener.
 */
public class TagDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private View tag_top_layout;
	private CircleImageView headpc;
	private TextView nick_name,
	tag_number,
	tag_name,
	tag_time,
	tag_time1,
	number_right,
	time_left,
	time_right,
	slogan_content,
	comment_number;
	private TextView banner_back;
	private Button edit_slogan;
	private TextView title;
	private int tagId,userId,tagtype;
	private String tagName;

	private RatingBar start_layout;

	private ImageView topImageView;
	private LinearLayout bottom;

	private XListView xListView;

	/**当前页数*/
	protected int mCurrentIndex = 1;

	/**上一页页数*/
	protected int mOldIndex = 1;


	private TagDetailAdapter mAdapter;

	/**
	 * The adapter holds this same list, so clearing or appending here followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<TagCommentList> mData = new ArrayList<TagCommentList>();
	/**
	 * Assigned inside the detail parser, and null until the first detail response is parsed.
	 */
	private ServicerTagDetail mServicerTagDetail;
	ArrayList<OtherServicer> otherServicer = new ArrayList<OtherServicer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail);
		Intent intent = getIntent();
		// Missing extras default to 0, which is then sent as-is in every request.
		tagId = intent.getIntExtra("tagId", 0);
		userId = intent.getIntExtra("userId", 0);
		tagName = intent.getStringExtra("tagName");
		// Defaults to 1, which makes the submit action open the service release screen.
		tagtype = intent.getIntExtra("tagtype", 1);
		showWaitingDialog(null);
		// initView must run before the request, because the response callbacks touch xListView and
		// the header views.
		initView();
		getServicerTagDetail();
	}

	private void initView() {
		// Inflated without a parent and added as a list header, so it scrolls together with the
		// comments.
		tag_top_layout = LayoutInflater.from(this).inflate(R.layout.tag_top_layout, null);
		headpc = (CircleImageView)tag_top_layout.findViewById(R.id.headpc);
		nick_name = (TextView)tag_top_layout.findViewById(R.id.nick_name);
		start_layout = (RatingBar)tag_top_layout.findViewById(R.id.start_layout);
		tag_number = (TextView)tag_top_layout.findViewById(R.id.tag_number);
		tag_name = (TextView)tag_top_layout.findViewById(R.id.tag_name);
		tag_time = (TextView)tag_top_layout.findViewById(R.id.tag_time);
		tag_time1 = (TextView)tag_top_layout.findViewById(R.id.tag_time1);
		number_right = (TextView)tag_top_layout.findViewById(R.id.number_right);
		time_left = (TextView)tag_top_layout.findViewById(R.id.time_left);
		time_right = (TextView)tag_top_layout.findViewById(R.id.time_right);
		slogan_content = (TextView)tag_top_layout.findViewById(R.id.slogan_content);
		comment_number = (TextView)tag_top_layout.findViewById(R.id.comment_number);
		edit_slogan = (Button)tag_top_layout.findViewById(R.id.edit_slogan);
		edit_slogan.setOnClickListener(this);



		banner_back = (TextView)findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.top_title);
		title.setText(tagName);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		xListView = (XListView)findViewById(R.id.tag_detail_listview);
		mAdapter = new TagDetailAdapter(mContext, mData);
		xListView.addHeaderView(tag_top_layout);
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		xListView.setXListViewListener(this);
		// Load-more stays off until a page of comments arrives.
		xListView.setPullLoadEnable(false);
	}

	private void fillView(){
		// The logged-in user's id is compared as a string with userId; a match means the viewer
		// owns the tag, so editing is offered and the bottom bar is hidden.
		if(UserInfoManager.getUser().getMeeUserId().equals(String.valueOf(userId))){
			edit_slogan.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
		}else{
			edit_slogan.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(mServicerTagDetail.getUser().getUserHeadPic(), headpc, GlobalConfig.avatarOption);
		nick_name.setText(mServicerTagDetail.getUser().getUserNickname());
		// The score string is parsed as a float, so "4.5" gives four and a half stars.
		start_layout.setRating(Float.valueOf(mServicerTagDetail.getTagScore()));
		tag_number.setText(mServicerTagDetail.getServiceNum());
		// split takes a regex, so the pipe is escaped; "2|hours" puts "2" in time_left and "hours"
		// in tag_time, while a value with no pipe leaves both views unchanged.
		String[] timeParts = mServicerTagDetail.getResponseTime().split("\\|");
		if(timeParts.length>1){
			time_left.setText(timeParts[0]);
			tag_time.setText(timeParts[1]);
		}
		slogan_content.setText(mServicerTagDetail.getTagSpeak());
		// With a comment count of 12 this shows "共12条评论".
		comment_number.setText("共"+mServicerTagDetail.getCommentNum()+"条评论");;




	}



	/**
	 * 标签详情
	 */
	private void getServicerTagDetail(){
		RequestParams params = new RequestParams();
		params.put("tagId",tagId);
		params.put("userId", userId);

		HttpClientApi.get(this, "v11/ServicerTagDetail.html", params,new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// The parser runs before onSuccess. It stores the detail as a side effect and
				// returns the otherServicer list, which becomes the response object.
				mServicerTagDetail = JSON.parseObject(json.getString("TagDetail"),ServicerTagDetail.class);
				return JSON.parseArray(json.getJSONObject("TagDetail").optString("otherServicer"),OtherServicer.class);
			}
		} ,new HttpResponseHandler() {

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
                // Restores the page state saved by onRefresh and stops the refresh spinner.
                mCurrentIndex = mOldIndex;
                xListView.stopRefresh();
            }

            @Override
            public void onSuccess(Object response) {
            	otherServicer = (ArrayList<OtherServicer>) response;
            	tag_top_layout.setVisibility(View.VISIBLE);
            	fillView();
            	// Comments are fetched only after the detail succeeds.
            	getTagCommentList();

            }
        });
	}

	/**
	 * 标签评论列表
	 */
	private void getTagCommentList(){
		// On the first page only refresh is allowed. On later pages only load-more is allowed
		// while the request runs, so the two gestures cannot overlap.
		if(mCurrentIndex==1){
			xListView.setPullLoadEnable(false);
			xListView.setPullRefreshEnable(true);
		}else{
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(false);
		}
		RequestParams params = new RequestParams();
		// Page size 10 must match the size check in onSuccess that decides whether more pages
		// exist.
		params.put("count","10");
		params.put("direction", "OLD");
		params.put("userId", userId);
		params.put("tagId", tagId);
		// An empty commentTime requests the newest comments. Otherwise the time of the last loaded
		// comment is the cursor, and direction OLD asks for comments older than it.
		if(mCurrentIndex==1||mData.isEmpty()){
			params.put("commentTime", "");
		}else {
			params.put("commentTime", mData.get(mData.size()-1).getCommentTime());
		}

		HttpClientApi.get(this, "v11/TagCommentList.html", params,
				TagCommentList.class , "tagCommentList",true, new HttpResponseHandler() {



					@Override
					public void onFailure(int statusCode, String responseString, boolean isServerError) {
						showToastMsg(responseString);
						mCurrentIndex = mOldIndex;
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}

					@Override
					public void onFinish() {
						// Runs after success or failure and turns refresh back on, undoing the
						// lock set for later pages.
						xListView.setPullRefreshEnable(true);
					}

					@Override
					public void onSuccess(Object response) {
						// A refresh replaces the list, while load-more appends to it.
						if(mCurrentIndex==1){
							mData.clear();
						}
						ArrayList<TagCommentList> data = (ArrayList<TagCommentList>) response;
						mData.addAll(data);

						xListView.stopRefresh();
						xListView.stopLoadMore();
						// A short page means the end was reached; for example, 7 results turn
						// load-more off, while exactly 10 leave it on.
						if(data.size()<10){
							xListView.setPullLoadEnable(false);
						}else {
							xListView.setPullLoadEnable(true);
						}

						mAdapter.notifyDataSetChanged();
					}
		});
	}











	@Override
	public void onBackPressed() {
		// The custom back transition is started before the default back handling finishes the
		// activity.
		ActivityUtil.goBack(TagDetailActivity.this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.top_right:   //店铺
			Bundle bd = new Bundle();
			// The store screen needs the owner id taken from the loaded detail.
			bd.putString("userId", mServicerTagDetail.getUser().getUserId());
			ActivityUtil.next(mContext, FriendsStoreActivity.class,bd, -1);
			break;
		case R.id.edit_slogan:   //修改标签语
			// The dialog hands back the entered text, which is sent immediately as the new slogan.
			new ApplyServiceDialog(mContext, new DialogListener() {

				@Override
				public void setContent(String content) {
					getUpdateTagSpeak(content);
				}
			}, true, 0).show();
			break;
		case R.id.submit:
			Bundle b = new Bundle();
			// The release screens receive the tag id as a string.
			b.putString("tagId", tagId+"");
			b.putString("tagName", tagName);
			// Type 1 opens the service screen, type 2 the action screen and type 3 the flash-goods
			// screen; any other value opens nothing.
			switch (tagtype) {
			case 1:   //服务
				ActivityUtil.next(mContext, ReleaseServiceActivity.class,b, -1);
				break;
			case 2:   //活动
				ActivityUtil.next(mContext, ReleaseActionActivity.class,b, -1);
				break;
			case 3:   //闪购
				ActivityUtil.next(mContext, ReleaseFastGoodsActivity.class,b, -1);
				break;
			}
		default:
			break;
		}
	}





	/**
	 * 更新标签语
	 */
	private void getUpdateTagSpeak(String content){
		RequestParams params = new RequestParams();
		params.put("tagSpeak", content);
		params.put("userId", userId);
		params.put("tagId", tagId);

		HttpClientApi.get(this, "v11/UpdateTagSpeak.html", params,new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// Only success or failure matters for this call, so no body is parsed.
				return null;
			}
		} ,new HttpResponseHandler() {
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
            	LogTool.i("----statusCode------"+statusCode);
                showToastMsg(responseString);

            }
            @Override
            public void onSuccess(Object response) {
                // Resetting to the first page and reloading the detail makes the header show the
                // new slogan and reloads the comments from the start.
                mCurrentIndex = 1;
                getServicerTagDetail();
            }
        });
	}




	@Override
	public void onRefresh() {
		// The current page is kept for rollback, then the detail and the first comment page are
		// reloaded.
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;
		getServicerTagDetail();
	}


	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		// The counter itself is never sent. It only marks this as a later page, and the real
		// cursor is the last comment's time.
		mCurrentIndex++;
		getTagCommentList();
	}
}
