/*
 * Asks the user to confirm logging out, or tells them the account is abnormal and they must log in
 * again, with cancel and OK buttons. Both constructors tie the dialog to its activity, but only
 * the first can set the abnormal mode, which picks the title in onCreate. OK closes the dialog and
 * then hands the activity to the application-wide logout. Clicks that come too soon after another
 * are dropped by UiUtils.isFastDoubleClick.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

public class LogOutDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;

    /**
     * Chooses the title text; it stays false when the BaseActivity constructor is used.
     */
    private boolean accountAbnormal = false;

    public LogOutDialog(Activity context, boolean accountAbnormal) {
        super(context, R.style.Mydialog);
        setOwnerActivity(context);
        this.mContext = context;
        this.accountAbnormal = accountAbnormal;
    }

    public LogOutDialog(BaseActivity context) {
        super(context, R.style.Mydialog);
        setOwnerActivity(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_logout, null);
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        if (accountAbnormal) {
            titleText.setText("帐号异常请重新登录");
        } else {
            titleText.setText("确定要注销账号?");
        }
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        // Must come after setContentView, because its findViewById calls search the content view
        // set just before.
        setView();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isFastDoubleClick())
            switch (v.getId()) {
                case R.id.btn_cancel:
                    this.dismiss();
                    break;
                case R.id.ok:
                    // The dialog is dismissed before logout runs with the activity it was built
                    // from.
                    dismiss();
                    MyApplication.getInstance().logout(mContext);
                    break;
            }
    }

    public void setView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

}
