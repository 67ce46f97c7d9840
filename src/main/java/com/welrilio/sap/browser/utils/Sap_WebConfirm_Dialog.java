package com.welrilio.sap.browser.utils;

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

/**
 * A two-button confirmation dialog, centred, with the window behind dimmed to 60%. Each button
 * only dismisses unless the caller gives it a listener.
 */
public class Sap_WebConfirm_Dialog extends Dialog {

    private String TAG = Sap_WebConfirm_Dialog.class.getSimpleName();
    private Context mContext;

    private TextView mContentView;

    private Button mPositiveBtn;
    private Button mNegativeBtn;

    /**
     * mContext is assigned last, after setLayout, so setLayout must use getContext() for its
     * colours. Only the button-text setters, called after construction, rely on mContext.
     */
    public Sap_WebConfirm_Dialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        mContext=context;
    }

    public Sap_WebConfirm_Dialog(Context context, int string) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        setContent(string);
        mContext=context;
    }

    public Sap_WebConfirm_Dialog(Context context, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        setContent(msg);
        mContext=context;
    }


	/**
	 * A null listener keeps that button's dismiss-only default.
	 */
	public Sap_WebConfirm_Dialog(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        setPositiveOnClickListener(positiveListener);
        setNegativeOnClickListener(negativeListener);
        mContext=context;
    }

    public Sap_WebConfirm_Dialog(Context context, int content, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        setPositiveOnClickListener(positiveListener);
        setNegativeOnClickListener(negativeListener);
        setContent(content);
        mContext=context;
    }

    public Sap_WebConfirm_Dialog(Context context, String content, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setLayout();
        setPositiveOnClickListener(positiveListener);
        setNegativeOnClickListener(negativeListener);
        setContent(content);
        mContext=context;
    }


    private void setLayout() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.gravity = Gravity.CENTER;
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        lpWindow.width= WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.height= WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.lay_sap_web_confirm_dialog);

        mContentView=findViewById(R.id.sap_web_confirm_dialog_txt);
        mPositiveBtn=findViewById(R.id.sap_web_confirm_dialog_positive_btn);
        mNegativeBtn=findViewById(R.id.sap_web_confirm_dialog_negative_btn);
        setPositiveOnClickListener(null);
        setNegativeOnClickListener(null);

        // Returning false lets the click listener still fire. The text turns white while pressed
        // and is restored on release, cancel or outside touch.
        mPositiveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mPositiveBtn.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mPositiveBtn.setTextColor(getContext().getResources().getColor(R.color.sap_web_popup_txt_color));
                        break;
                }

                return false;
            }
        });

        mNegativeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mNegativeBtn.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mNegativeBtn.setTextColor(getContext().getResources().getColor(R.color.sap_web_popup_txt_color));
                        break;
                }

                return false;
            }
        });
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A tap on the dimmed area outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Takes a string resource ID. An unknown ID makes TextView throw Resources.NotFoundException
     * here.
     */
    public void setContent(int string)
    {
        if (mContentView!=null)
        {
            mContentView.setText(string);
        }
    }

    /**
     * A null message is ignored and the layout's text stays.
     */
    public void setContent(String msg)
    {
        if (mContentView!=null&&msg!=null)
        {
            mContentView.setText(msg);
        }
    }

    /**
     * An unknown resource ID is swallowed here, so the label stays as it was.
     */
    public void setPositiveBtnText(int string)
    {
        try {
            mPositiveBtn.setText(mContext.getResources().getString(string));
        } catch (Exception e) {
        }
    }
    
    public void setNegativeBtnText(int string)
    {
        try {
            mNegativeBtn.setText(mContext.getResources().getString(string));
        } catch (Exception e) {
        }
    }

    public void setPositiveBtnText(String msg)
    {
    	mPositiveBtn.setText(msg);
    }
    
    public void setNegativeBtnText(String msg)
    {
    	mNegativeBtn.setText(msg);
    }

    /**
     * A custom listener replaces the dismiss-only default and must call dismiss itself if the
     * dialog should close.
     */
    public void setPositiveOnClickListener(View.OnClickListener listener) {
        if (mPositiveBtn!=null) {
            if (listener != null) {
                mPositiveBtn.setOnClickListener(listener);
            } else {
                mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    public void setNegativeOnClickListener(View.OnClickListener listener) {
        if (mNegativeBtn!=null) {
            if (listener != null) {
                mNegativeBtn.setOnClickListener(listener);
            } else {
                mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

}
