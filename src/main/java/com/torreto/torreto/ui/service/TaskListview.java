/*
 * A paged list with four modes: 1 services and 2 activities for a nest, and 3 and 4 the user's own
 * services and activities. The mode picks the URL, the JSON key, the element class and the
 * adapter. Tapping a row marks it read in own-list modes, then opens a payment, service-detail or
 * activity-detail screen.
 */
package com.torreto.torreto.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.adapter.TaskListAdapter;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.TorretoAction;
import com.torreto.torreto.entity.TorretoService;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.BaseTaskXListView;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

import java.math.BigDecimal;

public class TaskListview extends BaseTaskXListView {

	private String nestId;

	public TaskListview(BaseActivity context, int type, String nestId) {
		super(context);
		// type is a base-class field, so it is set after super returns.
		this.type = type;
		this.nestId = nestId;
	}

	@Override
	public BaseAdapter getAdapter() {
		return new TaskListAdapter(mContext, mList, type);
	}

	@Override
	public void getRequestParams(RequestParams params) {
		// Only modes 1 and 2 add parameters here; modes 3 and 4 send none from this method.
		if (type == 1 || type == 2) {
			params.put("nestId", nestId);
			params.put("direction", "OLD");
			// The first page (mCurrentIndex 1) or an empty list sends an empty publishTime. Later
			// pages send the publishTime of the last loaded item with direction "OLD" to fetch
			// older entries.
			if (mCurrentIndex == 1 || mList.isEmpty()) {
				params.put("publishTime", "");
			} else {
				if (type == 1) {
					params.put("publishTime", ((TorretoService) mList.get(mList.size() - 1)).getPublishTime());
				} else {
					params.put("publishTime", ((TorretoAction) mList.get(mList.size() - 1)).getPublishTime());
				}
			}
		}
	}

	@Override
	public String getUrl() {
		// A mode outside 1..4 gives null here, and likewise for the JSON key and class below.
		return type == 1 ? "ServiceList.html" : type == 2 ? "ActivityList.html" : type ==3?"MyServiceList.html":type==4?"MyActivityList.html":null;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getNestId() {
		return nestId;
	}

	@Override
	public String getJsonKey() {
		return type == 1 ? "serviceList" : type == 2 ? "activityList" :type==3?"serviceList":type==4?"activityList"  : null;
	}

	@Override
	public Class getMessageClass() {
		return type == 1 ? TorretoService.class : type == 2 ? TorretoAction.class :  type==3? TorretoService.class:type==4?TorretoAction.class : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UiUtils.isFastDoubleClick()) return;
		// Row positions include header views, so these are subtracted; taps outside the data range
		// are ignored.
		final int pos = position - mListView.getHeaderViewsCount();
		if (pos < 0 || pos >= mList.size()) {
			return;
		}
		if (type == 1 || type == 3) {
			TorretoService service = (TorretoService) mList.get(pos);
			// In own-list mode, the first tap clears the unread state locally and redraws the
			// list.
			if (type == 3 && service.getReadFlag() == 0) {
				service.setReadFlag(1);
				mAdapter.notifyDataSetChanged();
			}

			// The user's own service with status 1 goes to payment, passing its limited value as
			// the pay time. Every other service opens the detail screen.
			if (service.getPublishUser() != null &&UserManager.getUser().getMeeUserId().equals(service.getPublishUser().getUserId())) {
				// 1：未支付
				if (service.getStatus() == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("payServiceId", service.getServiceId());
					bundle.putString("payTime", service.getLimited());
					// Payment is stored in fen and passed in yuan: 2550 becomes "25.5".
					bundle.putString("payment", BigDecimal.valueOf(service.getPayment(), 2).stripTrailingZeros().toPlainString());
					bundle.putString("explainStr", service.getServiceContent());
					bundle.putString("tagName", service.getTagName());
					bundle.putString("tagColor", service.getTagColor());
					bundle.putString("tagScore", service.getTagScore());
					ActivityUtil.next(mContext, PayServiceActivity.class, bundle, 2);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("id", service.getServiceId());
					bundle.putString("nestId", nestId);
					ActivityUtil.next(mContext, ServiceDetailActivity.class, bundle, 1);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("id", service.getServiceId());
				bundle.putString("nestId", nestId);
				ActivityUtil.next(mContext, ServiceDetailActivity.class, bundle, 1);
			}

		} else if (type == 2 || type == 4) {
			TorretoAction action = (TorretoAction) mList.get(pos);
			if (type == 4 && action.getIsRead() == 0) {
				action.setIsRead(1);
				mAdapter.notifyDataSetChanged();
			}

			Bundle bundle = new Bundle();
			// The activity id is passed under the key "action".
			bundle.putString("action", action.getActivityId());
			bundle.putString("nestId", nestId);
			ActivityUtil.next(mContext, ActionDetailActivity.class, bundle, 99);
		}
	}
}
