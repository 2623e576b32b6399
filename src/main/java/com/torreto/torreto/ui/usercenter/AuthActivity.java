/*
 * Collects a real name, an ID number and up to two photos, then uploads them through
 * UploadFileHelper to UpdateCert.html. Photos come back from PhotoPickerActivity in
 * onActivityResult and are held as file paths in mImageUrlList. refreshImageView then rebuilds one
 * thumbnail per path, and the add button hides once two are held. A successful upload marks the
 * cached UserInfo with cert status 2 and returns result code 5, which the back button also returns
 * from then on.
 */
package com.torreto.torreto.ui.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.UploadFileHelper;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.torreto.torreto.widget.FlowLayout;
import com.torreto.torreto.widget.photo.LocalImageDecoder;
import com.torreto.torreto.widget.photo.PhotoPickerActivity;
import com.torreto.torreto.widget.photo.view.SimpleImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 实名认证
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {
	private EditText realName, idNumber,etGender,etAge;
	private ImageView photo;
	/**
	 * File paths of the chosen photos. They are passed to the picker as its preselection, uploaded
	 * on submit, and edited in place by the thumbnail delete dialog.
	 */
	private ArrayList<String> mImageUrlList = new ArrayList<>();
	private FlowLayout imageLine1;
	private int status;
	//提交成功后，返回时带回结果
	private boolean isCertSubmitted = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		setHeader("实名认证", null, this);
		// Defaults to 1 when the caller passes no status; only the value 4 changes the layout, by
		// revealing title_auth in findView.
		status = getIntent().getIntExtra("status", 1);
		findView();
	}

	private void findView() {
		realName = (EditText) findViewById(R.id.realName);
		idNumber = (EditText) findViewById(R.id.idNumber);
		etGender = (EditText) findViewById(R.id.et_gender);
		etAge = (EditText) findViewById(R.id.et_age);
		if (status == 4){
			findViewById(R.id.title_auth).setVisibility(View.VISIBLE);
		}
		imageLine1 = (FlowLayout) findViewById(R.id.imageLine1);
		// Prefills the name from the cached UserInfo; the ID number field starts empty.
		realName.setText(UserInfoManager.getUser().getRealName());

		photo = (ImageView) findViewById(R.id.photo);
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:
				// Once an upload has succeeded, leaving by the back button still reports result
				// code 5 to the caller, matching the success path.
				if(isCertSubmitted) {
					ActivityUtil.goBackWithResult(this, 5,null);
				}else {
					finish();
				}
				break;
			case R.id.photo:
				Bundle bundle = new Bundle();
				// Reopens the picker with the current paths preselected and a limit of two; its
				// answer arrives in onActivityResult under request code 5.
				bundle.putInt("select_count_mode", 1);
				bundle.putInt("max_select_count", 2);
				bundle.putStringArrayList("default_list", mImageUrlList);
				ActivityUtil.next(AuthActivity.this,PhotoPickerActivity.class,bundle,5);
				break;
			case R.id.submit:
				String sRealName = realName.getText().toString().trim();
				String sidNumber = idNumber.getText().toString().trim();
				// Both trimmed fields must be non-empty, or the tap does nothing and shows no
				// message. Photos are not checked here, so an empty list is sent as it is.
				if (TextUtils.isEmpty(sRealName) || TextUtils.isEmpty(sidNumber)) {
					return;
				}

				RequestParams params = new RequestParams();
				params.put("realName", sRealName);
				params.put("certNum", sidNumber);
				UploadFileHelper.sendImage(mContext, "UpdateCert.html", params, mImageUrlList, false,
						new UploadFileHelper.CallBack() {
							
							@Override
							public void onSuccess(Object result) {
								// Updates the cached user so other screens see status 2 and the
								// submitted name and number without a reload.
								isCertSubmitted = true;
								UserInfo userInfo = UserInfoManager.getUser();
								userInfo.setCertStatus(2);
								userInfo.setRealName(sRealName);
								userInfo.setCertnum(sidNumber);
								UserInfoManager.setUser(userInfo);
								showToastMsg("申请官方认证");
								ActivityUtil.goBackWithResult(AuthActivity.this, 5, null);
							}
						});
				break;
			}

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only answers to the photo request with RESULT_OK are handled; a cancelled picker leaves
		// the current selection untouched.
		if (resultCode == RESULT_OK && requestCode == 5) {
			//返回多张照片的路径
			ArrayList<String> list = data.getStringArrayListExtra("select_result");
			// An empty result also keeps the previous photos, so returning nothing from the picker
			// does not clear the list.
			if (!list.isEmpty()) {
				mImageUrlList.clear();
				mImageUrlList.addAll(list);
				// Two is the picker limit, so the add button is hidden only when the list is full.
				if(mImageUrlList.size() == 2){
					photo.setVisibility(View.GONE);
				}else {
					photo.setVisibility(View.VISIBLE);
				}
				refreshImageView();
			}
		}

	}

	private void refreshImageView() {
		final int size = mImageUrlList.size();
		// Rebuilds every thumbnail from mImageUrlList, so the views follow the list order.
		imageLine1.removeAllViews();
		for (int i = 0; i < size; i++) {
			final View view = getLayoutInflater().inflate(R.layout.global_picture, null);
			final CorpShapeImageView imageView = (CorpShapeImageView) view.findViewById(R.id.image);
			final ImageView cancel_img = (ImageView) view.findViewById(R.id.cancel_img);
			// Decodes each file down to about 50dp square; if decoding returns null, the thumbnail
			// keeps its layout default.
			Bitmap bitmap = LocalImageDecoder.getBitmapFromFile(new File(mImageUrlList.get(i)), UiUtils.dp2px(50.0F),
					UiUtils.dp2px(50.0F));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// The path is stored as the tag so the delete handler removes the list entry by value;
			// with duplicate paths, List.remove drops the first equal one.
			cancel_img.setTag(mImageUrlList.get(i));
			cancel_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("确认删除？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mImageUrlList.remove(v.getTag());
							imageLine1.removeView(view);
							// Re-checks the add button against the shrunken list; for example, two
							// paths minus one leaves one, so the button reappears.
							if(mImageUrlList.size() == 2){
								photo.setVisibility(View.GONE);
							}else {
								photo.setVisibility(View.VISIBLE);
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

			});
			
			imageView.setTag(mImageUrlList.get(i));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Looks up the path's current position, since deletions shift indexes; a path
					// no longer in the list falls back to the first image.
					int index = mImageUrlList.indexOf(v.getTag());
					if(index == -1) index = 0;
					bundle.putInt("position", index);
					
					ArrayList<String> imageUrls = new ArrayList<>();
					for (int i = 0; i < mImageUrlList.size(); i++) {
						imageUrls.add("file://" + mImageUrlList.get(i));
					}
					bundle.putSerializable("images", imageUrls);
					
					ActivityUtil.next(mContext, SimpleImageActivity.class, bundle, -1);
				}
			});
			imageLine1.addView(view);
		}
	}
	
}
