/*
 * Shows a list of tag groups loaded from the server, each group ending with an extra add entry.
 * onCreateView reuses one cached root view, picks the adapter mode from the hosting activity's
 * "isPublishSkill" intent extra, and starts getTagList. The response is parsed into
 * TagLibraryChilditem objects and handed to handleList. handleList rewrites mList in place, so the
 * adapter built over that same list shows the change after notifyDataSetChanged.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPublishService extends BaseTabhostFragment {

	private View rootView;// 缓存Fragment view
	private ListView mListView;
	private BaseAdapter mAdapter;
	private ArrayList<TagLibraryChilditem> mList = new ArrayList<TagLibraryChilditem>();
	private boolean isPublishSkill;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The view is inflated once per fragment instance; later calls return the same view, so
		// the list keeps its contents between tab switches.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_publish_service, null);

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		mListView = (ListView) rootView
				.findViewById(R.id.fragment_publish_service_listview);

		// The flag comes from the activity's intent, so every fragment in that activity sees the
		// same value; a missing extra counts as false.
		isPublishSkill = getActivity().getIntent().getBooleanExtra(
				"isPublishSkill", false);

		// The last adapter argument is 2 when publishing a skill and 1 otherwise. Both adapters
		// wrap mList itself, so later edits to mList need only a notify, not a new adapter.
		if (isPublishSkill) {
			mAdapter = new TagLibraryAdapter(getActivity(), getActivity(),
					mList, 2);
		} else {
			mAdapter = new TagLibraryAdapter(getActivity(), getActivity(),
					mList, 1);
		}

		mListView.setAdapter(mAdapter);

		// This runs on every onCreateView, so each return to the tab sends a fresh request.
		getTagList();

		return rootView;

	}
	/**
	 * 获取标签列表
	 */

	private void getTagList() {

		RequestParams params = new RequestParams();
		params.put("type", 1);

		HttpClientApi.get(getActivity(), "v11/TagList.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {

				// The value returned here is what onSuccess receives; if the "tagList" field is
				// absent, getString throws JSONException.
				return JSON.parseArray(json.getString("tagList"),
						TagLibraryChilditem.class);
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
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {

				// The unchecked cast holds because parseIType above returns this list.
				ArrayList<TagLibraryChilditem> data = (ArrayList<TagLibraryChilditem>) response;

				handleList(data);

			}

		});

	}

	/**
	 * Each group gets one extra tag appended: the "torreto_add" entry with type 1, tied to its
	 * group by tagClass. Because mList is cleared first, repeated loads replace the groups instead
	 * of stacking them.
	 */
	private void handleList(ArrayList<TagLibraryChilditem> data) {

		mList.clear();
		for (int i = 0; i < data.size(); i++) {

			ArrayList<TagLibraryTag> list = data.get(i).getTag();
			TagLibraryTag tagLibraryTag = new TagLibraryTag();
			tagLibraryTag.setTagIconUrl("torreto_add");
			tagLibraryTag.setTagType(1);
			tagLibraryTag.setTagGroup(data.get(i).getTagClass());
			// The add entry is appended after the group's real tags, so it always shows last in
			// its group.
			list.add(tagLibraryTag);
			data.get(i).setTag(list);
			mList.add(data.get(i));

		}

		// mList is the adapter's backing list, so this notify is enough to redraw it.
		mAdapter.notifyDataSetChanged();

	}

}
