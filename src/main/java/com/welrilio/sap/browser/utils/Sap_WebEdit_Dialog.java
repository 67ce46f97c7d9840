package com.welrilio.sap.browser.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilio.sap.R;

/**
 * An input dialog with one or two text fields. Each field has a clear button shown only while it
 * holds text. Both buttons dismiss by default, and callers read the input through getEdit1Msg and
 * getEdit2Msg.
 */
public class Sap_WebEdit_Dialog extends Dialog {
    private String TAG = Sap_WebEdit_Dialog.class.getSimpleName();

    /**
     * TYPE_1_EDIT shows only the first field. Any other value, not just TYPE_2_EDIT, shows both
     * fields.
     */
    public static final int TYPE_1_EDIT = 100;
    public static final int TYPE_2_EDIT = 200;

    private TextView mTitleView;

    private RelativeLayout mEdit1Layout;
    private EditText mEdit1Edit;
    private RelativeLayout mEdit1DelLayout;

    private RelativeLayout mEdit2Layout;
    private EditText mEdit2Edit;
    private RelativeLayout mEdit2DelLayout;

    private Button mPositiveBtn;
    private Button mNegativeBtn;

    private int mType;

    public Sap_WebEdit_Dialog(Context context, String msg, String edit1Msg, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // mType must be set before setLayout, which chooses the visible fields from it.
        this.mType=type;
        setLayout();
        setEditTitle(msg);
        // This runs after setLayout has attached the text watcher, so prefilled text also makes
        // the clear button appear.
        setEdit1Msg(edit1Msg);
    }

    public Sap_WebEdit_Dialog(Context context, String msg, String edit1Msg, String edit2Msg, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mType=type;
        setLayout();
        setEditTitle(msg);
        setEdit1Msg(edit1Msg);
        setEdit2Msg(edit2Msg);
    }

    /**
     * Null or empty input is ignored, so the field keeps what the layout defines.
     */
    private void setEdit1Msg(String msg) {
        if (mEdit1Edit!=null&&msg!=null&&!msg.isEmpty()) {
            mEdit1Edit.setText(msg);
        }
    }

    private void setEdit2Msg(String msg) {
        if (mEdit2Edit!=null&&msg!=null&&!msg.isEmpty()) {
            mEdit2Edit.setText(msg);
        }
    }

    private void setEditTitle(String msg) {
        if (mTitleView!=null&&msg!=null&&!msg.isEmpty()) {
            mTitleView.setText(msg);
        }
    }

    /**
     * Returns the field's text even when the field is hidden. It returns "" only when the view was
     * not found.
     */
    public String getEdit1Msg()
    {
        if (mEdit1Edit!=null)
        {
            return mEdit1Edit.getText().toString();
        }

        return "";
    }

    public String getEdit2Msg()
    {
        if (mEdit2Edit!=null)
        {
            return mEdit2Edit.getText().toString();
        }

        return "";
    }

	/**
	 * Unlike the other dialogs, width and height are left at the LayoutParams defaults, which are
	 * MATCH_PARENT.
	 */
	private void setLayout() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.gravity = Gravity.CENTER;
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);
        // The window resizes when the keyboard opens, so the fields and buttons stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.lay_sap_web_edit_dialog);

        mTitleView=findViewById(R.id.sap_web_edit_dialog_title_txt);

        mEdit1Layout=findViewById(R.id.sap_web_edit_1_layout);
        mEdit1Edit=findViewById(R.id.sap_web_edit_1_edit);
        mEdit1DelLayout=findViewById(R.id.sap_web_edit_1_del_layout);

        mEdit2Layout=findViewById(R.id.sap_web_edit_2_layout);
        mEdit2Edit=findViewById(R.id.sap_web_edit_2_edit);
        mEdit2DelLayout=findViewById(R.id.sap_web_edit_2_del_layout);

        mPositiveBtn=findViewById(R.id.sap_web_edit_dialog_positive_btn);
        mNegativeBtn=findViewById(R.id.sap_web_edit_dialog_negative_btn);

        if (mType==TYPE_1_EDIT)
        {
            mEdit1Layout.setVisibility(View.VISIBLE);
            mEdit2Layout.setVisibility(View.GONE);
        }
        else
        {
            mEdit1Layout.setVisibility(View.VISIBLE);
            mEdit2Layout.setVisibility(View.VISIBLE);
        }

        // Keeps the clear button in step with the text, including text set from code.
        mEdit1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEdit1Edit.getText().length()>0)
                {
                    mEdit1DelLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEdit1DelLayout.setVisibility(View.GONE);
                }
            }
        });

        mEdit1DelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides the button as well.
                mEdit1Edit.setText("");
                mEdit1DelLayout.setVisibility(View.GONE);
            }
        });

        mEdit2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEdit2Edit.getText().length()>0)
                {
                    mEdit2DelLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEdit2DelLayout.setVisibility(View.GONE);
                }
            }
        });

        mEdit2DelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdit2Edit.setText("");
                mEdit2DelLayout.setVisibility(View.GONE);
            }
        });

        // Both buttons start as plain dismiss. A listener set through the setters replaces this
        // and must dismiss itself if needed.
        setPositiveOnClickListener(null);
        setNegativeOnClickListener(null);

        // Returning false leaves the click to the click listener. The touch only recolours the
        // text, white while pressed.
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
