package com.torreto.torreto.ui.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.HardInfo;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.NestRemind;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.WebViewActivity;
import com.torreto.torreto.ui.email.EmailListActivity;
import com.torreto.torreto.ui.feedback.SendFeedBackActivity;
import com.torreto.torreto.ui.friend.FriendListActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.CreatePopuWindow;
import com.torreto.torreto.widget.LogOutDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTabhostActivity extends FragmentActivity implements View.OnClickListener {

    private final Class[] fragmentArray = new Class[]{FragmentFollow.class,
            FragmentTagList.class, FragmentStore.class}; // 用于切换不同页面的Fragment
    private final int[] mImageViewArray = new int[]{}; // 展示不同Tab标签的imageview
    private final String[] mTextviewArray = new String[]{"已关注", "标签库", "我的店铺"};
    private FragmentTabHost mTabHost; // TabHost组件控件
    private LayoutInflater layoutInflater;
    private RelativeLayout community_title_layout;
    private int tab_indext = 0; //记录跳转过来的位置
    private Context mContext;
    private CreatePopuWindow mMenuPop;
    private ImageView menu_center, order_center, email_center, friends_center,
            feedback_center;
    private CircleImageView headImg;
    private TextView tvName;

    private ImageLoader imageLoader;//异步加载
    private UserInfo userInfo;
    private boolean isEntrance;
    private SharedPreferencesManager mSpManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_tabhost);
        mContext = this;
        MyApplication.getInstance().addActivity(this);
        mSpManager = new SharedPreferencesManager();
        tab_indext = getIntent().getIntExtra("tab_indext", 0);
        imageLoader = ImageLoader.getInstance();
        isEntrance = getIntent().getBooleanExtra("address_entrance", false);
        if (isEntrance) {
            getUserInfo();
        } else {
            userInfo = UserInfoManager.getUser();
        }
        initView();
    }

    private void getUserInfo() {
        RequestParams params = new RequestParams();
        HttpClientApi.get(this, "v11/UserInfo.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return JSON.parseObject(json.getString("userInfo"), UserInfo.class);
            }
        }, new HttpResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                mSpManager.put("Status", "LOGINED");
                mSpManager.put("LoginDate", Calendar.getInstance().getTime().getTime() + "");
                //获取到了用户信息
                UserInfo info = (UserInfo) response;
                mSpManager.put("userHeadPic", info.getHeadPic());// 设置头像
                UserInfo cacheInfo = UserInfoManager.getUser();
                LogTool.i(cacheInfo.toString());
                info.setSession(cacheInfo.getSession());
                UserInfoManager.setUser(info);
                // The menu was filled from the cache in onResume, which may have run before this
                // reply.
                imageLoader.displayImage(info.getHeadPic(), headImg, GlobalConfig.avatarOption);
                tvName.setText(info.getNickname());
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                if (-2 == statusCode || -3 == statusCode) {
                    new LogOutDialog(CommunityTabhostActivity.this, true).show();
                } else {
                    // session id is not sent to analytics
                    HashMap<String, String> map = new HashMap<>();
                    map.put("statusCode", String.valueOf(statusCode));
                    map.put("responseString", responseString);
                    map.put("isServerError", String.valueOf(isServerError));
                    MobclickAgent.onEvent(mContext, "onUserInfoFailure", map);
                }

            }

            @Override
            public void onFinish() {

            }
        });
    }


    @Override
    protected void onResumeFragments() {
        getNestRemind();
        super.onResumeFragments();
    }

    /**
     * @Description: 初始化视图控件
     */
    private void initView() {

        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int disWidth = dm.widthPixels;
        int disHeight = dm.heightPixels;
        HardInfo.disWidth = disWidth;
        HardInfo.disHeight = disHeight;

        // 个人中心弹窗
        mMenuPop = new CreatePopuWindow(this, R.layout.menu_layout, R.id.menu_layout_ly,
                R.style.Animpop, true);
        View view = mMenuPop.getView();
        headImg = (CircleImageView) view.findViewById(R.id.headPic2);
        tvName = (TextView) view.findViewById(R.id.menu_username);
        if (userInfo != null) {
            imageLoader.displayImage(userInfo.getHeadPic(), headImg, GlobalConfig.avatarOption);
            tvName.setText(userInfo.getNickname());
        }

        // 菜单的未读提示
        menu_center = (ImageView) findViewById(R.id.menu_center);

        View menuHead = view.findViewById(R.id.fl_head);
        menuHead.setOnClickListener(this);
        View order = view.findViewById(R.id.ll_order);
        order.setOnClickListener(this);
        order_center = (ImageView) view.findViewById(R.id.order_center);
        View email = view.findViewById(R.id.ll_email);
        email.setOnClickListener(this);
        email_center = (ImageView) view.findViewById(R.id.email_center);
        View friends = view.findViewById(R.id.ll_friends);
        friends.setOnClickListener(this);
        friends_center = (ImageView) view.findViewById(R.id.friends_center);
        View sign = view.findViewById(R.id.ll_sign);
        sign.setOnClickListener(this);
        View menuFeedback = view.findViewById(R.id.ll_feedback);
        menuFeedback.setOnClickListener(this);
        feedback_center = (ImageView) view.findViewById(R.id.feedback_center);

        // 标题栏的布局
        community_title_layout = (RelativeLayout) findViewById(R.id.community_title_layout);

        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(R.id.community_tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
        }
        mTabHost.setCurrentTab(tab_indext);// 设置选中项
    }

    private int fastproudctNum;
    private int serviceNum;
    private Date mLastCloseTime;
    private NestRemind mRemind;
    private int actionNum;

    private void fillView() {

        if (mRemind.getFriendApplyUnreadCount() > 0 || mRemind.getFeedBackUnreadCount() > 0
                || mRemind.getEmailUnreadCount() > 0 || mRemind.getTaskUnreadCount() > 0) {
            menu_center.setVisibility(View.VISIBLE);
        } else {
            menu_center.setVisibility(View.GONE);
        }
        if (mRemind.getFriendApplyUnreadCount() > 0) {
            friends_center.setVisibility(View.VISIBLE);
        } else {
            friends_center.setVisibility(View.GONE);
        }
        if (mRemind.getFeedBackUnreadCount() > 0) {
            feedback_center.setVisibility(View.VISIBLE);
        } else {
            feedback_center.setVisibility(View.GONE);
        }
        if (mRemind.getEmailUnreadCount() > 0) {
            email_center.setVisibility(View.VISIBLE);
        } else {
            email_center.setVisibility(View.GONE);
        }
        if (mRemind.getTaskUnreadCount() > 0) {
            order_center.setVisibility(View.VISIBLE);
        } else {
            order_center.setVisibility(View.GONE);
        }
    }

    private void getNestRemind() {
        RequestParams params = new RequestParams();
        HttpClientApi.get(this, "v11/NestRemind.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                mRemind = JSON.parseObject(json.getString("remind"), NestRemind.class);
                return null;
            }
        }, new HttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                fillView();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 展示标签页面
     *
     * @param index 标签的下标
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_name);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_top_map:// 地图按钮
                Intent mIntent = new Intent(this, AddressMapActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            case R.id.community_top_menu:// 个人按钮
                mMenuPop.showAsDropDown(community_title_layout);
                mMenuPop.showAtLocation((View) findViewById(R.id.community_layout), Gravity.LEFT, 0, 0);
                break;
            case R.id.fl_head:
                ActivityUtil.next(this, UserCenterActivity.class);
                mMenuPop.dismiss();
                break;
            case R.id.ll_order:
                Bundle bds = new Bundle();
                if (mRemind == null || mRemind.getType() <= 0) {
                    bds.putInt("tab_indext", 0);
                } else {
                    bds.putInt("tab_indext", mRemind.getType() - 1);
                }

                ActivityUtil.next(this, OrderTabhostActivity.class, bds, 118);
                mMenuPop.dismiss();
                break;
            case R.id.ll_email:
                mMenuPop.dismiss();
                ActivityUtil.next(this, EmailListActivity.class);
                break;
            case R.id.ll_friends:
                mMenuPop.dismiss();
                ActivityUtil.next(this, FriendListActivity.class);
                break;
            case R.id.ll_sign:
                final Bundle bd = new Bundle();
                bd.putString("URL_KEY", GlobalConfig.BASE_HTTP_URL + "redpocket/shareActivity.html");
                bd.putString("TITLE_KEY", "活动");
                ActivityUtil.next(this, WebViewActivity.class, bd, -1);
                mMenuPop.dismiss();
                break;
            case R.id.ll_feedback:
                ActivityUtil.next(this, SendFeedBackActivity.class);
                mMenuPop.dismiss();
                break;
            default:
                break;
        }
    }

    // 友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        userInfo = UserInfoManager.getUser();
        if (userInfo != null) {
            imageLoader.displayImage(userInfo.getHeadPic(), headImg, GlobalConfig.avatarOption);
            tvName.setText(userInfo.getNickname());
        }
    }

    @Override
    protected void onDestroy() {
        HttpClientApi.cancel(this);
        MyApplication.getInstance().removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        Date now = new Date();
        if (mLastCloseTime != null && now.getTime() - mLastCloseTime.getTime() < 2000) {
            MyApplication.getInstance().exit();
        } else {
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        mLastCloseTime = new Date();
    }

}
