/*
 * Text view that shows an on/off state as both a word and a colour. One overload uses the app's
 * opened and closed strings, and the other takes both texts from the caller. Both use the same on
 * and off colours.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.eltevia.bluelink_c.R;

public class OnOffTextView extends AppCompatTextView
{
    public OnOffTextView(Context context)
    {
        super(context);
    }

    public OnOffTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OnOffTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 상태에 따른 텍스트 설정
     */
    public void setState(boolean isOn)
    {
        // True shows the opened string and false the closed one. Text and colour are set together,
        // so they always match the state.
        if(isOn)
        {
            setText(getResources().getString(R.string.VehicleStatusActivity_Opened));
            setTextColor(getResources().getColor(R.color.color_on_08aee8_3387e5));
        }
        else
        {
            setText(getResources().getString(R.string.VehicleStatusActivity_Closed));
            setTextColor(getResources().getColor(R.color.color_off_999999_666666));
        }
    }

    /**
     * Same colours as the one-argument form, but the caller supplies the texts, for example "On"
     * and "Off".
     */
    public void setState(boolean isOn, String strOn, String strOff)
    {
        if(isOn)
        {
            setText(strOn);
            setTextColor(getResources().getColor(R.color.color_on_08aee8_3387e5));
        }
        else
        {
            setText(strOff);
            setTextColor(getResources().getColor(R.color.color_off_999999_666666));
        }
    }
}
