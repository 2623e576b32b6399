/*
 * Shows nearby users in a grid, loaded once from "v11/NestUser.html" into mList. The filter icon
 * opens a gender dialog, and updateGenders then swaps in a new adapter built from a filtered copy
 * of mList, or from mList itself. mType records which filter is shown, so onItemClick can rebuild
 * the same filtered list and map the tapped position to its user. Tapping the signed-in user opens
 * their own user centre; any other user opens FriendsStoreActivity.
 */
package com.torreto.torreto.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.NestListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.NestUser;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.userinfo.SelectGenderListener;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.SelectGendersDialog;

import java.util.ArrayList;
import java.util.Collection;

public class NestUsersActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private GridView mGridView;
    private NestListAdapter mAdapter;
    /**
     * Filter now shown: 0 is the full list, the default; 1 and 2 are the gender value kept by
     * getNestInfos. It must match the adapter in use, or onItemClick picks the wrong user.
     */
    private int mType;
    /**
     * Full list of NestUser objects from the server. Filtering never changes it.
     */
    private ArrayList mList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_users);
        setHeader("一公里居民", null, this);
        initView();
        getInfo();
    }

    private void initView() {
        ImageView ivBuilding = (ImageView) findViewById(R.id.iv_building);
        ivBuilding.setVisibility(View.VISIBLE);
        ivBuilding.setImageResource(R.drawable.users_sift);
        mGridView = (GridView) findViewById(R.id.grid);
        mAdapter = new NestListAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        String url = "v11/NestUser.html";
        // The call is given NestUser.class and the key "userList", and onSuccess treats its result
        // as a Collection of users.
        HttpClientApi.get(this, url, params, NestUser.class, "userList", true, new HttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int status, String error, boolean serverAnswer) {
                showToastMsg(error);
            }

            @Override
            public void onSuccess(Object result) {
                // Appends rather than replaces; getInfo runs only from onCreate, so the list is
                // filled once.
                mList.addAll((Collection) result);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (UiUtils.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.iv_building:
                new SelectGendersDialog(this,
                        new SelectGenderListener() {
                            @Override
                            public void selectGender(int which) {
                                updateGenders(which);
                            }
                        }, 1).show();
                break;
        }
    }

    private void updateGenders(int gender) {
        // Dialog choice 1 shows users with gender 2, choice 2 shows gender 1, and choice 3 shows
        // everyone. Any other value leaves both the filter and the adapter unchanged.
        switch (gender) {
            case 1:
                mType = 2;
                mAdapter = new NestListAdapter(this, getNestInfos(2));
                mGridView.setAdapter(mAdapter);
                break;
            case 2:
                mType = 1;
                mAdapter = new NestListAdapter(this, getNestInfos(1));
                mGridView.setAdapter(mAdapter);
                break;
            case 3:
                mType = 0;
                mAdapter = new NestListAdapter(this, mList);
                mGridView.setAdapter(mAdapter);
                break;
        }
    }

    /**
     * Builds a new list on each call, keeping mList's order, with the users whose getGender()
     * equals type.
     */
    private ArrayList<NestUser> getNestInfos(int type) {
        ArrayList<NestUser> userInfos = new ArrayList<NestUser>();
        for (int i = 0; i < mList.size(); i++) {
            NestUser user = (NestUser) mList.get(i);
            int gender = user.getGender();
            if (gender == type) {
                userInfos.add(user);
            }
        }
        return userInfos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NestUser user;
        // Rebuilds the filtered list to find the user. This matches the grid as long as mList has
        // not changed since the adapter was built.
        if (mType == 1) {
            user = getNestInfos(1).get(position);
        } else if (mType == 2) {
            user = getNestInfos(2).get(position);
        } else {
            user = (NestUser) mList.get(position);
        }
        // A null signed-in user, or a different id, goes to the other-user branch; only the user's
        // own entry opens the user centre.
        if (UserInfoManager.getUser() != null && UserInfoManager.getUser().getMeeUserId().equals(user.getMeeUserId())) {
            UiUtils.goUserCenterActivity(this, user.getMeeUserId(), user.getNickname());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", user.getMeeUserId());
            ActivityUtil.next(mContext, FriendsStoreActivity.class, bundle, -1);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
        super.onBackPressed();
    }
}
