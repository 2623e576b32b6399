/*
 * Lets the user pick a payment method for the amount shown and confirm it. A radio group keeps the
 * current choice in type: 1 for the pay_weixin button, 2 for pay_balance, and 1 before any change.
 * OK reports type to PayChoiceListener and closes the dialog. Cancel, the back key or an outside
 * touch only close it, with no callback. Clicks too soon after another are ignored.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.PayChoiceListener;
import com.torreto.torreto.util.UiUtils;

public class PayChoiceDialog extends Dialog implements View.OnClickListener {

    private BaseActivity mContext;
    private PayChoiceListener mPayChoiceListener;
    /**
     * The default of 1 is what OK reports when the user never changes the selection.
     */
    private int type = 1;
    private String mMoney;

    public PayChoiceDialog(BaseActivity context, PayChoiceListener mPayChoiceListener, String money) {
        super(context, R.style.Mydialog);
        setOwnerActivity(context);
        this.mPayChoiceListener = mPayChoiceListener;
        this.mContext = context;
        this.mMoney = money;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_select_pay, null);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(contentView);
        setView();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    this.dismiss();
                    break;
                case R.id.ok:
                    // The listener receives the last selected type before the dialog is dismissed.
                    mPayChoiceListener.payChoice(type);
                    this.dismiss();
                    break;
            }
        }
    }

    public void setView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        TextView moneyTextView = (TextView) findViewById(R.id.money);
        // The amount string is shown exactly as passed in, with no formatting.
        moneyTextView.setText(mMoney);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_main);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches neither case, such as -1 after the check is cleared, leaves
                // the previous type in place.
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.pay_weixin:
                        type = 1;
                        break;
                    case R.id.pay_balance:
                        type = 2;
                        break;
                }
            }
        });
    }

}
