package com.welrilio.sap.browser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilio.sap.R;

import java.util.ArrayList;

/**
 * A centred, dimmed single-choice dialog. The chosen row shows an icon and accent text colour.
 * Picking a row changes the selection in place and does not close the dialog.
 */
public class Sap_RadioList_Dialog extends Dialog {
    /**
     * These type codes are passed back unchanged through SapRadioEvent, so one host can tell
     * several dialogs apart. A dialog built without a type reports -1.
     */
    public static final int TYPE_BROWSER = 1;
    public static final int TYPE_LANG = 2;
    public static final int TYPE_DOWN = 3;
    public static final int TYPE_HOME = 4;
    public static final int TYPE_SEARCH = 5;
    public static final int TYPE_PROXY = 6;

    private String TAG = Sap_RadioList_Dialog.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;

    private String mTitle;

    private int mSelectPosition;
    private int mType = -1;

    private boolean mNonTitle = false;
    private boolean mNonBtn = false;

    private TextView mTitleTxt;
    private ListView mRadioListView;
    private Button mPositiveBtn;

    private RadioListAdapter mRadioListAdapter;

    private ArrayList<String> mRadioArrayList;

    public Sap_RadioList_Dialog(Context context, String title, ArrayList<String> radioArrayList, int selectPosition) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContext=context;
        this.mRadioArrayList = radioArrayList;
        this.mSelectPosition = selectPosition;
        setLayout();
    }

    public Sap_RadioList_Dialog(Context context, String title, ArrayList<String> radioArrayList, int selectPosition, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContext=context;
        this.mRadioArrayList = radioArrayList;
        this.mSelectPosition = selectPosition;
        this.mType=type;
        setLayout();
    }

    /**
     * All fields must be set before setLayout, which reads the list, the title and both hide
     * flags. Hidden views use GONE, so they take no space.
     */
    public Sap_RadioList_Dialog(Context context, String title, ArrayList<String> radioArrayList, int selectPosition, int type, boolean nonTitle, boolean nonBtn) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContext=context;
        this.mRadioArrayList = radioArrayList;
        this.mSelectPosition = selectPosition;
        this.mType=type;
        this.mNonTitle=nonTitle;
        this.mNonBtn=nonBtn;
        setLayout();
    }


	private void setLayout() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.gravity = Gravity.CENTER;
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        lpWindow.width= WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.height= WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.lay_sap_radio_list_popup);

        mTitleTxt=findViewById(R.id.sap_radio_list_title);
        mRadioListView=findViewById(R.id.sap_radio_list_view);
        mPositiveBtn=findViewById(R.id.sap_radio_positive_btn);

        mRadioListAdapter = new RadioListAdapter(mRadioArrayList);
        mRadioListView.setAdapter(mRadioListAdapter);

        // This installs a dismiss-only default, which a later listener replaces.
        setPositiveBtnClickListener(null);

        // Returning false means the press only dims the button to 80% opacity, and the click
        // listener still runs.
        mPositiveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mPositiveBtn.setAlpha(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mPositiveBtn.setAlpha(1.0f);
                        break;
                }

                return false;
            }
        });
        setTitles(mTitle);

        if (mNonTitle)
        {
            mTitleTxt.setVisibility(View.GONE);
        }

        if (mNonBtn)
        {
            mPositiveBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the row last picked, or the constructor's value if nothing was picked. A value
     * outside the list marks no row.
     */
    public int getSelectPosition()
    {
        return mSelectPosition;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A tap on the dimmed area outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
    }




    public class RadioListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ArrayList<String> mList;

        public class RadioViewHolder
        {
            TextView mRadioTxt;
            View mRadioIcon;
        }

        /**
         * The adapter keeps the caller's list itself. Later changes to it appear only after
         * notifyDataSetChanged, and a null list fails in getCount.
         */
        public RadioListAdapter(ArrayList<String> list)
        {
            this.mList=list;
            this.mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            RadioViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.lay_sap_radio_list_item, null);
                holder = new RadioViewHolder();
                holder.mRadioTxt=view.findViewById(R.id.lay_sap_radio_list_item_txt);
                holder.mRadioIcon=view.findViewById(R.id.lay_sap_radio_list_item_icon);
                view.setTag(holder);
            } else {
                holder = (RadioViewHolder) view.getTag();
            }

            // A null or empty entry leaves the text view untouched. A new row keeps the layout's
            // text, and a reused view keeps what it last showed.
            if (mList.get(i)!=null&&!mList.get(i).isEmpty())
            {
                holder.mRadioTxt.setText(mList.get(i));
            }

            // Both branches set icon and colour because rows are reused. A reused view would
            // otherwise keep the marking of the row it showed before.
            if (mSelectPosition==i)
            {
                holder.mRadioIcon.setVisibility(View.VISIBLE);
                holder.mRadioTxt.setTextColor(mContext.getResources().getColor(R.color.sap_web_common_color));
            }
            else
            {
                holder.mRadioIcon.setVisibility(View.GONE);
                holder.mRadioTxt.setTextColor(mContext.getResources().getColor(R.color.sap_common_dialog_txt));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing every row removes the old marker, so exactly one row is marked.
                    mSelectPosition=i;
                    notifyDataSetChanged();

                    // Notify the host activity, if it implements SapRadioEvent
                    try {
                    	// This runs only after setActivitys was called. If the activity does not
                    	// implement SapRadioEvent, the cast throws ClassCastException, which is
                    	// swallowed. The pick is then kept only in getSelectPosition.
                    	if (mActivity!=null) {
                    		setItemChangedListener((SapRadioEvent)mActivity, mSelectPosition, mType);
						}
                    } catch (ClassCastException e) {
                    }
                }
            });

            return view;
        }
    }

    public void setActivitys(Activity activitys)
    {
    	mActivity=activitys;
    }

    public void setItemChangedListener(SapRadioEvent sapRadioEvent, int position, int type)
    {
    	sapRadioEvent.setItemChangedListener(position, type);
    }
 
    public interface SapRadioEvent
	{
		void setItemChangedListener(int position, int type);
	}

    public void setPositiveBtnClickListener(View.OnClickListener listener)
    {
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

    public void setTitles(String title)
    {
        if (title!=null&&!title.isEmpty())
        {
            if (mTitleTxt!=null)
            {
                mTitleTxt.setText(title);
            }
        }
    }

}
