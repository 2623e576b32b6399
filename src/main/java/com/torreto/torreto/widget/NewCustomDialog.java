/*
 * Alert dialog with a title, a message, a left button that only closes it and an optional right
 * button. All settings come from the constructor and are applied in onCreate. The right button
 * shows only when its text is non-empty, and pressing it calls rightListener with which = 1 before
 * the dialog is dismissed. setMessage and setView change the body afterwards and both need
 * onCreate to have run, since that is where the views are looked up.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.torreto.R;

public class NewCustomDialog extends Dialog {

    private Context mContext;
    private TextView content;
    private String msg;
    private View contentView;
    /**
     * Must be non-null whenever rightButtonText is non-empty, because the right button's click
     * calls it without a check.
     */
    private DialogInterface.OnClickListener rightListener;
    /**
     * Passed to setCancelable, so it decides whether the back key closes the dialog; outside
     * touches never do.
     */
    private boolean cancelable;
    private String rightButtonText;
    private LinearLayout contentWrap;
    private TextView titleTextView;
    private String title;

    public NewCustomDialog(Context context, String title, String message, String rightButtonText,
                           DialogInterface.OnClickListener rightListener, boolean cancelable) {
        super(context, R.style.Mydialog);
        this.mContext = context;
        this.msg = message;
        this.rightButtonText = rightButtonText;
        this.rightListener = rightListener;
        this.cancelable = cancelable;
        this.title = title;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_alert_layout_new, null);
        content = (TextView) contentView.findViewById(R.id.content);
        titleTextView = (TextView) contentView.findViewById(R.id.title);
        contentWrap = (LinearLayout) contentView.findViewById(R.id.contentWrap);
        titleTextView.setText(title);
        Button leftBt = (Button) contentView.findViewById(R.id.left);
        Button rightBt = (Button) contentView.findViewById(R.id.right);
        content.setText(msg);
        leftBt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewCustomDialog.this.dismiss();
            }
        });
        // Null or zero-length text hides the right button entirely, leaving only the left one.
        if (!TextUtils.isEmpty(rightButtonText)) {
            rightBt.setVisibility(View.VISIBLE);
            rightBt.setText(rightButtonText);
            rightBt.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, with 1 as the which argument, and the dialog closes
                    // afterwards.
                    rightListener.onClick(NewCustomDialog.this, 1);
                    NewCustomDialog.this.dismiss();
                }
            });
        } else {
            rightBt.setVisibility(View.GONE);
        }
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    /**
     * Works only after onCreate, where the content view is found.
     */
    public void setMessage(CharSequence content) {
        this.content.setText(content);
    }

    /**
     * Clears everything inside contentWrap and puts the given view there with the given params.
     * Needs onCreate first, where contentWrap is found.
     */
    public void setView(View contentView, LinearLayout.LayoutParams params) {
        contentWrap.removeAllViews();
        contentWrap.addView(contentView, params);
    }

}
