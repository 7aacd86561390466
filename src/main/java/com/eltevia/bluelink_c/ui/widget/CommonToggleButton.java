/*
 * A clickable row with an optional icon, a label and an indicator whose selected state shows the
 * checked value. A click on the inner layout flips isChecked, updates the indicator, then calls
 * the listener stored through the overridden setOnClickListener, passing this view. Because the
 * flip happens first, the listener sees the new value through isChecked(). Attributes from XML set
 * the text, text size, icon and starting state.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;

public class CommonToggleButton extends RelativeLayout {


    private OnClickListener onClickListener;
    /**
     * Filled only by the XML constructor and recycled right after initLayout reads it.
     */
    private TypedArray typedArray;
    private Context context;

    private RelativeLayout rel_CommonToggleButton;
    private ImageView img_CommonToggleButton;
    private ImageView toggle_CommonToggleButton;
    private TextView txt_CommonToggleButton;

    private boolean isChecked = false;

    public CommonToggleButton(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public CommonToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonToggleButton, 0, 0);
        this.context = context;
        initLayout();
        typedArray.recycle();
    }

    private void initLayout() {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_common_togglebutton, this);

        rel_CommonToggleButton = findViewById(R.id.rel_CommonToggleButton);
        img_CommonToggleButton = findViewById(R.id.img_CommonToggleButton);
        txt_CommonToggleButton = findViewById(R.id.txt_CommonToggleButton);
        toggle_CommonToggleButton = findViewById(R.id.toggle_CommonToggleButton);

        if (typedArray != null) {
            // Reads attributes by position in R.styleable.CommonToggleButton: 0 checked, 1 image,
            // 2 small, 3 text.
            boolean small = typedArray.getBoolean(2, false);
            float textSize = small
                    ? 12
                    : 16;

            // The text size is 12 dip when small is set and 16 dip otherwise.
            txt_CommonToggleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            txt_CommonToggleButton.setText(typedArray.getString(3));

            int imageRes = typedArray.getResourceId(1, 0);
            img_CommonToggleButton.setBackgroundResource(imageRes);

            // A resource id of 0 means no image attribute was given, so the icon is hidden.
            img_CommonToggleButton.setVisibility(imageRes != 0 ? VISIBLE : GONE);

            isChecked = typedArray.getBoolean(0, false);
        }

        // Applies the starting state to the indicator. Views created in code start unchecked.
        setChecked(isChecked);

        rel_CommonToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                setChecked(isChecked);

                if (onClickListener != null) {
                    onClickListener.onClick(CommonToggleButton.this);
                }
            }
        });
    }


    public String getText() {
        return txt_CommonToggleButton.getText().toString();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        toggle_CommonToggleButton.setSelected(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        txt_CommonToggleButton.setEnabled(enabled);
        img_CommonToggleButton.setEnabled(enabled);
        toggle_CommonToggleButton.setEnabled(enabled);
        // Sets the indicator's selected state again from isChecked after its enabled state
        // changes.
        toggle_CommonToggleButton.setSelected(isChecked);
        rel_CommonToggleButton.setEnabled(enabled);
    }

    public void setImage(int image) {
        // The icon's visibility is not changed, so an icon hidden at inflation stays hidden after
        // this call.
        img_CommonToggleButton.setBackgroundResource(image);

    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        onClickListener = l;
    }

    public void setText(String text) {
        txt_CommonToggleButton.setText(text);
    }
}
