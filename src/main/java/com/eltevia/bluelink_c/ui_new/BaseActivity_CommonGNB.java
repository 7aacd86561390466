package com.eltevia.bluelink_c.ui_new;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.eltevia.bluelink_c.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Common screen frame: a collapsing title bar (back button, big title with two optional subtitle
 * lines, a small title that fades in once collapsed, and an optional right-hand button), a
 * scrolling content area, an optional full-width bottom button and an overlay layer container.
 * Subclasses call super.onCreate and then setContentView(layout); the layout goes into the
 * scrolling content area and getInitializeParameter, initLayout and initProcess then run in that
 * order.
 */
public abstract class BaseActivity_CommonGNB extends BaseActivity {

    /**
     * Collapse fraction at which the small title starts to appear and the expanded header has
     * faded out completely.
     */
    private static final float COLLAPSE_ALPHA_THRESHOLD = 0.8f;

    public AppBarLayout app_bar_scrolling;
    public RelativeLayout rel_TopBar;
    public RelativeLayout rel_BaseActivityInnerScrollLayout;
    public NestedScrollView scroll_BaseActivity;

    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private View rel_CollapseInnerView;
    private RelativeLayout rel_AdditionalLayout;
    private LinearLayout btn_Back;
    private TextView txt_BigTitle;
    private TextView txt_hiddenTitle;
    private TextView txt_SubTitle1;
    private TextView txt_SubTitle2;
    private Button btn_CommonGNB_Right;
    private LinearLayout lin_BottomButton;
    private Button btn_BottomButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.setContentView puts the frame into activity_base's rel_MainContainer. This
        // class's own setContentView is kept for the subclass layout.
        super.setContentView(R.layout.activity_base_common_gnb);

        app_bar_scrolling = findViewById(R.id.app_bar_scrolling);
        collapsing_toolbar_layout = findViewById(R.id.collapsing_toolbar_layout);
        rel_CollapseInnerView = findViewById(R.id.rel_CollapseInnerView);
        rel_TopBar = findViewById(R.id.rel_TopBar);
        rel_BaseActivityInnerScrollLayout = findViewById(R.id.rel_BaseActivityInnerScrollLayout);
        scroll_BaseActivity = findViewById(R.id.scroll_BaseActivity);
        rel_AdditionalLayout = findViewById(R.id.rel_AdditionalLayout);
        btn_Back = findViewById(R.id.btn_Back);
        txt_BigTitle = findViewById(R.id.txt_BigTitle);
        txt_hiddenTitle = findViewById(R.id.txt_hiddenTitle);
        txt_SubTitle1 = findViewById(R.id.txt_SubTitle1);
        txt_SubTitle2 = findViewById(R.id.txt_SubTitle2);
        btn_CommonGNB_Right = findViewById(R.id.btn_CommonGNB_Right);
        lin_BottomButton = findViewById(R.id.lin_BottomButton);
        btn_BottomButton = findViewById(R.id.btn_BottomButton);

        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txt_hiddenTitle.setAlpha(0f);
        app_bar_scrolling.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                float collapsed = totalScrollRange == 0 ? 0f : (float) Math.abs(verticalOffset) / (float) totalScrollRange;
                handleTitleAlpha(collapsed);
            }
        });
    }

    /**
     * Puts the screen's layout into the scrolling content area, then runs the screen's
     * initialisation.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, rel_BaseActivityInnerScrollLayout);

        getInitializeParameter();
        initLayout();
        initProcess();
    }

    /**
     * The small title stays hidden until the header is 80 % collapsed and then fades in; the
     * expanded header fades out over the same first 80 %.
     */
    private void handleTitleAlpha(float collapsed) {
        float closeAlpha = 0f;
        if (collapsed >= COLLAPSE_ALPHA_THRESHOLD) {
            closeAlpha = (collapsed - COLLAPSE_ALPHA_THRESHOLD) / (1f - COLLAPSE_ALPHA_THRESHOLD);
        }
        float openAlpha = 0f;
        float open = 1f - collapsed;
        float margin = 1f - COLLAPSE_ALPHA_THRESHOLD;
        if (open >= margin) {
            openAlpha = (open - margin) / (1f - margin);
        }
        txt_hiddenTitle.setAlpha(closeAlpha);
        rel_CollapseInnerView.setAlpha(openAlpha);
    }

    /**
     * Sets the big title of the expanded header and the small title of the collapsed bar.
     */
    public void setTitleText(String titleText) {
        txt_BigTitle.setText(titleText);
        txt_hiddenTitle.setText(titleText);
    }

    public void setSubTitleText1(String text) {
        txt_SubTitle1.setText(text);
        txt_SubTitle1.setVisibility(View.VISIBLE);
    }

    public void setSubTitleText2(String text) {
        txt_SubTitle2.setText(text);
        txt_SubTitle2.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full-width bottom button with this label and click listener.
     */
    public void showBottomButton(String text, View.OnClickListener listener) {
        btn_BottomButton.setText(text);
        btn_BottomButton.setOnClickListener(listener);
        lin_BottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bottom button again with the label and listener it had.
     */
    public void showBottomButton() {
        lin_BottomButton.setVisibility(View.VISIBLE);
    }

    public void hideBottomButton() {
        lin_BottomButton.setVisibility(View.GONE);
    }

    /**
     * Relabels the bottom button; its listener stays.
     */
    public void changeBottomButton(String text) {
        btn_BottomButton.setText(text);
    }

    /**
     * Shows the right-hand button of the top bar with a label on the given background.
     */
    public void setCommonGNB_RightButton(String text, int backgroundRes, View.OnClickListener listener) {
        btn_CommonGNB_Right.setText(text);
        if (backgroundRes > 0) {
            btn_CommonGNB_Right.setBackgroundResource(backgroundRes);
        }
        btn_CommonGNB_Right.setOnClickListener(listener);
        btn_CommonGNB_Right.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the right-hand button. A null text hides it. A background of 0 or -1 keeps the
     * current one. The flag sets the button's selected state, which its selector background shows.
     */
    public void changeCommonGNB_RightButton(String text, int backgroundRes, boolean selected) {
        if (text == null) {
            btn_CommonGNB_Right.setVisibility(View.GONE);
            return;
        }
        btn_CommonGNB_Right.setText(text);
        if (backgroundRes > 0) {
            btn_CommonGNB_Right.setBackgroundResource(backgroundRes);
        }
        btn_CommonGNB_Right.setSelected(selected);
        btn_CommonGNB_Right.setVisibility(View.VISIBLE);
    }

    /**
     * Turns collapsing of the header on or off. When off, the header is expanded and stays put
     * while the content scrolls under it.
     */
    public void setAppbarScrollEnable(boolean enable) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsing_toolbar_layout.getLayoutParams();
        if (enable) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            params.setScrollFlags(0);
            app_bar_scrolling.setExpanded(true, false);
        }
        collapsing_toolbar_layout.setLayoutParams(params);
    }

    /**
     * Inflates a layer over the content area, anchored to its bottom. Its views are then found
     * with findViewById.
     */
    public void addLayerLayout(int layoutRes) {
        View layer = LayoutInflater.from(this).inflate(layoutRes, rel_AdditionalLayout, false);
        ViewGroup.LayoutParams lp = layer.getLayoutParams();
        RelativeLayout.LayoutParams params = lp instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) lp
                : new RelativeLayout.LayoutParams(lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_AdditionalLayout.addView(layer, params);
    }
}
