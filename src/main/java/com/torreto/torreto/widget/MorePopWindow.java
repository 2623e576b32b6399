/*
 * Drop-down list menu shown under an anchor view and filled by PopListAdapter according to
 * showPopType. Tapping a row passes its position to the caller's OnMyClickListenerId and then
 * closes the popup. showPopupWindow toggles, opening the menu when hidden and closing it when
 * shown.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torreto.torreto.R;
import com.torreto.torreto.adapter.PopListAdapter;

public class MorePopWindow extends PopupWindow {

    private View conentView;
    private PopListAdapter adapter;
    private ListView listView;

    public MorePopWindow(Activity context, final OnMyClickListenerId clickListenerId, int w, int showPopType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.more_popup, null);
        listView = (ListView) conentView.findViewById(R.id.more_popup_listview);

        this.setContentView(conentView);
        // The width is one third of w; for example, w = 1080 gives 360.
        this.setWidth(w / 3);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);           // 设置弹出窗体可点击
        this.setOutsideTouchable(true);    // 设置弹出窗体点击外部可消失
        this.update();
        // Color 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        adapter = new PopListAdapter(context,showPopType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListenerId.onMyClick(position);
                dismiss();
            }
        });

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent, int w) {
        // A second call while the menu is shown closes it. When opening, the x offset is -w/4, so
        // with w = 1080 the popup starts 270 px left of the anchor's left edge.
        if (!this.isShowing()) {
            // 以下拉方式显示popupWindow
            this.showAsDropDown(parent, -w / 4, 0);
        } else {
            this.dismiss();
        }
    }

}
