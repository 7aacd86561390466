/*
 * Shows one vehicle status row: a title, a value text, an optional warning dot and image, and a
 * bottom underline, all inflated from a layout into this RelativeLayout. The XML constructor holds
 * the styled attributes in a field just long enough for initLayout to apply them, then recycles
 * them. The code-only constructor leaves that field null, so the attribute step is skipped. After
 * construction the setters change the row directly; setOnoff and setWarningMode both recolor the
 * value text, so whichever runs last decides its color.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;

public class VehicleStatusView extends RelativeLayout  {

    private Context context;
    private ImageView img_VehicleStatusView_WarningDot; // 경고표시 dot 이미지
    private ImageView img_VehicleStatusView_WarningImage; // 경고표시 이미지
    private TextView txt_VehicleStatusView_Title; // 항목 명
    private TextView txt_VehicleStatusView_Desc; // 항목 값
    private View underline_VehicleStatusView; // 하단 밑줄
    /**
     * Set only from the XML attribute; the hideUnderLine() method hides the line without updating
     * this flag.
     */
    private boolean hideUnderLine; // 밑줄 삭제 boolean


    public VehicleStatusView(Context context) {
        super(context);
        this.context = context;

        initLayout();
    }

    public VehicleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept in a field rather than a local because initLayout reads it, so it must be assigned
        // before initLayout runs and recycled only after it returns.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.VehicleStatusView, 0, 0);
        this.context = context;

        initLayout();
        typedArray.recycle();
    }

    private void initLayout() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_common_vehicle_status, this);

        img_VehicleStatusView_WarningDot = (ImageView)findViewById(R.id.img_VehicleStatusView_WarningDot);
        txt_VehicleStatusView_Title = (TextView)findViewById(R.id.txt_VehicleStatusView_Title);
        img_VehicleStatusView_WarningImage = (ImageView)findViewById(R.id.img_VehicleStatusView_WarningImage);
        txt_VehicleStatusView_Desc = (TextView)findViewById(R.id.txt_VehicleStatusView_Desc);
        underline_VehicleStatusView = findViewById(R.id.underline_VehicleStatusView);

        // 속성 인덱스: 3=타이틀, 1=설명, 0=경고 이미지, 2=밑줄 숨김
        if(typedArray != null){
            txt_VehicleStatusView_Title.setText(typedArray.getString(3));
            txt_VehicleStatusView_Desc.setText(typedArray.getString(1));
            // A missing attribute yields resource id 0, which clears the warning image background.
            img_VehicleStatusView_WarningImage.setBackgroundResource(typedArray.getResourceId(0, 0));
            hideUnderLine = typedArray.getBoolean(2, false);

            underline_VehicleStatusView.setVisibility(hideUnderLine ? GONE : VISIBLE);
        }
    }
    

    private TypedArray typedArray;

    //밑줄 삭제
    public void hideUnderLine() {
        underline_VehicleStatusView.setVisibility(GONE);
    }

    //설명 텍스트 설정
    public void setDescText(String desc) {
        txt_VehicleStatusView_Desc.setText(desc);
    }

    //에러 이미지 설정
    public void setErrorImage(int id) {
        // Sets the background, not the image source, the same way initLayout applies the
        // attribute.
        img_VehicleStatusView_WarningImage.setBackgroundResource(id);
    }

    //onoff 값 설정
    public void setOnoff(boolean onoff) {
        if(onoff) {
            // A later setWarningMode call overwrites the color set here.
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_On));
            txt_VehicleStatusView_Desc.setText(getResources().getString(R.string.Common_On));
        } else {
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_Off));
            txt_VehicleStatusView_Desc.setText(getResources().getString(R.string.Common_OFF));
        }
    }

    //onoff 값 설정
    public void setOnoff(boolean onoff, String onString, String offString) {
        // Same coloring as setOnoff(boolean), but with labels supplied by the caller instead of
        // the shared On and Off strings.
        if(onoff) {
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_On));
            txt_VehicleStatusView_Desc.setText(onString);

        } else {
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_Off));
            txt_VehicleStatusView_Desc.setText(offString);
        }
    }

    //타이틀 텍스트 설정
    public void setTitleText(String title) {
        txt_VehicleStatusView_Title.setText(title);
    }


    //경고 모드 설정
    public void setWarningMode(boolean warning) {
        // Dot and image toggle together. Turning warning off sets the value text to the On color,
        // even when setOnoff(false) had set the Off color before.
        img_VehicleStatusView_WarningDot.setVisibility(warning ? VISIBLE : GONE);
        img_VehicleStatusView_WarningImage.setVisibility(warning ? VISIBLE : GONE);
        int defaultColor = txt_VehicleStatusView_Desc.getCurrentTextColor();

        if(warning) {
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_Warn));
        } else {
            txt_VehicleStatusView_Desc.setTextColor(getResources().getColor(R.color.buttonText_VehicleStatus_On));
        }
    }
}
