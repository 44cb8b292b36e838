/*
 * Renders one up/down spinner for a single date or time field and edits a shared date held by the
 * application object. The field is chosen by comparing mType with the string resources for hour,
 * minute, second, year and month; any other type is treated as day of month. AddValue and
 * minusValue shift that field through GregorianCalendar, store the new date, and call updateValue.
 * updateValue rewrites the label on a short-lived worker thread. After a 200 ms pause it posts to
 * a handler on its own HandlerThread, which shows the label again and reopens input. The caller
 * hit-tests the arrow planes and decides which method to call.
 */
package com.dortenia.vr.setting.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class TimeComponent {

    private Plane mItemPlane;
    private ImageView mTimeUpImage;
    private ImageView mTimeDownImage;
    private LabelView mTypeText;
    private LabelView mValueText;
    private String mType;
    /**
     * True while the value text is being replaced. AddValue and minusValue ignore input until the
     * handler clears it. It is set before the worker starts, so a second trigger is already
     * blocked.
     */
    volatile boolean textChanging=false;

    private Vector3 mLocation;
    private Context mContext;

    /**
     * The handler runs on mHandlerThread's looper, not the main thread; each component starts its
     * own thread.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private final int MSG_TIME_CHANGED_COMPLETE=10;

    public TimeComponent(String type, Context context,Vector3 mLocation){
        this.mType=type;
        this.mLocation=mLocation;
        this.mContext=context;

        createHandle();
        initItem();
    }

    /**
     * The null check starts the thread only once, so a second call would replace the handler but
     * keep the same looper.
     */
    private void createHandle(){
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("thumb");
            mHandlerThread.start();
        }
        mHandler=new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Ends one label swap: shows the label and clears textChanging so the arrows
                    // work again.
                    case MSG_TIME_CHANGED_COMPLETE:
                        mValueText.setVisible(true);
                        textChanging=false;
                        break;
                }
            }
        };
    }

    /**
     * Layout around mLocation: arrows 0.13 above and below, value label at the centre, type label
     * 0.2 to the right.
     */
    public void initItem(){
        mItemPlane=new Plane();
        mItemPlane.isContainer(true);

        mTimeUpImage=new ImageView("ICTimeUpImage");
        try {
            mTimeUpImage.setOneImage(R.drawable.ic_time_up);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mTimeUpImage.setScale(0.12,0.12,0);
        mTimeUpImage.setPosition(mLocation.clone().add(0,0.13,0));
        mTimeUpImage.addToContainer(mItemPlane);

        mTimeDownImage=new ImageView("ICTimeDownImage");
        try {
            mTimeDownImage.setOneImage(R.drawable.ic_time_down);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mTimeDownImage.setScale(0.12,0.12,0);
        mTimeDownImage.setPosition(mLocation.clone().add(0,-0.13,0));
        mTimeDownImage.addToContainer(mItemPlane);

        mValueText=new LabelView("");
        mValueText.setPosition(mLocation);
        mValueText.setTextConfig(Color.YELLOW,13,140,100, 1);
        mValueText.addToContainer(mItemPlane);

        mTypeText=new LabelView(mType);
        mTypeText.setPosition(mLocation.clone().add(0.2,0,0));
        mTypeText.setTextConfig(Color.YELLOW,13,140,100, 1);
        mTypeText.addToContainer(mItemPlane);
    }

    public Plane getItemPlane(){
        return mItemPlane;
    }

    public Plane getTimeUpPlane(){
        return mTimeUpImage.getBasePlane();
    }

    public Plane getTimeDownPlane(){
        return mTimeDownImage.getBasePlane();
    }

    /**
     * Returns early when the label already shows the current value; then no worker starts and
     * textChanging is left untouched.
     */
    public void updateValue(){
        final Date mModifyDate= BaseApplication.getInstance().getModifyDate();

        if(mType.equals(mContext.getString(R.string.time_type_hour))){
            if(mValueText.getText().equals("" + mModifyDate.getHours()))
                return;

        }else if(mType.equals(mContext.getString(R.string.time_type_minute))){
            if(mValueText.getText().equals("" + mModifyDate.getMinutes()))
                return;

        }else if(mType.equals(mContext.getString(R.string.time_type_second))){
            if(mValueText.getText().equals("" + mModifyDate.getSeconds()))
                return;

        }else if(mType.equals(mContext.getString(R.string.time_type_year))){
            // Date.getYear counts from 1900, so a stored 124 is shown as 2024.
            if(mValueText.getText().equals("" + (mModifyDate.getYear()+1900)))
                return;

        }else if(mType.equals(mContext.getString(R.string.time_type_month))){
            // Date.getMonth is zero-based: January is 0 and is shown as 1.
            if(mValueText.getText().equals("" + (mModifyDate.getMonth()+1)))
                return;
        }else{

            if(mValueText.getText().equals("" + mModifyDate.getDate()))
                return;
        }

        textChanging=true;
        (new Thread(){
            @Override
            public void run() {
                // Hides the text before changing it, so a half-updated value is never shown.
                mValueText.setVisible(false);
                if(mType.equals(mContext.getString(R.string.time_type_hour))){

                    mValueText.setText("" + mModifyDate.getHours());
                }else if(mType.equals(mContext.getString(R.string.time_type_minute))){
                    mValueText.setText("" + mModifyDate.getMinutes());
                }else if(mType.equals(mContext.getString(R.string.time_type_second))){
                    mValueText.setText("" + mModifyDate.getSeconds());
                }else if(mType.equals(mContext.getString(R.string.time_type_year))){
                    mValueText.setText("" + (mModifyDate.getYear()+1900));
                }else if(mType.equals(mContext.getString(R.string.time_type_month))){
                    mValueText.setText("" + (mModifyDate.getMonth()+1));
                }else{
                    mValueText.setText("" + mModifyDate.getDate());
                }

                // Keeps textChanging set for about 200 ms, so triggers in that window are dropped
                // rather than queued.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_TIME_CHANGED_COMPLETE);
            }
        }).start();


    }

    /**
     * Ignored while a label swap is in progress, so it cannot stack several changes on one shown
     * value.
     */
    public void AddValue(){

        if(textChanging)
            return;

        GregorianCalendar cal = new GregorianCalendar();
        Date date  = BaseApplication.getInstance().getModifyDate();
        cal.setTime(date);
        if(mType.equals(mContext.getString(R.string.time_type_hour))){

            // Calendar.add carries into larger fields: 23:00 plus one hour becomes 00:00 on the
            // next day.
            cal.add(Calendar.HOUR,1);
        }else if(mType.equals(mContext.getString(R.string.time_type_minute))){
            cal.add(Calendar.MINUTE,1);
        }else if(mType.equals(mContext.getString(R.string.time_type_second))){
            cal.add(Calendar.SECOND,1);
        }else if(mType.equals(mContext.getString(R.string.time_type_year))){
            cal.add(Calendar.YEAR,1);
        }else if(mType.equals(mContext.getString(R.string.time_type_month))){
            // Adding a month keeps the day where it fits and otherwise clamps it: January 31
            // becomes the last day of February.
            cal.add(Calendar.MONTH,1);
        }else{
            cal.add(Calendar.DAY_OF_MONTH,1);
        }

        // Writes back to the shared date, so every component reading getModifyDate sees the
        // change; only this component's label is refreshed here.
        BaseApplication.getInstance().setModifyDate(cal.getTime());

        updateValue();
    }

    /**
     * Same flow as AddValue with a step of -1.
     */
    public void minusValue(){

        if(textChanging)
            return;

        GregorianCalendar cal = new GregorianCalendar();
        Date date  = BaseApplication.getInstance().getModifyDate();
        cal.setTime(date);
        if(mType.equals(mContext.getString(R.string.time_type_hour))){
            cal.add(Calendar.HOUR,-1);
        }else if(mType.equals(mContext.getString(R.string.time_type_minute))){
            cal.add(Calendar.MINUTE,-1);
        }else if(mType.equals(mContext.getString(R.string.time_type_second))){
            cal.add(Calendar.SECOND,-1);
        }else if(mType.equals(mContext.getString(R.string.time_type_year))){
            cal.add(Calendar.YEAR,-1);

        }else if(mType.equals(mContext.getString(R.string.time_type_month))){
            cal.add(Calendar.MONTH,-1);
        }else{
            // Carries backward: one day before March 1 is the last day of February.
            cal.add(Calendar.DAY_OF_MONTH,-1);
        }

        BaseApplication.getInstance().setModifyDate(cal.getTime());
        updateValue();
    }

}
