/*
 * Shows a tag library list for one of three tag types, picked with radio buttons, with a button
 * that opens ApplyTagGroupDialog. onCreateView reuses a cached root view, requests the list for
 * the current tagType and binds a TagLibraryAdapter over mList. getTagList fetches
 * v11/TagList.html, and its parser turns the response's "tagList" array into TagLibraryChilditem
 * objects. On success, handleList refills mList in place and notifies the adapter, so mList,
 * mAdapter and tagType are shared by the request callbacks and the view code.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.torreto.torreto.widget.ApplyTagGroupDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTagList extends BaseTabhostFragment {

    /**
     * Recreated in every onCreateView; handleList calls notifyDataSetChanged on it, so it must be
     * set before a list response is handled.
     */
    private BaseAdapter mAdapter;

    private ListView taglibrary_listview;

    /**
     * Handed to the adapter and refilled by handleList, which clears it and adds the new groups
     * rather than assigning a new list.
     */
    private ArrayList<TagLibraryChilditem> mList = new ArrayList<TagLibraryChilditem>();
    /**
     * 1, 2 and 3 follow the service, action and goods radio buttons. The field lives on the
     * fragment rather than the view, so a recreated view requests the last chosen type.
     */
    private int tagType = 1;
    private View rootView;
    private RadioButton taglist_service, taglist_action, taglist_goods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view recreation, so fields found on
        // it point at the same widgets each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_taglist, null);
            LogTool.i("-----3---");
        }
        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned; adding it again while still attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The request is sent before mAdapter is assigned below; handleList relies on mAdapter
        // being set by the time the response is handled.
        getTagList(tagType);
        taglist_service = (RadioButton) rootView.findViewById(R.id.taglist_service);
        taglist_action = (RadioButton) rootView.findViewById(R.id.taglist_action);
        taglist_goods = (RadioButton) rootView.findViewById(R.id.taglist_goods);
        taglibrary_listview = (ListView) rootView.findViewById(R.id.taglibrary_listview);
        mAdapter = new TagLibraryAdapter(getActivity(), getActivity(), mList, 0);
        taglibrary_listview.setAdapter(mAdapter);

        RadioGroup mRadioGroup = (RadioGroup) rootView.findViewById(R.id.taglist_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked id is read back from the group; each case sets tagType, requests
                // that type's list, and colours the chosen button white and the other two green.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.taglist_service:
                        tagType = 1;
                        getTagList(tagType);
                        taglist_service.setTextColor(getResources().getColor(R.color.white));
                        taglist_action.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        taglist_goods.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        break;
                    case R.id.taglist_action:
                        tagType = 2;
                        getTagList(tagType);
                        taglist_service.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        taglist_action.setTextColor(getResources().getColor(R.color.white));
                        taglist_goods.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        break;
                    case R.id.taglist_goods:
                        tagType = 3;
                        getTagList(tagType);
                        taglist_service.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        taglist_action.setTextColor(getResources().getColor(R.color.radio_bt_green));
                        taglist_goods.setTextColor(getResources().getColor(R.color.white));
                        break;

                    default:
                        break;
                }
            }
        });

        Button btAddTagGroup = (Button) rootView.findViewById(R.id.bt_add_taggroup);
        btAddTagGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ApplyTagGroupDialog dialog = new ApplyTagGroupDialog(getActivity());
                dialog.show();
            }
        });

        return rootView;

    }

    /**
     * Sends the type as the "type" query parameter. The waiting dialog spans the request, and
     * failures show the server's response text as a toast.
     */
    private void getTagList(int type) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        // 请求参数
        HttpClientApi.get(getActivity(), "v11/TagList.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                // Only the "tagList" array of the response is parsed; the object returned here
                // reaches onSuccess below as the response.
                return JSON.parseArray(json.getString("tagList"), TagLibraryChilditem.class);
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

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                // The cast relies on parseIType above having produced the list of
                // TagLibraryChilditem.
                ArrayList<TagLibraryChilditem> data = (ArrayList<TagLibraryChilditem>) response;
                handleList(data);

            }
        });

    }

    /**
     * Rebuilds mList from the response and appends one extra TagLibraryTag to every group, with
     * icon "torreto_add", the current tagType and that group's tagClass. For example, a group that
     * arrives with 3 tags is shown with 4, the placeholder last. The type comes from the field
     * when the response arrives, not from the type that was requested.
     */
    private void handleList(ArrayList<TagLibraryChilditem> data) {
        mList.clear();
        for (int i = 0; i < data.size(); i++) {
            ArrayList<TagLibraryTag> list = data.get(i).getTag();
            TagLibraryTag tagLibraryTag = new TagLibraryTag();
            tagLibraryTag.setTagIconUrl("torreto_add");
            tagLibraryTag.setTagType(tagType);
            tagLibraryTag.setTagGroup(data.get(i).getTagClass());
            // The placeholder is appended to the group's own tag list, which is then set back on
            // the group before the group goes into mList.
            list.add(tagLibraryTag);
            data.get(i).setTag(list);
            mList.add(data.get(i));
        }
        // Without this call the ListView would keep drawing the rows it had before mList changed.
        mAdapter.notifyDataSetChanged();
    }
}
