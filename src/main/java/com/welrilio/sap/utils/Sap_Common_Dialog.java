/*
 * Shows a centered, dimmed dialog with one text view and one button. The constructor sets the
 * window attributes, inflates the layout and then looks up its views, so the setters work as soon
 * as the object exists. By default the button dismisses the dialog, and pressing it briefly lowers
 * its alpha as touch feedback. A tap outside the dialog also closes it.
 */
package com.welrilio.sap.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welrilio.sap.R;

public class Sap_Common_Dialog extends Dialog {
    private String TAG = Sap_Common_Dialog.class.getSimpleName();
    private TextView mContentView;
    private Button mPositiveBtn;

    public Sap_Common_Dialog(Context context) {
        // The translucent, no-title theme leaves the window free of a frame, so only the inflated
        // layout and the dim behind it are visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.gravity = Gravity.CENTER;
        // FLAG_DIM_BEHIND together with dimAmount 0.6 darkens what lies behind the dialog to 60
        // percent.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        lpWindow.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.lay_sap_common_dialog);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        setLayout();
    }

    private void setLayout(){
        mContentView = findViewById(R.id.sap_common_dialog_txt);
        mPositiveBtn = findViewById(R.id.sap_common_dialog_positive_btn);

        // This default is replaced by setPositiveOnClickListener.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mPositiveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Alpha drops to 0.8 on press and returns to 1 on release, cancel or outside, so
                // the button never stays dimmed after the gesture ends.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPositiveBtn.setAlpha(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mPositiveBtn.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button still gets its click.
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
    }

    public void setPositiveOnClickListener(final View.OnClickListener listener){
        if(mPositiveBtn != null){
            // A null listener restores the default dismiss. A custom listener replaces it
            // entirely, so that listener must call dismiss itself if the dialog should close.
            mPositiveBtn.setOnClickListener(listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            } : listener);
        }
    }

    public void setContent(int resId){
        if(mContentView != null){
            mContentView.setText(resId);
        }
    }

    public void setContent(String text){
        // A null string is ignored and leaves the current text in place.
        if(mContentView != null && text != null){
            mContentView.setText(text);
        }
    }
}
