/*
 * Shows a centered message box with no background dimming; the text is given at construction and
 * can be replaced later with setText. The view is built in onCreate, so setText works only after
 * the dialog has been shown once.
 */
package com.torreto.torreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torreto.torreto.R;

/**
 * 提示dialog
 */
public class LoadingDialog extends Dialog {

    private final Context mContext;
    private TextView content;
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loadDialog);
        this.mContext = context;
        this.message = message;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.loading_dialog, null);
        content = (TextView) contentView.findViewById(R.id.tips_msg);
        content.setText(message);
        // Outside touches do not close it, but the back key still can, because cancelable is left
        // at the Dialog default.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // A dimAmount of 0 leaves the screen behind undimmed, and an alpha of 1 keeps the dialog
        // itself fully opaque.
        params.dimAmount = 0.0f;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    /**
     * Replaces the shown text. Needs onCreate to have run first, because content is only looked up
     * there.
     */
    public void setText(String message) {
        content.setText(message);
    }

}
