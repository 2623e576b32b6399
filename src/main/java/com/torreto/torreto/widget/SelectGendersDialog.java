/*
 * Offers three gender choices plus cancel, and reports the pick as 1, 2 or 3 through
 * SelectGenderListener. With flag 1 it acts as a filter: the title and button labels are replaced
 * and every pick is reported. With any other flag it edits the user's own gender, so choosing the
 * value UserInfoManager already holds does nothing and the dialog stays open. Outside touches do
 * not close it, and rapid repeat clicks are dropped.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.userinfo.SelectGenderListener;
import com.torreto.torreto.util.UiUtils;

public class SelectGendersDialog extends Dialog implements View.OnClickListener {

    private SelectGenderListener selectGenderListener;
    private BaseActivity mContext;
    private int flag;

    public SelectGendersDialog(BaseActivity context, SelectGenderListener selectGenderListener, int flag) {
        super(context, R.style.Mydialog);
        setOwnerActivity(context);
        this.mContext = context;
        this.selectGenderListener = selectGenderListener;
        this.flag = flag;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_select_genders, null);
        setCanceledOnTouchOutside(false);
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
                case R.id.man:
                    // Example: with flag 0 and a stored gender of 1, pressing man matches and
                    // nothing happens, while pressing woman dismisses the dialog and reports 2.
                    if (1 == flag){
                        this.dismiss();
                        // The dialog is dismissed before the listener runs, in every branch of
                        // this switch.
                        selectGenderListener.selectGender(1);
                    }else if (UserInfoManager.getUser().getGender() != 1) {
                        this.dismiss();
                        selectGenderListener.selectGender(1);
                    }
                    break;
                case R.id.woman:
                    if (1 == flag){
                        this.dismiss();
                        selectGenderListener.selectGender(2);
                    }else if (UserInfoManager.getUser().getGender() != 2) {
                        this.dismiss();
                        selectGenderListener.selectGender(2);
                    }
                    break;
                case R.id.secret:
                    if (1 == flag){
                        this.dismiss();
                        // Code 3 goes with the secret button, which in filter mode is labelled to
                        // show everyone.
                        selectGenderListener.selectGender(3);
                    }else if (UserInfoManager.getUser().getGender() != 3) {
                        this.dismiss();
                        selectGenderListener.selectGender(3);
                    }
                    break;
            }
        }
    }

    public void setView() {
        TextView tv = (TextView) findViewById(R.id.title);
        Button man = (Button) findViewById(R.id.man);
        Button woman = (Button) findViewById(R.id.woman);
        Button secret = (Button) findViewById(R.id.secret);
        // Only the labels change, not the ids: the man button, now labelled to show only women,
        // still reports 1; the woman button, labelled to show only men, reports 2; and secret,
        // labelled to show all, reports 3.
        if (1 == flag){
            tv.setText("筛选");
            man.setText("只看女生");
            woman.setText("只看男生");
            secret.setText("查看全部");
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.man).setOnClickListener(this);
        findViewById(R.id.woman).setOnClickListener(this);
        findViewById(R.id.secret).setOnClickListener(this);
    }


}
