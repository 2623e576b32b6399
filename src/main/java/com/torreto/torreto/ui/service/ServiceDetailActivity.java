/*
 * Shows one service posted in a nest: a list header with the publisher, tag, content, time limit,
 * payment and order number, and the apply entries paged below it. It also offers whatever actions
 * the current viewer may take. Loading runs as a chain: getServiceInfo fills the header through
 * setView, then getServiceApplyList loads entries, decides the viewer's role in type, and
 * showOrhide lays out the bottom button and more-menu from type and status. Each action sends one
 * request and on success starts a list refresh, and onRefresh reruns the chain from page one.
 * Applying may first need WeChat authorization, which runs UpdateState, a SendAuth request, login,
 * UpdateOpenid and then applyService again.
 */
package com.torreto.torreto.ui.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ServiceUserListAdapter;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.TorretoServiceInfo;
import com.torreto.torreto.entity.ServiceApplyList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.main.IndexActivity;
import com.torreto.torreto.ui.setting.PhoneActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.MorePopWindow;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.OnMyClickListenerId;
import com.torreto.torreto.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the click listener for its own views and the XListView listener for pull-to-refresh and
 * load-more. The fields type, status and showPopType are written by the loading callbacks and read
 * later by the click and menu handlers.
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    // 顶部
    private TextView title;
    private ImageView topImageView;
    // 底部
    private LinearLayout bottom;
    private Button submit;
    // 头部
    private View item_service_detail;
    private ImageView headImg;
    private ImageView sex;
    private TextView nickName;
    private TextView content;
    private ImageView money_icon;
    private CorpShapeImageView task_tag_img;
    private TextView task_tag_name;
    private TextView task_tag_score;
    private TextView explain;
    // 限期
    private LinearLayout limited_ll;
    private View limited_line;
    private TextView limited;
    // 支付
    private TextView payment;
    private LinearLayout payment_ll;
    private View payment_line;
    // 编号
    private LinearLayout ordId_ll;
    private View ordId_line;
    private TextView ordId;
    private XListView xListView;
    private LinearLayout leave_message_ll;
    private EditText leave_message;

    /**
     * Holds apply entries across pages: page 1 replaces the contents and later pages append. The
     * adapter is built over this same list, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<ServiceApplyList> serviceApplyList = new ArrayList<>();

    /**
     * Set on each successful info response. setView, showOrhide, the menu handlers and the headImg
     * click all read it.
     */
    private TorretoServiceInfo serviceInfo;
    /**
     * The service id from the intent extra "id", sent as serviceId by every service request here.
     */
    private String mId;
    private boolean isRelease;
    /**
     * Recomputed on each successful apply-list load and 0 before the first one. The value 0
     * matches no case in showOrhide or onClick, so only the default layout shows.
     */
    private int type;// 1.当前用户与服务同巢，并且是发布者
    // 2.当前用户与服务同巢，已申请接单，但不是服务者
    // 3.当前用户与服务同巢，未申请接单
    // 4.当前用户与服务不同巢
    // 5.当前用户与服务同巢，并且是服务者

    // 选中的接单申请ID
    private String serviceApplyId;
    /**
     * Copied from serviceInfo on each info load. Together with type it picks the layout, the menu
     * kind and which submit action runs.
     */
    private int status;
    /**
     * From the intent. The viewer counts as being in the same nest only when their non-empty nest
     * id equals this value; otherwise type becomes 4.
     */
    private String nestId;

    /**
     * Created in onCreate with the app id. It checks whether WeChat is installed and sends the
     * authorization request.
     */
    private IWXAPI mWeixinAPI;
    /**
     * These four fields keep the parts of the last successful WeChat authorization response
     * between login and UpdateOpenid.
     */
    private String wxCode;
    private String wxState;
    private String wxLang;
    private String wxCounty;

    /**
     * Reads the intent extras, builds the views, then opens a waiting dialog that getServiceInfo's
     * onFinish closes. initView must run before getServiceInfo because the callbacks use xListView
     * and the header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        isRelease = getIntent().getBooleanExtra("isRelease", false);
        nestId = getIntent().getStringExtra("nestId");
        mId = getIntent().getStringExtra("id");
        mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
        setHeader(null, -1, this);
        initView();
        showWaitingDialog(null);
        getServiceInfo();
    }

    /**
     * Takes the top and bottom bars from the activity layout and the detail fields from a
     * separately inflated header. The header is added to xListView before setAdapter, and the
     * adapter shares serviceApplyList. Load-more stays off until a full page has arrived.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        title.setVisibility(View.VISIBLE);
        topImageView = (ImageView) findViewById(R.id.top_right);
        topImageView.setOnClickListener(this);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        submit = (Button) findViewById(R.id.submit);
        item_service_detail = LayoutInflater.from(this).inflate(R.layout.item_service_detail, null);
        headImg = (ImageView) item_service_detail.findViewById(R.id.headImg);
        headImg.setOnClickListener(this);
        sex = (ImageView) item_service_detail.findViewById(R.id.sex);
        nickName = (TextView) item_service_detail.findViewById(R.id.nickName);
        content = (TextView) item_service_detail.findViewById(R.id.content);
        money_icon = (ImageView) item_service_detail.findViewById(R.id.money_icon);
        task_tag_img = (CorpShapeImageView) item_service_detail.findViewById(R.id.task_tag_img);
        task_tag_name = (TextView) item_service_detail.findViewById(R.id.task_tag_name);
        task_tag_score = (TextView) item_service_detail.findViewById(R.id.task_tag_score);
        explain = (TextView) item_service_detail.findViewById(R.id.explain);
        limited_ll = (LinearLayout) item_service_detail.findViewById(R.id.limited_ll);
        limited_line = item_service_detail.findViewById(R.id.limited_line);
        limited = (TextView) item_service_detail.findViewById(R.id.limited);
        payment = (TextView) item_service_detail.findViewById(R.id.payment);
        ordId = (TextView) item_service_detail.findViewById(R.id.ordId);
        payment_line = item_service_detail.findViewById(R.id.payment_line);
        payment_ll = (LinearLayout) item_service_detail.findViewById(R.id.payment_ll);
        ordId_line = item_service_detail.findViewById(R.id.ordId_line);
        ordId_ll = (LinearLayout) item_service_detail.findViewById(R.id.ordId_ll);
        xListView = (XListView) findViewById(R.id.service_detail_listview);
        xListView.addHeaderView(item_service_detail);
        xListView.setAdapter(serviceUserListAdapter = new ServiceUserListAdapter(this, serviceApplyList));
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an applicant is allowed only for the publisher (type 1) in status 2.
                // Apply entries start at list position 2, so position p maps to index p - 2;
                // tapping position 4 selects serviceApplyList.get(2). Positions 0 and 1 are
                // ignored.
                if (position > 1 //
                        && type == 1//
                        && status == 2) {
                    // confirmService later sends this id; the adapter highlights the same index.
                    serviceApplyId = serviceApplyList.get(position - 2).getServiceApplyId();
                    serviceUserListAdapter.setSelectPosition(position - 2);
                    serviceUserListAdapter.notifyDataSetChanged();
                }
            }
        });
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        leave_message_ll = (LinearLayout) item_service_detail.findViewById(R.id.leave_message_ll);
        leave_message = (EditText) item_service_detail.findViewById(R.id.leave_message);
    }

    // 获取服务详情
    private void getServiceInfo() {
        // Asks for the service by id and parses the "serviceInfo" field as TorretoServiceInfo. It
        // runs at start and on every refresh.
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        HttpClientApi.get(this, "ServiceInfo.html", params, TorretoServiceInfo.class, "serviceInfo", false, new HttpResponseHandler() {

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                // On failure the page index rolls back to its value before onRefresh and the
                // refresh spinner stops. The apply list is not requested.
                showToastMsg(responseString);
                mCurrentIndex = mOldIndex;
                xListView.stopRefresh();
            }

            @Override
            public void onSuccess(Object response) {
                // The header is filled before the apply list is requested, because the role
                // decided in that request compares the viewer against serviceInfo's publisher and
                // service user.
                serviceInfo = (TorretoServiceInfo) response;
                status = serviceInfo.getStatus();
                item_service_detail.setVisibility(View.VISIBLE);
                setView();
                getServiceApplyList();
            }
        });
    }

    // 获取接单申请列表
    private void getServiceApplyList() {
        // While a request runs, only one gesture stays on: page 1 allows only refresh, later pages
        // allow only load-more.
        if (mCurrentIndex == 1) {
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
        } else {
            xListView.setPullLoadEnable(true);
            xListView.setPullRefreshEnable(false);
        }

        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        // Pages hold ten entries with 1-based inclusive bounds. Page 1 asks for 1..10 and page 3
        // for 21..30.
        params.put("from", (mCurrentIndex - 1) * 10 + 1);
        params.put("to", mCurrentIndex * 10);
        HttpClientApi.get(this, "ServiceApplyList.html", params, ServiceApplyList.class, "applyList", true, new HttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
                // Restoring the previous index makes the next load-more ask for the same page
                // again.
                mCurrentIndex = mOldIndex;
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }

            @Override
            public void onFinish() {
                // Rebuilds the layout from the current type and status. If this follows a failure,
                // type keeps its value from the last successful load.
                showOrhide();
            }

            @Override
            public void onSuccess(Object response) {
                if (mCurrentIndex == 1) {
                    serviceApplyList.clear();
                }
                // The response is the parsed "applyList" array, cast to the entry list.
                serviceApplyList.addAll((ArrayList<ServiceApplyList>) response);

                // The role is decided in this order. An empty or different nest gives 4, the
                // publisher gives 1 and the chosen service user gives 5. Anyone else gets 3,
                // raised to 2 if any loaded entry's apply user is the viewer. Only loaded pages
                // are scanned, so the viewer's entry on an unloaded page leaves type 3.
                if (!TextUtils.isEmpty(UserManager.getUser().getNestId()) && UserManager.getUser().getNestId().equals(nestId)) {
                    if (UserManager.getUser().getMeeUserId().equals(serviceInfo.getPublishUser().getUserId())) {
                        type = 1;
                    } else {
                        if (serviceInfo.getServiceUser() != null && UserManager.getUser().getMeeUserId().equals(serviceInfo.getServiceUser().getUserId())) {
                            type = 5;
                        } else {
                            type = 3;
                            // The loop does not stop at a match; it only ever sets 2, so the
                            // result is the same.
                            for (int i = 0; i < serviceApplyList.size(); i++) {
                                if (serviceApplyList.get(i).getApplyUser() != null //
                                        && UserManager.getUser().getMeeUserId().equals(serviceApplyList.get(i).getApplyUser().getUserId())) {
                                    type = 2;
                                }
                            }
                        }
                    }
                } else {
                    type = 4;
                }

                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A page of fewer than ten ends the list.
                if (((ArrayList<ServiceApplyList>) response).size() < 10) {
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                }
                // The adapter receives status and type before it redraws the rows.
                serviceUserListAdapter.setStatus(status);
                serviceUserListAdapter.setType(type, null);
                serviceUserListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created in initView over serviceApplyList. The list callbacks update its status, type and
     * selected position.
     */
    private ServiceUserListAdapter serviceUserListAdapter;

    /**
     * Fills the header from serviceInfo: avatar, nickname, gender icon, tag, content, time limit,
     * payment visibility and order number. The payment text itself is written in showOrhide, which
     * also needs status.
     */
    private void setView() {

        ImageLoader.getInstance().displayImage(serviceInfo.getPublishUser().getUserHeadPic(), headImg, GlobalConfig.avatarOption);
        nickName.setText(serviceInfo.getPublishUser().getUserNickname());
        sex.setImageResource(UiUtils.getSexIcon(serviceInfo.getPublishUser().getUserGender()));

        // The tag color is stored without '#'. Color.parseColor throws IllegalArgumentException
        // for text it cannot read.
        task_tag_img.setImageDrawable(new ColorDrawable(Color.parseColor("#" + serviceInfo.getTagColor())));
        task_tag_name.setText(serviceInfo.getTagName());
        task_tag_name.setTextColor(Color.parseColor("#" + serviceInfo.getTagColor()));
        task_tag_score.setText(serviceInfo.getTagScore());
        task_tag_score.setTextColor(Color.parseColor("#" + serviceInfo.getTagColor()));
        explain.setText(serviceInfo.getServiceContent());
        // 限期
        long time = Long.valueOf(serviceInfo.getLimited());
        limited.setText(UiUtils.formatTime(time));
        if (time > 0) {
            limited_ll.setBackgroundResource(R.color.white);
            limited.setTextColor(getResources().getColor(R.color.gray_8e8e));
        } else {
            limited_ll.setBackgroundResource(R.color.orange_fefee3);
            limited.setTextColor(getResources().getColor(R.color.orange_f94f00));
        }

        // 支付金额
        if (serviceInfo.getPayment() > 0) {
            money_icon.setVisibility(View.VISIBLE);
            money_icon.setVisibility(View.VISIBLE);
            payment_ll.setVisibility(View.VISIBLE);
            payment_line.setVisibility(View.VISIBLE);
        } else {
            money_icon.setVisibility(View.GONE);
            payment_ll.setVisibility(View.GONE);
            payment_line.setVisibility(View.GONE);
        }
        ordId.setText(serviceInfo.getOrderNo());
    }

    private void showOrhide() {
        // Each pass first resets the role-dependent views to a default. The order row is hidden
        // and the limit row shown. The bottom bar becomes INVISIBLE, so it still takes space. The
        // message box and more icon are hidden, and submit is white and clickable. The switch
        // below then turns on only what the role and status need, so these views do not keep a
        // state from an earlier pass.
        ordId_line.setVisibility(View.GONE);
        ordId_ll.setVisibility(View.GONE);
        limited_line.setVisibility(View.VISIBLE);
        limited_ll.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.INVISIBLE);
        leave_message_ll.setVisibility(View.GONE);
        topImageView.setVisibility(View.GONE);
        limited_ll.setVisibility(View.VISIBLE);
        submit.setTextColor(getResources().getColor(R.color.white));
        submit.setClickable(true);

        // The typed message is cleared on every pass, including after a successful apply.
        leave_message.setText("");
        // Payment is divided by 100 for display, e.g. 2500 becomes "25元" and 2550 "25.5元". Status
        // -1 adds the failed-payment label and the orange colors.
        if (status == -1) {
            payment.setText("(支付失败)" + BigDecimal.valueOf(serviceInfo.getPayment(), 2).stripTrailingZeros().toPlainString() + "元");
            payment.setTextColor(getResources().getColor(R.color.orange_f94f00));
            payment_ll.setBackgroundResource(R.color.orange_fefee3);
        } else {
            payment.setText(BigDecimal.valueOf(serviceInfo.getPayment(), 2).stripTrailingZeros().toPlainString() + "元");
            payment.setTextColor(getResources().getColor(R.color.gray_8e8e));
            payment_ll.setBackgroundResource(R.color.white);
        }

        // Each branch sets showPopType, which picks the more-menu items. Combinations not listed
        // leave the more icon hidden.
        switch (type) {
        case 1:// 这条服务的发布者
            ordId_line.setVisibility(View.VISIBLE);
            ordId_ll.setVisibility(View.VISIBLE);
            title.setText("服务详情");
            switch (status) {
            // In status 1 the publisher gets the bottom bar and more icon. onClick has no submit
            // action for this status.
            case 1:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                bottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Here the publisher picks an applicant. The button gets the active background
                // only when entries exist, and onClick also needs a tapped entry in
                // serviceApplyId.
                if (serviceApplyList != null && serviceApplyList.size() > 0) {
                    submit.setBackgroundResource(R.drawable.btn_log_bg);
                } else {
                    submit.setBackgroundResource(R.drawable.btn_log_bg_gray);
                    submit.setText("确定");
                }
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                bottom.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                showPopType = 6;
                break;
            // Submit is visible but unclickable; the type 1 submit action runs only in status 2
            // and 4.
            case 3:
                limited_line.setVisibility(View.GONE);
                limited_ll.setVisibility(View.GONE);
                submit.setBackgroundResource(R.drawable.btn_log_bg_gray);
                submit.setText("完成服务");
                submit.setClickable(false);
                bottom.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 6;
                break;
            // onClick sends endServiceConfirm for the publisher in this status.
            case 4:
                limited_line.setVisibility(View.GONE);
                limited_ll.setVisibility(View.GONE);
                submit.setBackgroundResource(R.drawable.btn_log_bg);
                submit.setText("完成服务");
                bottom.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 4;
                break;
            case 5:
                limited_line.setVisibility(View.GONE);
                limited_ll.setVisibility(View.GONE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 1;
                break;
            // For statuses -3 and -4, cancelStatus 1 gives menu 4 and 2 gives menu 1. The service
            // user's branch below uses the opposite mapping.
            case -3:
            case -4:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                if (serviceInfo.getCancelStatus() == 1) {
                    showPopType = 4;
                } else if (serviceInfo.getCancelStatus() == 2) {
                    showPopType = 1;
                }
                break;
            default:
                break;
            }
            break;
        case 2:
            title.setText("服务详情");
            switch (status) {
            case 2:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 5;
                break;
            case 3:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 2;
                break;
            default:
                break;
            }
            break;
        case 3:
            // A viewer in the nest who has not applied gets the message box and the "接单" button in
            // status 2. onClick then checks the phone binding and message length before
            // applyService.
            title.setText("巢內服务");
            submit.setBackgroundResource(R.drawable.btn_log_bg);
            submit.setText("接单");
            switch (status) {
            case 2:
                leave_message_ll.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 2;
                break;
            default:
                break;
            }
            break;
        case 4:
            // Viewers from another nest never get the bottom bar, only menu 2 while status is 2.
            title.setText("巢內服务");
            switch (status) {
            case 2:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 2;
                break;
            default:
                break;
            }
            break;

        case 5:// 这条服务的服务者
            ordId_line.setVisibility(View.VISIBLE);
            ordId_ll.setVisibility(View.VISIBLE);
            limited_line.setVisibility(View.GONE);
            limited_ll.setVisibility(View.GONE);
            title.setText("服务详情");
            switch (status) {
            // onClick lets the service user request the end only in this status, through
            // endServiceApply.
            case 3:
                submit.setBackgroundResource(R.drawable.btn_log_bg);
                submit.setText("完成服务");
                bottom.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 5;
                break;
            case 4:
                // While waiting for the publisher, the button becomes gray, unclickable text.
                submit.setBackgroundResource(R.color.white);
                submit.setText("请等待发单人确认");
                submit.setTextColor(getResources().getColor(R.color.gray_8e8e));
                submit.setClickable(false);
                bottom.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 4;
                break;
            case 5:
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                showPopType = 1;
                break;
            case -3:
            case -4:
                limited_line.setVisibility(View.VISIBLE);
                limited_ll.setVisibility(View.VISIBLE);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageResource(R.drawable.more_icon);
                if (serviceInfo.getCancelStatus() == 1) {
                    showPopType = 1;
                } else if (serviceInfo.getCancelStatus() == 2) {
                    showPopType = 4;
                }
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the app's activity list. With [IndexActivity, ServiceDetailActivity], size 2 and
        // get(0) is IndexActivity, so MyTaskActivity opens and this activity finishes. Otherwise
        // it goes back with RESULT_OK.
        List<Activity> acList = MyApplication.getInstance().getActivityList();
        if (acList.size() > 1 && acList.get(acList.size() - 2) instanceof IndexActivity) {
            ActivityUtil.next(this, MyTaskActivity.class);
            finish();
        } else {
            ActivityUtil.goBackWithResult(this, RESULT_OK, null);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that UiUtils reports as a fast double click are dropped, so one tap cannot open two
        // dialogs or send two requests.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        Bundle bundle;
        boolean isPhoneUnbound = false;
        switch (v.getId()) {
        case R.id.headImg:
            bundle = new Bundle();
            // The avatar opens the publisher's user center with their id and nickname.
            bundle.putString("userId", serviceInfo.getPublishUser().getUserId());
            bundle.putString("nickName", serviceInfo.getPublishUser().getUserNickname());
            ActivityUtil.next(this, UserCenterActivity.class, bundle, -1);
            break;
        case R.id.submit:
            switch (type) {
            case 1:// 这条服务的发布者
                // The publisher's submit confirms the selected applicant in status 2 and confirms
                // the end in status 4. It does nothing in other statuses.
                if (status == 2) {
                    if (TextUtils.isEmpty(serviceApplyId)) {
                        showToastMsg("请选择接单人");
                    } else {
                        new CustomDialog(this, null, "确定选择的服务人员？", "取消", "好", null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmService();
                            }
                        }, true).show();
                    }
                } else if (status == 4) {
                    new CustomDialog(this, null, "是否完成服务？", "取消", "好", null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endServiceConfirm();
                        }
                    }, true).show();
                }
                break;
            case 3:// 接单

                // The phone binding is checked before the message. The 1-140 check counts the raw
                // text, while applyService sends it trimmed.
                isPhoneUnbound = TextUtils.isEmpty(UserManager.getUser().getMobilePhone());

                // 手机未绑定
                if (isPhoneUnbound) {
                    new NewCustomDialog(this, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.next(ServiceDetailActivity.this, PhoneInputActivity.class);
                        }
                    }, true).show();
                } else if (leave_message.getText().length() < 1 || leave_message.getText().length() > 140) {
                    showToastMsg("接单留言字数为1-140");
                } else {
                    applyService();
                }

                break;
            case 5:// 服务者请求结束服务
                if (status == 3) {
                    new CustomDialog(this, null, "是否完成服务？", "取消", "好", null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endServiceApply();
                        }
                    }, true).show();

                }
                break;
            default:
                break;
            }
            break;
        case R.id.banner_back:
            onBackPressed();
            break;
        case R.id.top_right:

            // The value -40 means showOrhide has not assigned a menu yet, so the tap does nothing.
            if (showPopType != -40) {
                showMorePopWindow(showPopType);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The 1-based page being loaded or last loaded. mOldIndex keeps the value from before the
     * latest change so a failed request can roll it back.
     */
    protected int mCurrentIndex = 1;
    protected int mOldIndex = 1;

    @Override
    public void onRefresh() {
        // Restarts from page 1 through getServiceInfo, so the header, role and list all reload.
        mOldIndex = mCurrentIndex;
        mCurrentIndex = 1;
        getServiceInfo();
    }

    @Override
    public void onLoadMore() {
        // Loads only the next apply page; the header keeps its current data.
        mOldIndex = mCurrentIndex;
        mCurrentIndex++;
        getServiceApplyList();
    }

    /**
     * The menu kind chosen in showOrhide; -40 stands for none.
     */
    private int showPopType = -40;

    /**
     * The parameter shadows the field, so the listener uses the kind in force when the menu
     * opened. The item ids mean different things per kind. Kind 1: PhoneActivity at 0. Kind 2:
     * PhoneActivity at 0, complaint at 1. Kind 6: cancel at 0, PhoneActivity at 1. Kind 4:
     * PhoneActivity at 0, complaint at 1 with request code 1. Kind 5: cancel at 0, PhoneActivity
     * at 1, complaint at 2.
     */
    private void showMorePopWindow(final int showPopType) {
        int w = UiUtils.getScreenWidth();
        MorePopWindow morePopWindow = new MorePopWindow(this, new OnMyClickListenerId() {
            @Override
            public void onMyClick(int id) {
                Bundle bundle;
                switch (showPopType) {
                case 1:

                    switch (id) {
                    case 0:
                        ActivityUtil.next(ServiceDetailActivity.this, PhoneActivity.class);
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (id) {
                    case 0:
                        ActivityUtil.next(ServiceDetailActivity.this, PhoneActivity.class);
                        break;
                    case 1:
                        // 投诉举报
                        bundle = new Bundle();
                        bundle.putString("id", serviceInfo.getServiceId());
                        bundle.putInt("type", 0);
                        ActivityUtil.next(ServiceDetailActivity.this, ComplainActivity.class, bundle, -1);
                        break;
                    default:
                        break;
                    }
                    break;
                case 6:
                    switch (id) {
                    // After confirmation, type is read as it is then. The publisher cancels the
                    // service with cancelServiceApply, an applicant withdraws with cancelApply,
                    // and other types do nothing.
                    case 0:
                        // 取消服务
                        new CustomDialog(ServiceDetailActivity.this, null, "取消服务可能影响诚信分，确定要取消服务么？", "否", "是", null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (type) {
                                case 1:
                                    cancelServiceApply();
                                    break;
                                case 2:
                                    cancelApply();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }, true).show();

                        break;
                    case 1:
                        ActivityUtil.next(ServiceDetailActivity.this, PhoneActivity.class);
                        break;
                    default:
                        break;
                    }
                    break;
                case 4:
                    switch (id) {
                    case 0:
                        ActivityUtil.next(ServiceDetailActivity.this, PhoneActivity.class);
                        break;
                    case 1:
                        bundle = new Bundle();
                        bundle.putString("id", serviceInfo.getServiceId());
                        bundle.putInt("type", 0);
                        bundle.putBoolean("isComolain", true);
                        // Request code 1 makes onActivityResult refresh whatever result the
                        // complaint screen returns.
                        ActivityUtil.next(ServiceDetailActivity.this, ComplainActivity.class, bundle, 1);
                        break;
                    default:
                        break;
                    }
                    break;
                case 5:
                    switch (id) {
                    // An applicant (type 2) withdraws through cancelApply and the service user
                    // (type 5) cancels through cancelServiceApply.
                    case 0:
                        // 取消服务
                        new CustomDialog(ServiceDetailActivity.this, null, "取消服务可能影响诚信分，确定要取消服务么？", "否", "是", null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (type) {
                                case 2:
                                    cancelApply();
                                    break;
                                case 5:
                                    cancelServiceApply();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }, true).show();

                        break;
                    case 1:
                        ActivityUtil.next(ServiceDetailActivity.this, PhoneActivity.class);
                        break;
                    case 2:
                        // 投诉举报
                        bundle = new Bundle();
                        bundle.putString("id", serviceInfo.getServiceId());
                        bundle.putInt("type", 0);
                        bundle.putBoolean("isComolain", true);
                        ActivityUtil.next(ServiceDetailActivity.this, ComplainActivity.class, bundle, -1);
                    default:

                        break;
                    }
                    break;

                default:
                    break;
                }
            }
        }, w, showPopType);
        // 设置大小，弹出位置
        morePopWindow.showPopupWindow(topImageView, w);
    }

    // 取消服务
    @SuppressWarnings("rawtypes")
    private void cancelServiceApply() {
        // Cancels the service by id with an empty cancelReason.
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        params.put("cancelReason", "");
        // The parser returns null because only success or failure matters; this also holds for the
        // other action requests below.
        HttpClientApi.get(this, "CancelServiceApply.html", params, new BaseParser() {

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
                showToastMsg(responseString);
                // Failure status code 3 also starts a refresh after the toast.
                if (statusCode == 3) {
                    xListView.startRefresh();
                }
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("本次活动已取消");
                xListView.startRefresh();
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void applyService() {
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        // Sends the trimmed message. UpdateOpenid calls this again, so it reads whatever the
        // message box holds at that time.
        params.put("comment", leave_message.getText().toString().trim());
        HttpClientApi.get(this, "ApplyService.html", params, new BaseParser() {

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
                LogTool.i("----statusCode----" + statusCode);
                // Status code 7 starts WeChat binding. Without WeChat installed, the user is
                // offered a web page through an ACTION_VIEW intent. With WeChat installed, a
                // waiting dialog opens and UpdateState runs. Other failures only show the message.
                if (statusCode == 7) {
                    new CustomDialog(ServiceDetailActivity.this, null, "账号未绑定微信,需要授权登陆", "取消", "好", null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!mWeixinAPI.isWXAppInstalled()) {
                                new CustomDialog(mContext, "提示", "未安装微信，是否安装？", "取消", "好", null, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // startActivity throws when no app can handle the view
                                        // intent; the catch keeps this screen running.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse("http://weixin.qq.com");
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, true).show();
                            } else {
                                showWaitingDialog(null);
                                UpdateState();
                            }
                        }
                    }, true).show();
                } else {
                    showToastMsg(responseString);
                }
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("已成功接单");
                xListView.startRefresh();
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void UpdateState() {
        // Reads the "state" field from the server and uses it as the SendAuth state. On success
        // the waiting dialog stays open until login or UpdateOpenid closes it.
        RequestParams params = new RequestParams();
        HttpClientApi.get(this, "UpdateState.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return json.getString("state");
            }
        }, new HttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                cancelWaitingDialog();
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The request asks WeChat for the snsapi_userinfo scope; the result comes back
                // through login.
                req.state = response.toString();
                mWeixinAPI.sendReq(req);
            }
        });
    }

    /**
     * Receives the WeChat response. The cast to SendAuth.Resp holds only for an authorization
     * response. On ERR_OK it stores code, state, lang and country, then sends them with
     * UpdateOpenid. Cancel and denial close the dialog with a toast; other codes are ignored.
     */
    public void login(BaseResp resp) {
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            wxCode = ((SendAuth.Resp) resp).code;
            wxState = ((SendAuth.Resp) resp).state;
            wxLang = ((SendAuth.Resp) resp).lang;
            wxCounty = ((SendAuth.Resp) resp).country;
            UpdateOpenid();
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            cancelWaitingDialog();
            showToastMsg("取消登录");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            cancelWaitingDialog();
            showToastMsg("登录未完成");
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("rawtypes")
    private void UpdateOpenid() {
        // Sends the authorization result so the account gets its WeChat binding. Success retries
        // applyService.
        RequestParams params = new RequestParams();
        params.add("code", wxCode);
        params.add("state", wxState);
        params.add("lang", wxLang);
        params.add("country", wxCounty);
        HttpClientApi.get(this, "UpdateOpenid.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                // Failures are also reported as an Umeng event with the state, locale and error
                // details.
                showToastMsg(responseString);
                HashMap<String, String> map = new HashMap<>();
                // 会话ID和授权码不上报统计
                map.put("state", wxState);
                map.put("lang", wxLang);
                map.put("country", wxCounty);
                map.put("statusCode", String.valueOf(statusCode));
                map.put("responseString", responseString);
                map.put("isServerError", String.valueOf(isServerError));
                MobclickAgent.onEvent(mContext, "onUpdateOpenidFailure", map);
            }

            @Override
            public void onSuccess(Object response) {
                applyService();
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void cancelApply() {
        // Finds the viewer's own apply id in the loaded entries and stops at the first match.
        RequestParams params = new RequestParams();
        String appid = null;
        for (int i = 0; i < serviceApplyList.size(); i++) {
            if (serviceApplyList.get(i).getApplyUser() != null //
                    && UserManager.getUser().getMeeUserId().equals(serviceApplyList.get(i).getApplyUser().getUserId())) {
                appid = serviceApplyList.get(i).getServiceApplyId();
                break;
            }
        }
        // If no loaded entry belongs to the viewer, no request is sent. The same success toast
        // appears and the list refreshes.
        if (appid == null) {
            showToastMsg("已成功撤销抢单申请");
            xListView.startRefresh();
        } else {
            params.put("serviceApplyId", appid);
            HttpClientApi.get(this, "CancelApply.html", params, new BaseParser() {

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
                    showToastMsg(responseString);
                }

                @Override
                public void onSuccess(Object response) {
                    showToastMsg("已成功撤销抢单申请");
                    xListView.startRefresh();
                }
            });
        }
    }

    private void endServiceApply() {
        // The service user's request to end the service, sent from onClick for type 5 in status 3.
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        HttpClientApi.get(this, "EndServiceApply.html", params, new BaseParser() {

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
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("成功请求结束服务");
                xListView.startRefresh();
            }
        });
    }

    private void endServiceConfirm() {
        // The publisher's confirmation that the service has ended, sent for type 1 in status 4.
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        HttpClientApi.get(this, "EndServiceConfirm.html", params, new BaseParser() {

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
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("成功确认服务结束");
                xListView.startRefresh();
            }
        });
    }

    private void confirmService() {
        // Sends the applicant chosen in the list. onClick reaches this only when serviceApplyId is
        // non-empty.
        RequestParams params = new RequestParams();
        params.put("serviceId", mId);
        params.put("serviceApplyId", serviceApplyId);
        HttpClientApi.get(this, "ConfirmService.html", params, new BaseParser() {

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
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("成功生成服务");
                xListView.startRefresh();
            }
        });
    }

    /**
     * Refreshes when a started activity returns RESULT_OK, or for request code 1 whatever the
     * result.
     */
    @Override
    // 各种操作后调用
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || requestCode == 1) {
            xListView.startRefresh();
        }
    }

}
