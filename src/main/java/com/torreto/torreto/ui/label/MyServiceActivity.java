/*
 * Shows the detail of one service order, or of one fast product when the isFastProudct extra is
 * set, along with the list of users who applied to it. It works out the current user's role and
 * turns that role plus the order status into buttons, overlays, swipe actions and a "more" menu.
 * Loading always runs onResume, then getServiceInfo, then getServiceApplyList, then setView, the
 * adapter update and showOrhide. Every action sends a GET whose endpoint is chosen by
 * isFastProudct, and most successes reload through getServiceInfo. Applying can detour through
 * WeChat authorization (UpdateState, login, UpdateOpenid) or tag adding, and each detour ends by
 * calling getApplyService again.
 */
package com.torreto.torreto.ui.label;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ServiceUserListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.Order;
import com.torreto.torreto.entity.ServiceApplyList;
import com.torreto.torreto.entity.ServiceInfo;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.pay.wechat.WechatPay;
import com.torreto.torreto.swipemenulistview.SwipeMenu;
import com.torreto.torreto.swipemenulistview.SwipeMenuCreator;
import com.torreto.torreto.swipemenulistview.SwipeMenuItem;
import com.torreto.torreto.swipemenulistview.SwipeMenuListView;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.service.ComplainActivity;
import com.torreto.torreto.ui.setting.PhoneActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;
import com.torreto.torreto.widget.ApplyServiceDialog;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.MorePopWindow;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.OnMyClickListenerId;
import com.torreto.torreto.widget.PayChoiceDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务
 */
public class MyServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate with the configured app id. getApplyService's failure path uses it
     * to check whether WeChat is installed, and UpdateState uses it to register the app and send
     * the authorization request.
     */
    private IWXAPI mWeixinAPI;

    private String serviceApplyId;
    /**
     * These four fields are written only by login when authorization succeeds and are read by
     * UpdateOpenid. The failure handler also copies the last three into an analytics event, so
     * they hold the most recent authorization until the next one.
     */
    private String wxCode;
    private String wxState;
    private String wxLang;
    private String wxCounty;
    /**
     * Assigned only in UpdateOpenid's success handler, where the user object taken from
     * UserInfoManager is flagged as WeChat-bound and stored back.
     */
    private UserInfo userInfo;
    /**
     * Taken from the launching intent and sent as "serviceId" by every service-level request. The
     * exceptions are UpdateState, UpdateOpenid and AddTag, which do not send it.
     */
    private String serviceId;
    //服务详情的view;
    private View item_service_detail;
    //服务用户列表数据
    private ArrayList<ServiceApplyList> serviceApplyList = new ArrayList<ServiceApplyList>();
    //服务用户列表适配器
    private ServiceUserListAdapter serviceUserListAdapter;
    //服务详情信息
    private ServiceInfo serviceInfo;
    //标识id
    private int position;
    //状态
    private int status;
    //与该人员的类型
    private int type;
    //订单
    private Order mOrder;

    //服务详情view
    private TextView title, banner_back, payment, payment_name, limited,
            explain, nickName, order_finish_tv, order_number, toast_tv;
    private LinearLayout limited_ll, bottom, order_layout, toast_layout, payment_ll, cancel_reason_bt;

    //供用户列表使用
    private Button submit, cancel;

    //视图
    private ImageView topImageView, yellow_call_phone, task_tag_img, money_icon, sex;

    //侧滑菜单按钮
    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Built once in initView. showOrhide attaches it to the list only for the publisher (type 1)
     * at status 1 and detaches it at status 2, so swipe actions exist only while the publisher can
     * still pick an applicant.
     */
    private SwipeMenuCreator mCreator;

    //更多菜单的类型，-40表示没有菜单
    private int showPopType = -40;
    //标识是否是快速商品
    private boolean isFastProudct;
    //点击申请传入中间值
    private EditText eidtmoney_et, content_edittext, cancel_reason_edittext;
    //控件
    private RelativeLayout cancel_reason, apply_service;
    private CircleImageView headImg;
    private Button apply_service_bt;
    private Button add_money, minus_money;

    /**
     * Divider views inside the header and the activity layout. showOrhide toggles them together
     * with the blocks they separate, and ordId_line is made visible only for type 1.
     */
    private View limited_line, order_line, payment_line, ordId_line;

    Timer timer = new Timer();
    /**
     * Created while the activity object is built, which happens on the main thread, so the
     * countdown runnable posted here updates the limited TextView on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Loaded from serviceInfo.getLimited() in setView on every reload, then lowered by the
     * runnable and shown through UiUtils.formatTime. A reload overwrites it with the server's
     * current value, so drift from the local ticks is reset each time.
     */
    private long time;

	/*---------onCreate---------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_service);
        // Both extras are read once, so one activity instance stays tied to one service id and one
        // endpoint family for its whole life.
        serviceId = getIntent().getStringExtra("serviceId");
        isFastProudct = getIntent().getBooleanExtra("isFastProudct", false);
        mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
        // Views and listeners are wired here, before any request, so response callbacks always
        // find their fields initialised. No data is loaded here, because onResume does that even
        // on first start.
        initView();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the screen after returning from PhoneActivity,
        // ComplainActivity, the comment list, the phone binding screen or a payment, where the
        // order may have changed on the server.
        getServiceInfo();
        super.onResume();
    }

  /*---------http操作---------*/

    private void getServiceInfo() {
        // Fetches the order detail; the applicant list is requested only after this succeeds. The
        // fast-product flag picks between the two detail endpoints, and both are queried with the
        // same serviceId parameter.
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        String url;
        if (isFastProudct)
            url = "v11/FastProductInfo.html";
        else
            url = "v11/ServiceInfo.html";

        // The response is parsed into a ServiceInfo and handed to onSuccess. onStart opens the
        // waiting dialog that stays up across the chained applicant-list request.
        HttpClientApi.get(mContext, url, params, ServiceInfo.class, "serviceInfo", false, new HttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitingDialog(null);
                super.onStart();
            }

            // Left empty on purpose. The waiting dialog opened in onStart stays up through the
            // chained getServiceApplyList call, and that call's onFinish closes it; a failure
            // here closes it in onFailure.
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                cancelWaitingDialog();
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                // status is cached in a field so that setView, showOrhide, onClick and the adapter
                // all read the same value until the next reload replaces it.
                serviceInfo = (ServiceInfo) response;
                status = serviceInfo.getStatus();
                item_service_detail.setVisibility(View.VISIBLE);
                // Chaining here guarantees that serviceInfo is non-null when the list handler
                // compares user ids against the publisher and the service user.
                getServiceApplyList();
            }
        });
    }

    /**
     * Requests the applicants with the fixed window parameters from = 1 and to = 100, choosing
     * between the fast-product and service endpoints the same way as getServiceInfo.
     */
    private void getServiceApplyList() {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        params.put("from", 1);
        params.put("to", 100);

        String url;
        if (isFastProudct) {
            url = "v11/FastProductApplyList.html";
        } else {
            url = "v11/ServiceApplyList.html";
        }
        HttpClientApi.get(this, url, params, ServiceApplyList.class, "applyList",true, new HttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
            }

            @Override
            public void onFinish() {
                // Runs on both success and failure, so it closes the waiting dialog that
                // getServiceInfo opened, whatever the outcome of this second request.
                cancelWaitingDialog();
            }

            @Override
            public void onSuccess(Object response) {
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter was built around this exact ArrayList instance in initView. Swapping the
                // reference would leave the adapter showing stale rows.
                serviceApplyList.clear();
                serviceApplyList.addAll((ArrayList<ServiceApplyList>) response);

                // 1创建者 2服务者 3参与者 4 其他
                if (UserInfoManager.getUser().getMeeUserId().equals(serviceInfo.getPublishUser().getUserId())) {
                    type = 1;
                } else if (serviceInfo.getServiceUser() != null
                        && UserInfoManager.getUser().getMeeUserId().equals(serviceInfo.getServiceUser().getUserId())) {
                    type = 2;
                } else {
                    type = 4;
                    for (int i = 0; i < serviceApplyList.size(); i++) {
                        if (serviceApplyList.get(i).getApplyUser() != null && UserInfoManager.getUser().getMeeUserId().equals(serviceApplyList.get(i).getApplyUser().getUserId()))
                            type = 3;
                    }
                }

                //停止倒计时
                handler.removeCallbacks(runnable);
                // The pending tick is removed before setView because setView posts the runnable
                // again whenever time > 0. Without the removal each reload would add another
                // chain, and the countdown would drop by 2 or more per second.
                setView();
                //状态发生变化 btn的显示隐藏
                serviceUserListAdapter.setType(type,serviceInfo);
                // The adapter receives role, detail and status before notifyDataSetChanged, so
                // each row is redrawn with the buttons for the new state.
                serviceUserListAdapter.setStatus(status);
                serviceUserListAdapter.notifyDataSetChanged();
                // Called last because it reads type, status, serviceInfo and the applicant count,
                // all of which are final only at this point.
                showOrhide();
            }
        });
    }

    //服务详情
    private void setView() {
        // Fills the list header from the publisher's avatar, nickname and gender icon, then sets
        // the price label, the tag icon, the description and the remaining-time row.
        ImageLoader.getInstance().displayImage(
                serviceInfo.getPublishUser().getUserHeadPic(), headImg,
                GlobalConfig.avatarOption);
        nickName.setText(serviceInfo.getPublishUser().getUserNickname());
        sex.setImageResource(UiUtils.getSexIcon(serviceInfo.getPublishUser().getUserGender()));

        // Statuses 1, 0 and -1 show one price label and every other status shows the other. For
        // example, status 2 switches the label even though the payment value is unchanged.
        if ((status == 1) || (status == 0) || (status == -1)) {
            payment_name.setText("心理价位");
        } else {
            payment_name.setText("服务费用");
        }

        // The publisher-call icon is made visible only for the service user (type 2) at a status
        // outside 0, 1, -1 and 3. For example, type 2 at status 2 shows it. It is never hidden
        // here; showOrhide separately shows it for type 2 at status 3.
        if ((type == 2)
                && (status == 0 || status == 1 || status == -1 || status == 3)) {

        } else {
            if (type == 2)
                yellow_call_phone.setVisibility(View.VISIBLE);
        }

        // getPlanPayment() is concatenated as is, so whatever the server returns, such as 50 or
        // 50.0, is shown with the currency suffix appended.
        payment.setText(serviceInfo.getPlanPayment() + "元");

        ImageLoader.getInstance().displayImage(serviceInfo.getTagIconUrl(),
                task_tag_img, GlobalConfig.avatarTagLibrary);

        explain.setText(serviceInfo.getServiceContent());

        // A positive limit starts the one-second countdown with neutral colours. Zero or a
        // negative value gets the orange warning style and no ticking. For example, limited = 0
        // shows the formatted zero time in orange and posts nothing.
        time = Long.valueOf(serviceInfo.getLimited());
        limited.setText(UiUtils.formatTime(time));
        if (time > 0) {
            limited_ll.setBackgroundResource(R.color.white);
            limited.setTextColor(getResources().getColor(
                    R.color.gray_8e8e));
            // The first tick runs one second after the detail is shown, so the initial text
            // matches the server value for a full second before dropping.
            handler.postDelayed(runnable, 1 * 1000);
        } else {
            limited_ll
                    .setBackgroundResource(R.color.orange_fefee3);
            limited.setTextColor(getResources().getColor(
                    R.color.orange_f94f00));
        }
    }

    //控件初始化
    private void initView() {
        // cancel_reason is the overlay that holds the cancellation reason field. Tapping its
        // background hides the overlay without sending anything, as handled in onClick.
        cancel_reason = (RelativeLayout) findViewById(R.id.cancel_reason);
        cancel_reason.setOnClickListener(this);
        cancel_reason_edittext = (EditText) findViewById(R.id.cancel_reason_edittext);
        // Pressing Done on the reason keyboard submits the cancel request at once with the typed
        // text. Unlike cancel_reason_bt, it shows no confirmation dialog first, and an empty field
        // sends an empty reason.
        cancel_reason_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    TimerHideKeyboard(mContext);
                    getCancelServiceApply(cancel_reason_edittext.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        apply_service = (RelativeLayout) findViewById(R.id.apply_service);
        apply_service.setOnClickListener(this);
        content_edittext = (EditText) findViewById(R.id.content_edittext);
        eidtmoney_et = (EditText) findViewById(R.id.eidtmoney_et);
        // Done on the amount field only hides the keyboard. The amount is sent later by
        // getApplyService, which reads this field's current text.
        eidtmoney_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    TimerHideKeyboard(mContext);
                    handled = true;
                }
                return handled;
            }
        });
        // Keeps the amount at 1000 or below while typing. For example, typing "1200" is replaced
        // with "1000" and the caret moves to the end. Setting "1000" fires the watcher again, but
        // 1000 is not above the limit, so it does not loop.
        eidtmoney_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or non-numeric text makes Integer.valueOf throw, and the catch simply
                // returns. This lets the user clear the field or type freely without the watcher
                // interfering.
                try {
                    int i = Integer.valueOf(eidtmoney_et.getText().toString().trim());
                    if (i > 1000) {
                        eidtmoney_et.setText("1000");
                        eidtmoney_et.setSelection(eidtmoney_et.getText().length());
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancel_reason_bt = (LinearLayout) findViewById(R.id.cancel_reason_bt);
        cancel_reason_bt.setOnClickListener(this);
        // The header is inflated without a parent and is not part of the content view yet. Its
        // children must therefore be looked up through item_service_detail, not through the
        // activity's findViewById.
        item_service_detail = LayoutInflater.from(this).inflate(R.layout.item_service_detail, null);
        headImg = (CircleImageView) item_service_detail.findViewById(R.id.headImg);
        headImg.setOnClickListener(this);
        sex = (ImageView) item_service_detail.findViewById(R.id.sex);
        nickName = (TextView) item_service_detail.findViewById(R.id.nickName);
        money_icon = (ImageView) item_service_detail.findViewById(R.id.money_icon);
        task_tag_img = (ImageView) item_service_detail.findViewById(R.id.task_tag_img);
        explain = (TextView) item_service_detail.findViewById(R.id.explain);
        limited_ll = (LinearLayout) item_service_detail.findViewById(R.id.limited_ll);
        limited_line = item_service_detail.findViewById(R.id.limited_line);
        limited = (TextView) item_service_detail.findViewById(R.id.limited);
        payment = (TextView) item_service_detail.findViewById(R.id.payment);
        payment_name = (TextView) item_service_detail.findViewById(R.id.payment_name);
        payment_line = item_service_detail.findViewById(R.id.payment_line);
        payment_ll = (LinearLayout) item_service_detail.findViewById(R.id.payment_ll);
        ordId_line = item_service_detail.findViewById(R.id.ordId_line);

        yellow_call_phone = (ImageView)item_service_detail.findViewById(R.id.yellow_call_phone);
        yellow_call_phone.setOnClickListener(this);

        toast_tv = (TextView) findViewById(R.id.toast_tv);
        toast_layout = (LinearLayout) findViewById(R.id.toast_layout);

        order_finish_tv = (TextView) findViewById(R.id.order_finish_tv);
        order_line = findViewById(R.id.order_line);
        order_layout = (LinearLayout) findViewById(R.id.order_layout);
        order_number = (TextView) findViewById(R.id.order_number);

        bottom = (LinearLayout) findViewById(R.id.bottom);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.swiplistview);

        // The adapter shares serviceApplyList by reference. getServiceApplyList refills that same
        // list, then calls setType, setStatus and notifyDataSetChanged on it.
        serviceUserListAdapter = new ServiceUserListAdapter(this, serviceApplyList);
        // The detail view becomes the list's header row, so the order detail scrolls together with
        // the applicant rows below it.
        mSwipeMenuListView.addHeaderView(item_service_detail);
        mSwipeMenuListView.setAdapter(serviceUserListAdapter);

        title = (TextView) findViewById(R.id.top_title);
        title.setText("订单详情");
        banner_back = (TextView) findViewById(R.id.banner_back);
        banner_back.setOnClickListener(this);

        // The "more" button in the title bar. onClick opens the popup only when showPopType is not
        // -40, and showOrhide is what sets both its visibility and the menu type.
        topImageView = (ImageView) findViewById(R.id.top_right);

        topImageView.setOnClickListener(this);

        // 创建菜单
        mCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建拨打电话菜单
                SwipeMenuItem callPhone = new SwipeMenuItem(mContext);
                callPhone.setBackground(new ColorDrawable(Color.rgb(0xB2,
                        0xD5, 0x85)));
                callPhone
                        .setWidth(dp2px(90));
                callPhone.setIcon(R.drawable.callphone_white);
                callPhone.setTitleSize(18);
                callPhone.setTitleColor(Color.WHITE);

                // 创建选择服务者菜单
                SwipeMenuItem selectItem = new SwipeMenuItem(mContext);
                selectItem.setBackground(new ColorDrawable(Color.rgb(0xB1,
                        0x96, 0xEC)));
                selectItem
                        .setWidth(dp2px(90));
                selectItem.setTitle("选择");
                selectItem.setTitleSize(18);
                selectItem.setTitleColor(Color.WHITE);

                // 将菜单添加进菜单列表
                menu.addMenuItem(callPhone);
                menu.addMenuItem(selectItem);
            }
        };
        // 设置菜单点击事件
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index matches the order in which mCreator added the items. position is used
                // directly as an index into serviceApplyList to pick the applicant that was
                // swiped.
                switch (index) {
                    case 0:
                        Utils.callPhone(mContext, serviceApplyList.get(position)
                                .getApplyUser().getMobilePhone());
                        break;
                    case 1:
                        // A zero reward needs no payment, so a simple confirmation leads to
                        // getConfirmService. Any other reward, for example 20, opens
                        // PayChoiceDialog showing "20", and the choice goes to payMoney with that
                        // applicant's apply id.
                        if (serviceApplyList.get(position).getReward() == 0) {
                            new CustomDialog(mContext, null, "是否确认选择？", "取消", "好",
                                    null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getConfirmService(serviceApplyList.get(position).getServiceApplyId());
                                        }
                                    }, true).show();
                        } else {
                            new PayChoiceDialog(mContext,
                                    new PayChoiceListener() {
                                        @Override
                                        public void payChoice(int type) {
                                            payMoney(type,serviceApplyList.get(position).getServiceApplyId());
                                        }
                                    }, String.valueOf(serviceApplyList.get(
                                    position).getReward())).show();
                        }

                        break;
                }
            }
        });
        // Tapping a row does nothing; the applicant actions are reached only through the swipe
        // menu.
        mSwipeMenuListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                    }
                });
    }

    /**
     * Routes the PayChoiceDialog choice: 1 creates an order and starts WeChat Pay, 2 confirms the
     * applicant without an order. Any other value does nothing.
     */
    private void payMoney(int paymentType,String serviceApplyId) {
        switch (paymentType) {
            case 1:
                getCreateOrder(serviceApplyId);
                break;
            case 2:
                getConfirmService(serviceApplyId);
                break;
        }
    }

    /**
     * Selects the given applicant for this service, using the endpoint that matches isFastProudct.
     * Success reloads the whole screen so the new status and role show up.
     */
    private void getConfirmService(String serviceApplyId) {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        params.put("serviceApplyId", serviceApplyId);

        String url;
        if (isFastProudct)
            url = "v11/ConfirmFastProduct.html";
        else
            url = "v11/ConfirmService.html";
        // The parser returns null because this handler needs only success or failure, never a
        // response body.
        HttpClientApi.get(this, url, params, new BaseParser() {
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
            public void onFailure(int statusCode, String responseString,
                                  boolean isServerError) {
                showToastMsg(responseString);
                // A failure with code 7 also reloads after the toast, so the screen catches up
                // with the server's current state; other codes only show the message.
                if (statusCode == 7) {
                    getServiceInfo();
                }
            }

            @Override
            public void onSuccess(Object response) {
                getServiceInfo();
            }
        });
    }

    /**
     * Creates a payment order for the chosen applicant. Success hands the order to WechatPay, and
     * when onPaySuccess is called, the screen reloads.
     */
    private void getCreateOrder(String serviceApplyId) {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        params.put("serviceApplyId", serviceApplyId);

        String url;
        if (isFastProudct) {
            url = "v11/CreateOrderFastProduct.html";
        } else {
            url = "v11/CreateOrder.html";
        }
        HttpClientApi.get(this, url, params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                // The JSON object is converted to text and re-parsed with fastjson into an Order,
                // which is what onSuccess casts and passes to WechatPay.
                return JSON.parseObject(json.toString(), Order.class);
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
                if (statusCode == 10) {
                    getServiceInfo();
                }
            }

            @Override
            public void onSuccess(Object response) {
                // The order is kept in mOrder and also handed to WechatPay. Failure code 10
                // triggers a reload after the toast, like code 7 does in getConfirmService.
                mOrder = (Order) response;
                new WechatPay(mContext).pay(mOrder);
            }
        });
    }

    //隐藏显示
    private void showOrhide() {
        // These lines reset a fixed set of views to a baseline on every pass, and the switch then
        // turns on only what the role and status need. Views the switch sets but this block does
        // not reset, such as order_layout, order_finish_tv, cancel and the submit label and
        // background, keep whatever the layout or an earlier pass gave them.
        ordId_line.setVisibility(View.GONE);
        limited_line.setVisibility(View.VISIBLE);
        limited_ll.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        topImageView.setVisibility(View.GONE);
        toast_layout.setVisibility(View.GONE);
        submit.setTextColor(getResources().getColor(
                R.color.white));
        submit.setClickable(true);
        // Outer switch on role, inner switch on status. A status not listed for a role, such as 0
        // or -1, leaves the baseline in place. It also leaves showPopType at its previous value,
        // because showPopType is not reset here.
        switch (type) {
            case 1: // 发起人
                // Only the publisher gets the order-id divider; the other roles keep it hidden
                // from the baseline above.
                ordId_line.setVisibility(View.VISIBLE);
                switch (status) {
                    case -7: // 退款完成
                    case -6: // 退款申请
                    case -5: //商品退货完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        toast_layout.setVisibility(View.GONE);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        order_finish_tv.setVisibility(View.GONE);
                        showPopType = 3;
                        break;
                    case -4: // 确认完成，被退款
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        submit.setBackground(getResources()
                                .getDrawable(R.drawable.green_button_bg));
                        submit.setText("确认完成");
                        toast_layout.setVisibility(View.VISIBLE);
                        toast_tv.setText("确定服务者帮你完成订单后，请确认完成");
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        order_line.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 1;
                        break;
                    case -3: // 已撤销
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        toast_layout.setVisibility(View.GONE);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number.setText(serviceInfo.getOrderNo());
                        order_finish_tv.setVisibility(View.VISIBLE);
                        order_finish_tv.setText("经双方确认，该订单已撤销！");
                        bottom.setVisibility(View.GONE);
                        order_line.setVisibility(View.VISIBLE);
                        showPopType = 3;
                        break;
                    case -2:// 申请撤单
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        submit.setBackground(getResources()
                                .getDrawable(R.drawable.green_button_bg));
                        submit.setText("确认完成");
                        toast_layout.setVisibility(View.VISIBLE);
                        toast_tv.setText("撤单申请已成功，等待服务者同意撤单");
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        order_line.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 2;
                        break;
                    // While the order is open, the publisher gets a red close button and the
                    // countdown row, and the swipe menu is attached so applicants can be called or
                    // selected. Pressing the button is handled by onClick as a close with an empty
                    // reason.
                    case 1: // 关闭订单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        toast_layout.setVisibility(View.VISIBLE);
                        limited_ll.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        submit.setBackground(getResources().getDrawable(R.drawable.red_button_bg));
                        submit.setText("关闭订单");
                        // The hint depends on whether anyone has applied yet. For example, three
                        // applicants show the swipe hint, while an empty list shows the waiting
                        // message.
                        if (serviceApplyList.size() > 0)
                            toast_tv.setText("左滑与参与者联系");
                        else
                            toast_tv.setText("目前没有人接单，请耐心等待……");
                        //侧滑
                        mSwipeMenuListView.setMenuCreator(mCreator);
                        showPopType = 3;
                        break;
                    // Once an applicant is selected, the swipe menu is cleared and the adapter is
                    // set again right after. The submit button now leads to the completion
                    // confirmation in onClick.
                    case 2: // 申请接单
                        limited_line.setVisibility(View.GONE);
                        submit.setBackground(getResources()
                                .getDrawable(R.drawable.green_button_bg));
                        submit.setText("确认完成");
                        toast_layout.setVisibility(View.VISIBLE);
                        toast_tv.setText("确定服务者帮你完成订单后，请确认完成");
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        order_line.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        mSwipeMenuListView.setMenuCreator(null);
                        mSwipeMenuListView.setAdapter(serviceUserListAdapter);
                        showPopType = 1;
                        break;
                    case 3: // 完成
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        topImageView.setVisibility(View.VISIBLE);
                        order_line.setVisibility(View.VISIBLE);
                        toast_layout.setVisibility(View.GONE);
                        bottom.setVisibility(View.VISIBLE);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        // For a finished order, isComment() decides the action. True shows a green
                        // button that onClick turns into opening the comment list. False hides the
                        // bottom bar and shows the finished text instead.
                        if (serviceInfo.isComment()) {
                            submit.setBackground(getResources()
                                    .getDrawable(R.drawable.green_button_bg));
                            submit.setText("评价");
                            toast_layout
                                    .setVisibility(View.VISIBLE);
                            toast_tv.setText("订单已完成，服务费用请到账户列表查看");
                        } else {
                            bottom.setVisibility(View.GONE);
                            order_finish_tv.setVisibility(View.VISIBLE);
                            order_finish_tv.setText("订单已完成，继续发布");
                        }
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                }
                break;
            case 2: // 服务者(接单)
                switch (status) {
                    case -7: // 退款完成
                    case -6: // 退款申请
                    case -5: //商品退货完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        toast_layout.setVisibility(View.GONE);
                        showPopType = 3;
                        break;
                    case -4: // 确认完成，被退款
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 2;
                        break;
                    case -3: // 已撤销
                        order_number.setText(serviceInfo.getOrderNo());
                        order_finish_tv.setVisibility(View.VISIBLE);
                        order_finish_tv.setText("经双方确认，该订单已撤销！");
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    // Only in this state does the service user see both buttons: cancel refuses
                    // the cancellation and submit agrees to it. onClick's type 2 branch acts on
                    // submit only when status is -2.
                    case -2:// 申请撤单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        bottom.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.VISIBLE);
                        cancel.setText("拒绝撤单");
                        submit.setText("同意撤单");
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        // The reason line is shown only when the server sent a non-null, non-empty
                        // reason; otherwise the toast row stays hidden from the baseline.
                        if (serviceInfo.getCancelReason() != null
                                && !serviceInfo.getCancelReason().equals("")) {
                            toast_layout.setVisibility(View.VISIBLE);
                            toast_tv.setText("撤单理由：" + serviceInfo.getCancelReason());
                        }
                        showPopType = 2;
                        break;
                    case 1: // 申请接单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        bottom.setVisibility(View.VISIBLE);
                        limited_ll.setVisibility(View.VISIBLE);
                        toast_layout.setVisibility(View.GONE);
                        showPopType = 4;
                        break;
                    case 2: // 选中
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        toast_layout.setVisibility(View.VISIBLE);
                        toast_tv.setText("如需取消本次服务，请与发布者联系！");
                        showPopType = 2;
                        break;
                    case 3: // 完成
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        order_finish_tv.setVisibility(View.VISIBLE);
                        order_finish_tv.setText("订单已完成，继续发布");
                        yellow_call_phone.setVisibility(View.VISIBLE);
                        order_layout.setVisibility(View.VISIBLE);
                        order_number
                                .setText(serviceInfo.getOrderNo());
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 2;
                        break;
                }
                break;
            // Applicants (type 3) get an active button only at status 1, where it withdraws the
            // application. At status 2 the button is grey and unclickable, and the baseline
            // setClickable(true) re-enables it on the next pass.
            case 3: // 参与者
                switch (status) {
                    case -7: // 退款完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -6: // 退款申请
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -5: //商品退货完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -4: // 确认完成，被退款
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -3: // 已撤销
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -2:// 申请撤单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case 1: // 申请接单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        bottom.setVisibility(View.VISIBLE);
                        limited_ll.setVisibility(View.VISIBLE);
                        submit.setBackgroundResource(R.drawable.red_button_bg);
                        submit.setText("取消接单");
                        showPopType = 4;
                        break;
                    case 2: // 选中
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        submit.setBackgroundResource(R.drawable.btn_log_bg_gray);
                        submit.setText("完成服务");
                        submit.setClickable(false);
                        bottom.setVisibility(View.VISIBLE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case 3: // 完成
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                }
                break;
            // Visitors (type 4) see the apply button only while the order is open at status 1.
            // onClick then opens the amount-and-comment overlay instead of sending a request
            // directly.
            case 4: // 其他人
                switch (status) {
                    case -7: // 退款完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -6: // 退款申请
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -5: //商品退货完成
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -4: // 确认完成，被退款
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -3: // 已撤销
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case -2:// 申请撤单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case 1: // 申请接单
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        bottom.setVisibility(View.VISIBLE);
                        toast_layout.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.VISIBLE);
                        submit.setBackgroundResource(R.drawable.green_button_bg);
                        submit.setText("接单");
                        showPopType = 4;
                        break;
                    case 2: // 选中
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                    case 3: // 完成
                        limited_line.setVisibility(View.GONE);
                        limited_ll.setVisibility(View.GONE);
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(R.drawable.more_icon);
                        showPopType = 3;
                        break;
                }
                break;
        }
    }

    /*---------监听---------*/
    @Override
    public void onClick(View v) {
        // The submit branch below must mirror showOrhide: the same type and status pair that sets
        // the button label decides what a press does. Changing one without the other would show a
        // label that triggers a different action.
        switch (v.getId()) {
            case R.id.submit:
                switch (type) {
                    case 1: // 发起人
                        switch (status) {
                            case -4: // 确认完成，被退款
                            case -2:// 申请撤单
                            case 2: // 选中
                                // Statuses -4, -2 and 2 all ask for confirmation and then call
                                // getEndServiceConfirm, matching the green completion button that
                                // showOrhide shows the publisher in those states.
                                new CustomDialog(mContext, null, "是否确定完成此订单？", "取消", "好", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        getEndServiceConfirm();
                                    }
                                }, true).show();
                                break;
                            case 1: // 申请接单
                                new CustomDialog(mContext, null,
                                        "是否确定关闭此订单？", "取消", "好",
                                        null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closing the order reuses the cancel request with an
                                        // empty reason. That request's success handler leaves the
                                        // activity instead of reloading.
                                        getCancelServiceApply("");
                                    }
                                }, true).show();
                                break;
                            case 3: // 完成
                                // The comment list receives the first applicant entry, the service
                                // id, the selected service user's id and the fast-product flag.
                                // The request code -1 is passed the same way as the other
                                // ActivityUtil.next calls here.
                                if (serviceInfo.isComment()) {
                                    Bundle bd = new Bundle();
                                    bd.putSerializable("data", serviceApplyList.get(0));
                                    bd.putString("serviceId", serviceId);
                                    bd.putString("userId", serviceInfo.getServiceUser().getUserId());
                                    bd.putBoolean("isFastProduct", isFastProudct);
                                    ActivityUtil.next(mContext, CommentListActivity.class, bd, -1);
                                }
                                break;

                        }
                        break;
                    case 2: // 服务者(接单)
                        if (status == -2) {
                            new CustomDialog(mContext, null, "是否同意撤销此订单？", "取消", "好", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getAgreeCancelService();
                                }
                            }, true).show();
                        }
                        break;
                    case 3: // 参与者
                        switch (status) {
                            case 1: // 申请接单
                                new CustomDialog(mContext, null,
                                        "是否确定取消接单？", "取消", "好",
                                        null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        getCancelApply();
                                    }
                                }, true).show();
                                break;
                        }
                        break;
                    case 4: // 其他人
                        switch (status) {
                            case 1: // 申请接单
                                // This opens the apply overlay, focuses the amount field and
                                // forces the soft keyboard up, so the user can type a price at
                                // once.
                                apply_service.setVisibility(View.VISIBLE);
                                eidtmoney_et.requestFocus();
                                //弹出键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(eidtmoney_et, InputMethodManager.SHOW_FORCED);
                                break;
                        }
                        break;
                }
                break;
            // The publisher tapping their own avatar goes to UserCenterActivity with nickname and
            // id. Everyone else goes to FriendsStoreActivity with only the publisher's id.
            case R.id.headImg:
                Bundle bundle = new Bundle();
                // 1创建者 2服务者 3参与者 4 其他
                if (type == 1) // 发布者查看自己
                {
                    bundle.putString("nickName", serviceInfo
                            .getPublishUser().getUserNickname());
                    bundle.putString("userId", serviceInfo.getPublishUser()
                            .getUserId());
                    ActivityUtil.next(this, UserCenterActivity.class, bundle,
                            -1);
                } else // 点击其他人头像跳转
                {
                    bundle.putString("userId",
                            serviceInfo.getPublishUser().getUserId());
                    ActivityUtil.next(this, FriendsStoreActivity.class, bundle,
                            -1);
                }
                break;
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.top_right:
                // -40 is the initial value meaning "no menu yet". It stays that way until
                // showOrhide reaches a role and status pair that assigns a menu type.
                if (showPopType != -40) {
                    showMorePopWindow(showPopType);
                }
                break;
            case R.id.yellow_call_phone:
                Utils.callPhone(mContext, serviceInfo.getPublishUser().getMobilePhone());
                break;
            // The refusal dialog opens without checking type or status. The only place showOrhide
            // makes this button visible is type 2 at status -2.
            case R.id.cancel:
                new CustomDialog(mContext, null, "是否拒绝撤销此订单？", "取消", "好", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRefusedCancelService();
                    }
                }, true).show();
                break;
            // Tapping the dimmed background of the reason overlay hides the keyboard and the
            // overlay. The typed reason stays in the field for next time.
            case R.id.cancel_reason:
            	TimerHideKeyboard(mContext);
                cancel_reason.setVisibility(View.GONE);
                break;
            // The overlay is hidden right after the dialog opens. The reason is read from the
            // EditText only when the user confirms, and the field still holds its text then.
            case R.id.cancel_reason_bt:
                new CustomDialog(mContext, null, "是否确定申请撤销此订单？", "取消", "好", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCancelServiceApply(cancel_reason_edittext.getText().toString());
                    }
                }, true).show();
                TimerHideKeyboard(mContext);
                cancel_reason.setVisibility(View.GONE);
                break;
            case R.id.apply_service:
                ActivityUtil.hide_keyboard(mContext);
                apply_service.setVisibility(View.GONE);
                break;
            case R.id.add_money:
                String numString = "";
                numString = eidtmoney_et.getText().toString();
                if (numString == null || numString.equals("")) {
                    eidtmoney_et.setText("0");
                } else {
                    int num = Integer.valueOf(numString);
                    if (++num < 0 && ++num > 1000) {
                        --num;
                        showToastMsg("请输入一个0-1000的价位");
                    } else {
                        eidtmoney_et.setText(String.valueOf(num));
                        eidtmoney_et.setSelection(eidtmoney_et.getText().length());
                    }
                }
                break;
            case R.id.minus_money:
                String numString1 = "";
                numString1 = eidtmoney_et.getText().toString();
                if (numString1 == null || numString1.equals("")) {
                    eidtmoney_et.setText("0");
                } else {
                    int num = Integer.valueOf(numString1);
                    if (--num < 0) {
                        ++num;
                        showToastMsg("请输入一个大于0的价位");
                    } else {
                        eidtmoney_et.setText(String.valueOf(num));
                        eidtmoney_et.setSelection(eidtmoney_et.getText().length());
                    }
                }
                break;
            case R.id.apply_service_bt:
                TimerHideKeyboard(mContext);
                apply_service.setVisibility(View.GONE);
                getApplyService();
                break;
        }
    }

    /**
     * Sent by the service user to accept a pending cancellation. Success reloads so the new status
     * drives the layout.
     */
    private void getAgreeCancelService() {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);

        String url;
        if (isFastProudct) {
            url = "v11/AgreeCancelFastProduct.html";
        } else {
            url = "v11/AgreeCancelService.html";
        }

        HttpClientApi.get(this, url, params, new BaseParser() {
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
                getServiceInfo();
            }
        });
    }

    /**
     * Withdraws the current user's own application; only serviceId is sent, so the server
     * identifies the applicant from the session. Success reloads, and the user's role is then
     * recomputed from the new applicant list.
     */
    private void getCancelApply() {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);

        String url;
        if (isFastProudct) {
            url = "v11/QuitFastProduct.html";
        } else {
            url = "v11/CancelApply.html";
        }

        HttpClientApi.get(this, url, params, new BaseParser() {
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
                getServiceInfo();
            }
        });
    }

    /**
     * Sent when the service user refuses a pending cancellation. Like the agree request, it sends
     * only serviceId and reloads on success.
     */
    private void getRefusedCancelService() {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);

        String url;
        if (isFastProudct)
            url = "v11/RefusedCancelFastProduct.html";
        else
            url = "v11/RefusedCancelService.html";

        HttpClientApi.get(this, url, params, new BaseParser() {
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
                getServiceInfo();
            }
        });
    }

    /**
     * Sent by the publisher to confirm the order is complete. A successful reload will usually
     * show the finished layout for status 3, with the comment button if isComment() is true.
     */
    private void getEndServiceConfirm() {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);

        String url;
        if (isFastProudct)
            url = "v11/EndFastProductConfirm.html";
        else
            url = "v11/EndServiceConfirm.html";

        HttpClientApi.get(this, url, params, new BaseParser() {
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
                getServiceInfo();
            }
        });
    }

    /**
     * Used both for a reasoned cancellation and for closing an open order with an empty string.
     * Unlike the other actions, success leaves the screen through onBackPressed instead of
     * reloading.
     */
    private void getCancelServiceApply(String reason) {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        params.put("reason", reason);

        String url;
        if (isFastProudct)
            url = "v11/CancelFastProductApply.html";
        else
            url = "v11/CancelServiceApply.html";

        HttpClientApi.get(this, url, params, new BaseParser() {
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
                onBackPressed();
            }
        });
    }

    /**
     * The showPopType parameter shadows the field and is captured by the click listener, so the
     * menu's behaviour is fixed when it opens. Menu type 1 offers phone, complain and the
     * cancel-reason overlay; types 2 and 4 offer phone and complain; type 3 offers phone only.
     */
    private void showMorePopWindow(final int showPopType) {
        int w = UiUtils.getScreenWidth();
        MorePopWindow morePopWindow = new MorePopWindow(this, new OnMyClickListenerId() {
            @Override
            public void onMyClick(int i) {
                // i is the index of the tapped item in the popup. Any index a menu type does not
                // handle, for example 2 in type 3, falls through and does nothing.
                switch (showPopType) {
                    case 1:
                        switch (i) {
                            case 0:
                                ActivityUtil.next(MyServiceActivity.this, PhoneActivity.class);
                                break;
                            case 1:
                                Bundle bundle = new Bundle();
                                bundle.putString("id", serviceInfo.getServiceId());
                                bundle.putInt("type", 0);
                                bundle.putBoolean("isComolain", false);
                                bundle.putBoolean("isFastProudct", isFastProudct);
                                ActivityUtil.next(MyServiceActivity.this, ComplainActivity.class, bundle, -1);

                                break;
                            // Opens the reason overlay for the publisher and focuses the field.
                            // The keyboard is requested after a short delay so the newly shown
                            // field can take focus first.
                            case 2:
                            	//显示撤单理由输入框并弹出键盘
                            	cancel_reason.setVisibility(View.VISIBLE);
                            	cancel_reason_edittext.requestFocus();
                        		// The 200 ms delay gives the overlay time to lay out before
                        		// showSoftInput is called on the field.
                        		cancel_reason_edittext.postDelayed(new Runnable() {
                        			@Override
                        			public void run() {
                        				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        keyboard.showSoftInput(cancel_reason_edittext, 0);
                        			}
                        		},200);
                                break;
                        }
                        break;
                    case 2:
                        switch (i) {
                            case 0:
                                ActivityUtil.next(MyServiceActivity.this, PhoneActivity.class);
                                break;
                            case 1:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("id", serviceInfo.getServiceId());
                                bundle2.putInt("type", 0);
                                bundle2.putBoolean("isComolain", false);
                                bundle2.putBoolean("isFastProudct", isFastProudct);
                                ActivityUtil.next(MyServiceActivity.this, ComplainActivity.class, bundle2, -1);
                                break;
                        }
                        break;
                    case 3:
                        switch (i) {
                            case 0:
                                ActivityUtil.next(MyServiceActivity.this, PhoneActivity.class);
                                break;
                        }
                        break;
                    // Type 4 is the only menu that opens ComplainActivity with isComolain true and
                    // request code 1 instead of -1.
                    case 4:
                        switch (i) {
                            case 0:
                                ActivityUtil.next(MyServiceActivity.this, PhoneActivity.class);
                                break;
                            case 1:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("id", serviceInfo.getServiceId());
                                bundle2.putInt("type", 0);
                                bundle2.putBoolean("isComolain", true);
                                bundle2.putBoolean("isFastProudct", isFastProudct);
                                ActivityUtil.next(MyServiceActivity.this, ComplainActivity.class, bundle2, 1);
                                break;
                        }
                        break;
                }
            }
        }, w, showPopType);
        // The popup is anchored under the "more" icon and sized from the screen width read at the
        // top of this method.
        morePopWindow.showPopupWindow(topImageView, w);
    }

    /**
     * Applies to take the order. A missing bound phone number sends the user to bind one first,
     * and no request is made in that case.
     */
    private void getApplyService() {
        if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
            new NewCustomDialog(this, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    ActivityUtil.next(MyServiceActivity.this, PhoneInputActivity.class);
                }
            }, true).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("serviceId", serviceId);
            params.put("comment", content_edittext.getText().toString().trim());
            String reward = eidtmoney_et.getText().toString();
            // An empty amount is sent as 0.00, and anything else goes through Double.valueOf. For
            // example, "15" is sent as 15.0. The text watcher has already capped the typed value
            // at 1000.
            if (reward == null || reward.equals("")) {
                params.put("reward", 0.00);
            } else {
                params.put("reward", Double.valueOf(reward));
            }

            String url;
            if (isFastProudct)
                url = "v11/ApplyFastProduct.html";
            else
                url = "v11/ApplyService.html";

            HttpClientApi.get(this, url, params, new BaseParser() {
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
                public void onFailure(int statusCode,
                                      String responseString, boolean isServerError) {
                    // Failure code 7 starts WeChat binding. If WeChat is not installed, the user
                    // is offered its download page. Otherwise UpdateState asks the server for a
                    // state value, and authorization continues through login and UpdateOpenid.
                    if (statusCode == 7) {
                        new CustomDialog(MyServiceActivity.this, null, "账号未绑定微信,需要授权登陆", "取消", "好", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 如果未安装微信 弹出提示安装微信
                                if (!mWeixinAPI.isWXAppInstalled()) {
                                    new CustomDialog(mContext, "提示", "未安装微信，是否安装？",
                                            "取消", "好", null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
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
                                    // This waiting dialog stays open across UpdateState, the
                                    // WeChat round trip and UpdateOpenid. It is closed by
                                    // UpdateState's failure, by login's non-success branches, or
                                    // by UpdateOpenid's onFinish.
                                    showWaitingDialog(null);
                                    UpdateState();
                                }
                            }
                        }, true).show();
                    } else if (statusCode == 5) {
                        // Failure code 5 offers to add a tag. The text entered in
                        // ApplyServiceDialog goes to getAddTag, which retries getApplyService when
                        // it succeeds.
                        new NewCustomDialog(MyServiceActivity.this, "认证标签", "是否认证该标签？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                new ApplyServiceDialog(mContext, new DialogListener() {
                                    @Override
                                    public void setContent(String content) {
                                        getAddTag(content);
                                    }
                                }, false, 1).show();
                            }
                        }, true).show();
                    } else {
                        showToastMsg(responseString);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    showToastMsg("已成功接单");
                    getServiceInfo();
                }
            });
        }
    }

    /**
     * Applies the same phone check as getApplyService, then submits the entered text for this
     * service's tag. Success loops back into getApplyService, so the apply request is sent again
     * automatically.
     */
    private void getAddTag(String content) {
        if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
            new NewCustomDialog(mContext, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    ActivityUtil.next(mContext, PhoneInputActivity.class);
                }
            }, true).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("tagSpeak", content);
            // The tag id comes from the loaded serviceInfo, so this needs at least one successful
            // detail load beforehand.
            params.put("tagId", serviceInfo.getTagId());

            HttpClientApi.get(this, "v11/AddTag.html", params, new BaseParser() {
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
                public void onFailure(int statusCode, String responseString,
                                      boolean isServerError) {
                    showToastMsg(responseString);
                }

                @Override
                public void onSuccess(Object response) {
                    getApplyService();
                }
            });
        }
    }

    /**
     * Takes the state string from the server's "state" field and passes it as the WeChat
     * authorization state. No failure path leaves the waiting dialog open: onFailure closes it,
     * and success hands control to WeChat.
     */
    private void UpdateState() {
        RequestParams params = new RequestParams();
        HttpClientApi.get(this, "UpdateState.html", params, new BaseParser() {
                    @Override
                    public Object parseIType(JSONObject json)
                            throws JSONException {
                        return json.getString("state");
                    }
                },
                new HttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          String responseString, boolean isServerError) {
                        cancelWaitingDialog();
                        showToastMsg(responseString);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The scope requests user info, and state carries the server's value
                        // through WeChat. login gets it back, and UpdateOpenid sends it on.
                        req.state = response.toString();
                        mWeixinAPI.sendReq(req);
                    }
                });
    }

    //微信登录回调方法
    public void login(BaseResp resp) {
        // Called with WeChat's authorization result. Denied, cancelled and any other non-success
        // code close the waiting dialog. Only ERR_OK keeps it open and continues with
        // UpdateOpenid.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //拒绝授权
                cancelWaitingDialog();
                showToastMsg("登录未完成");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                cancelWaitingDialog();
                showToastMsg("取消登录");
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                //发送到自己服务器
                wxCode = ((SendAuth.Resp) resp).code;
                wxState = ((SendAuth.Resp) resp).state;
                wxLang = ((SendAuth.Resp) resp).lang;
                wxCounty = ((SendAuth.Resp) resp).country;
                // The code, state, lang and country fields were just copied from the response;
                // UpdateOpenid reads them from those fields.
                UpdateOpenid();
                break;
            default:
                cancelWaitingDialog();
                break;
        }
    }

    /**
     * Sends the authorization code and its details so the server can bind WeChat to this account.
     * Success marks the local user as bound and retries the apply request; onFinish always closes
     * the waiting dialog.
     */
    private void UpdateOpenid() {
        RequestParams params = new RequestParams();
        params.add("code", wxCode);
        params.add("state", wxState);
        params.add("lang", wxLang);
        params.add("country", wxCounty);
        HttpClientApi.get(this, "UpdateOpenid.html", params, new BaseParser() {
                    @Override
                    public Object parseIType(JSONObject json)
                            throws JSONException {
                        return null;
                    }
                },
                new HttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          String responseString, boolean isServerError) {
                        showToastMsg(responseString);

                        // On failure, the state, language, country, status code, message and
                        // server flag are reported as an analytics event, alongside the toast the
                        // user sees.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("state", wxState);
                        map.put("lang", wxLang);
                        map.put("country", wxCounty);
                        map.put("statusCode", String.valueOf(statusCode));
                        map.put("responseString", responseString);
                        map.put("isServerError", String.valueOf(isServerError));
                        MobclickAgent.onEvent(mContext,
                                "onUpdateOpenidFailure", map);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The stored user is flagged as bound, so later checks read the new value.
                        // Then getApplyService repeats the apply request that first failed with
                        // code 7.
                        userInfo = UserInfoManager.getUser();
                        userInfo.setWeixin(true);
                        UserInfoManager.setUser(userInfo);
                        getApplyService();
                    }

                    @Override
                    public void onFinish() {
                        cancelWaitingDialog();
                    }
                });
    }
	/*---------其他方法---------*/

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from touching views after the activity is
        // gone, since the runnable otherwise reposts itself forever.
        handler.removeCallbacks(runnable);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ActivityUtil.goBack runs with the slide-in and slide-out animations before the normal
        // back handling finishes the activity. The cancel request's success also uses this path.
        ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
        super.onBackPressed();
    }

    /**
     * Held in a field so the same instance can be passed to postDelayed and to removeCallbacks in
     * both getServiceApplyList and onDestroy.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // time counts seconds: one tick every 1000 ms takes off exactly 1. For example,
            // limited = 3600 shows 3599 after the first tick. The runnable always reposts itself,
            // so it stops only when removeCallbacks runs in getServiceApplyList or onDestroy.
            time--;
            // 显示每次减1秒
            limited.setText(UiUtils.formatTime(time));
            handler.postDelayed(this, 1 * 1000);
        }
    };

    /**
     * Converts density-independent pixels to pixels using the display density, and the int cast
     * drops the fraction. For example, 90 at density 2.0 gives 180, and at 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    
    /**
     * Public entry point that reloads detail and applicants, so a completed WeChat payment shows
     * the order's new status.
     */
    public void onPaySuccess() {
    	getServiceInfo();
    }
}
