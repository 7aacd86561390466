package com.eltevia.bluelink_c.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;

/**
 * The app's popup: an optional title and message, an optional custom layout, and one or two
 * buttons. Util's dialog factories build and show it. Every button closes the dialog before its
 * listener runs, and a button without a listener only closes it.
 */
public class CustomDialog extends Dialog {

    /**
     * Called once with the inflated custom layout before the dialog is shown, so the caller can
     * find its views and keep the dialog to dismiss it.
     */
    public interface OnCustomInitialize {
        void onInitialize(View contentView, CustomDialog dialog);
    }

    private final TextView txtTitle;
    private final TextView txtMessage;
    private final FrameLayout frmContent;
    private final View viewButtonLine;
    private final View linButtons;
    private final TextView btnLeft;
    private final TextView btnRight;
    private final View viewButtonDivider;

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_util_custom);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        txtTitle = findViewById(R.id.txt_DialogUtil_Title);
        txtMessage = findViewById(R.id.txt_DialogUtil_Message);
        frmContent = findViewById(R.id.frm_DialogUtil_Content);
        viewButtonLine = findViewById(R.id.view_DialogUtil_ButtonLine);
        linButtons = findViewById(R.id.lin_DialogUtil_Buttons);
        btnLeft = findViewById(R.id.btn_DialogUtil_Left);
        btnRight = findViewById(R.id.btn_DialogUtil_Right);
        viewButtonDivider = findViewById(R.id.view_DialogUtil_ButtonDivider);
        setButtons(null, null, null, null);
    }

    /** Shows the title; null or empty hides it. */
    public void setTitleText(CharSequence title) {
        setOptionalText(txtTitle, title);
    }

    /** Shows the message; null or empty hides it. Link spans in the text can be tapped. */
    public void setMessageText(CharSequence message) {
        setOptionalText(txtMessage, message);
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Inflates layoutRes into the content slot and hands it to initialize. */
    public View setCustomLayout(int layoutRes, OnCustomInitialize initialize) {
        View contentView = LayoutInflater.from(getContext()).inflate(layoutRes, frmContent, false);
        frmContent.removeAllViews();
        frmContent.addView(contentView);
        frmContent.setVisibility(View.VISIBLE);
        if (initialize != null) {
            initialize.onInitialize(contentView, this);
        }
        return contentView;
    }

    /**
     * Sets the buttons. A null text leaves that button out; with both null the button row is
     * hidden. A single button fills the row.
     */
    public void setButtons(String leftText, View.OnClickListener leftListener,
                           String rightText, View.OnClickListener rightListener) {
        setButton(btnLeft, leftText, leftListener);
        setButton(btnRight, rightText, rightListener);
        boolean hasLeft = leftText != null;
        boolean hasRight = rightText != null;
        viewButtonDivider.setVisibility(hasLeft && hasRight ? View.VISIBLE : View.GONE);
        int rowVisibility = hasLeft || hasRight ? View.VISIBLE : View.GONE;
        linButtons.setVisibility(rowVisibility);
        viewButtonLine.setVisibility(rowVisibility);
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private static void setOptionalText(TextView view, CharSequence text) {
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
