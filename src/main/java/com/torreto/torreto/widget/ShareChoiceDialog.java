/*
 * Asks where to share and reports the choice as a boolean to ShareChoiceListener: false for the
 * share_weixin button, true for share_pengyouquan. Each choice dismisses the dialog first and then
 * calls the listener. Cancel, the back key or an outside touch close it with no callback. Clicks
 * that follow another too quickly are ignored through UiUtils.isFastDoubleClick.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.ShareChoiceListener;
import com.torreto.torreto.util.UiUtils;

public class ShareChoiceDialog extends Dialog implements View.OnClickListener {

    private BaseActivity mContext;
    private ShareChoiceListener mShareChoiceListener;
    private int type = 1;

    public ShareChoiceDialog(BaseActivity context, ShareChoiceListener mShareChoiceListener) {
        super(context, R.style.Mydialog);
        setOwnerActivity(context);
        this.mShareChoiceListener = mShareChoiceListener;
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_select_share, null);
        // Unlike the logout and gender dialogs, this one closes when touched outside.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(contentView);
        setView();
    }

    @Override
    public void onClick(View v) {
        if(!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    this.dismiss();
                    break;
                case R.id.share_weixin:
                    this.dismiss();
                    mShareChoiceListener.shareChoice(false);
                    break;
                case R.id.share_pengyouquan:
                    this.dismiss();
                    mShareChoiceListener.shareChoice(true);
                    break;
            }
        }
    }

    /**
     * Called from onCreate after setContentView, which its findViewById lookups depend on.
     */
    public void setView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
    }

}
