package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;

/**
 * A button made of a LinearLayout, so a layout can put an icon and a label inside it. The label is
 * the first TextView inside; when the layout gives none, one is added that shows android:text.
 * Enabling or disabling the button does the same to every view inside it, so their selectors
 * grey out the label and icon too.
 */
public class ContentButton extends LinearLayout {

    private CharSequence initialText;
    private TextView label;

    public ContentButton(Context context) {
        this(context, null);
    }

    public ContentButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            initialText = a.getText(0);
            a.recycle();
        }
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.screens_bg_content_button);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = findLabel(this);
        if (label == null) {
            createLabel();
        }
        if (initialText != null) {
            label.setText(initialText);
        }
        // Children declared as disabled in XML follow the button's own state.
        setEnabled(isEnabled());
    }

    private void createLabel() {
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setTextColor(getResources().getColor(R.color.screens_content_button_text, null));
        if (getChildCount() == 0) {
            setGravity(Gravity.CENTER);
        }
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView findLabel(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findLabel((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setText(CharSequence text) {
        if (label == null) {
            createLabel();
        }
        label.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }
}
