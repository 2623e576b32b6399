/*
 * Lists tag groups from the server for the publish flow, and each group ends with an extra add
 * entry. onCreateView reuses the inflated view, picks the adapter mode from the activity's
 * isPublishSkill extra and calls getTagList. getTagList requests type 2 tags with a waiting dialog
 * shown for the duration of the call, then passes the parsed groups to handleList, which rebuilds
 * mList. A fresh request is made each time the view is created.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TagLibraryAdapter;
import com.torreto.torreto.entity.TagLibraryChilditem;
import com.torreto.torreto.entity.TagLibraryTag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.util.LogTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 标签库片段
 *
 */
public class FragmentPublishAciton  extends BaseTabhostFragment{
	
	private View rootView;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private ArrayList<TagLibraryChilditem> mList = new ArrayList<TagLibraryChilditem>();
	private boolean isPublishSkill = false;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_publish_action,
					null);
			LogTool.i("-----1---");
		}
		// Detach from the old parent before returning, since a view cannot belong to two parents.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mListView = (ListView) rootView.findViewById(R.id.fragment_publish_action_listview);
		// True selects adapter mode 2, otherwise mode 1; both read the same mList.
		isPublishSkill = getActivity().getIntent().getBooleanExtra("isPublishSkill", false);
		if(isPublishSkill){
			mAdapter = new TagLibraryAdapter(getActivity(), getActivity(), mList, 2);
		}else{
			mAdapter = new TagLibraryAdapter(getActivity(), getActivity(), mList, 1);
		}
		mListView.setAdapter(mAdapter);
		getTagList();
		return rootView;
	}
	
	private void getTagList(){
		final RequestParams params = new RequestParams();
		params.put("type", 2);
		HttpClientApi.get(getActivity(),"v11/TagList.html",params,new BaseParser() {
			
			@Override
			public Object parseIType(JSONObject object) throws JSONException {
				
				return JSON.parseArray(object.getString("tagList"),TagLibraryChilditem.class);
			}
			

		},new HttpResponseHandler() {
			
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
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				ArrayList<TagLibraryChilditem> data = (ArrayList<TagLibraryChilditem>) response;
				handleList(data);
			}
		});
	}


	private void handleList(ArrayList<TagLibraryChilditem> data) {
		
		// Clearing first stops a repeated response from duplicating groups.
		mList.clear();
		for (int i = 0; i < data.size(); i++) {
			// Each group's own tag list is extended in place with one added tag carrying the icon
			// string "torreto_add", type 2 and the group's class. A group with three tags
			// therefore shows four entries.
			ArrayList<TagLibraryTag> list = data.get(i).getTag();
			TagLibraryTag tagLibraryTag = new TagLibraryTag();
			tagLibraryTag.setTagIconUrl("torreto_add");
			tagLibraryTag.setTagType(2);
			tagLibraryTag.setTagGroup(data.get(i).getTagClass());
			list.add(tagLibraryTag);
			data.get(i).setTag(list);
			mList.add(data.get(i));
		}
		
		mAdapter.notifyDataSetChanged();
	}
}
