/*
 * Builds an alert from the texts and listeners given to the constructor, applying them only in
 * onCreate when the layout is inflated. Each visible button calls its listener, if any, and then
 * dismisses the dialog. setMessage and setView change the inflated views, so they work only after
 * onCreate has run. Back-key cancelling follows the constructor flag, while touching outside never
 * closes the dialog.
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

/**
 * Alert dialog with optional left and right buttons. A button whose text is null or empty is
 * hidden; a null or empty title keeps the layout's own.
 */
public class CustomDialog extends Dialog {

    private Context mContext = null;

    private String msg;
    private String title;
    private String leftButtonText ;
    private String rightButtonText ;
    private DialogInterface.OnClickListener leftListener ;
    private DialogInterface.OnClickListener rightListener ;
    private TextView content ;
    private TextView titleTextView ;
    private View contentView ;
    private LinearLayout contentWrap ;
    /**
     * Passed to setCancelable in onCreate, so the value given to the constructor decides whether
     * the back key closes the dialog.
     */
    private boolean cancelable = true;

    public CustomDialog(Context context,String title, String msg, String leftButtonText, String rightButtonText, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, boolean cancelable) {
        super(context, R.style.Theme_dialog);
        mContext = context;
        this.msg = msg;
        this.leftButtonText = leftButtonText ;
        this.leftListener = leftListener ;
        this.rightButtonText = rightButtonText ;
        this.rightListener = rightListener ;
        this.cancelable = cancelable ;
        this.title = title ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_alert_layout, null);

        content = (TextView) contentView.findViewById(R.id.content);
        titleTextView = (TextView)contentView.findViewById(R.id.title);
        contentWrap = (LinearLayout)contentView.findViewById(R.id.contentWrap);
        Button left = (Button) contentView.findViewById(R.id.left);
        Button right = (Button) contentView.findViewById(R.id.right);

        // The message is set without checks, so a null msg is passed to setText as it is.
        content.setText(msg);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        if (!TextUtils.isEmpty(leftButtonText)) {
            left.setVisibility(View.VISIBLE);
            left.setText(leftButtonText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null) {
                        // The left button reports which = 0 and the right button which = 1, so a
                        // single shared listener can tell them apart.
                        leftListener.onClick(CustomDialog.this, 0);
                    }
                    // Dismiss runs after the listener and also when no listener was given.
                    CustomDialog.this.dismiss();
                }
            });

        } else {
            left.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            right.setVisibility(View.VISIBLE);
            right.setText(rightButtonText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightListener != null) {
                        rightListener.onClick(CustomDialog.this, 1);
                    }
                    // As with the left button, the dialog closes even when rightListener is null.
                    CustomDialog.this.dismiss();
                }
            });
        } else {
            right.setVisibility(View.GONE);
        }
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    /**
     * Requires onCreate to have run, because content is null until the layout is inflated.
     */
    public void setMessage(CharSequence c) {
        content.setText(c);
    }
    
    /**
     * Removes all children of contentWrap before adding the view with lp. Like setMessage, it
     * needs onCreate to have run first.
     */
    public void setView(View view,LinearLayout.LayoutParams lp){
    	contentWrap.removeAllViews();
    	contentWrap.addView(view, lp);
    }
}
