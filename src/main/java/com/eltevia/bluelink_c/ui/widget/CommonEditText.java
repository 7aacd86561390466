/*
 * A labelled input row: a title label, an EditText, a TextView that mirrors the text, and an
 * underline view. One of two modes shows either the EditText or the read-only TextView. Every edit
 * is copied into the mirror, and getText reads the mirror, so it returns the current value in
 * either mode. The underline's enabled state follows focus, content and enabled state, and it
 * starts disabled. When built from XML, the label, text, hint, maximum length, mode and enabled
 * state come from styled attributes.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;

public class CommonEditText extends LinearLayout {

    public static final int COMMON_EDITTEXT_MODE_EDITTEXT = 0;
    public static final int COMMON_EDITTEXT_MODE_TEXTVIEW = 1;

    /**
     * Set only by the XML constructor and recycled at the end of initLayout, so it is null for
     * views created in code.
     */
    private TypedArray typedArray;
    private Context context;


    private TextView txt_CommonEditText_Title;
    private EditText edt_CommonEditText;
    private TextView txt_CommonEditText;
    private View underline_CommonEditText;

    private int viewMode = COMMON_EDITTEXT_MODE_EDITTEXT;
    /**
     * Lets the first non-empty text change pass without enabling the underline.
     */
    boolean firstTextChange = true;


    public CommonEditText(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonEditText, 0, 0);

        this.context = context;
        initLayout();
    }

    private void initLayout() {

        // initLayout attaches the text watcher before it sets the attribute text, so that setText
        // fires afterTextChanged. A non-empty attribute text uses up the first change, and the
        // user's first keystroke then enables the underline.
        this.firstTextChange = true;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_common_edittext, this);

        txt_CommonEditText_Title = findViewById(R.id.txt_CommonEditText_Title);
        edt_CommonEditText = findViewById(R.id.edt_CommonEditText);
        txt_CommonEditText = findViewById(R.id.txt_CommonEditText);
        underline_CommonEditText = findViewById(R.id.underline_CommonEditText);

        edt_CommonEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // setRawInputType changes only the input type flags and leaves the IME action set just
        // above unchanged.
        edt_CommonEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        edt_CommonEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus alone turns the underline on, even when the field is empty.
                underline_CommonEditText.setEnabled(hasFocus);

            }
        });

        edt_CommonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text always disables the underline. Non-empty text enables it from the
                // second non-empty change onward.
                if(TextUtils.isEmpty(editable.toString())){
                    underline_CommonEditText.setEnabled(false);
                }else{
                    //첫번째 타이핑을 입력하고 나서 언더라인 변경
                    if(firstTextChange){
                        firstTextChange = false;
                    }else {
                        underline_CommonEditText.setEnabled(true);
                    }
                }

                // The mirror is updated on every change, which keeps getText in step with what the
                // user typed.
                txt_CommonEditText.setText(editable.toString());
            }
        });

        boolean enabled = true;
        if(typedArray != null){
            // Each read uses a fixed position in R.styleable.CommonEditText: 0 enabled, 1 initial
            // text, 2 hint, 3 maximum length, 4 view mode, 5 title.
            txt_CommonEditText_Title.setText(typedArray.getString(5));
            edt_CommonEditText.setText(typedArray.getString(1));
            txt_CommonEditText.setText(typedArray.getString(1));
            edt_CommonEditText.setHint(typedArray.getString(2));

            InputFilter[] FilterArray = new InputFilter[1];
            // Without the attribute, input is limited to 100 characters. The filter array replaces
            // any filters already set on the EditText.
            int maxLength = typedArray.getInt(3, 100);
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            edt_CommonEditText.setFilters(FilterArray);

            viewMode = typedArray.getInt(4, COMMON_EDITTEXT_MODE_EDITTEXT);

            enabled = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }

        setViewMode();
        // setEnabled may enable the underline when text is present, so the next line forces it off
        // and every instance starts with the underline disabled.
        setEnabled(enabled);
        underline_CommonEditText.setEnabled(false);
    }


    private void setViewMode() {
        // Values other than the two mode constants leave visibility and underline unchanged.
        switch (viewMode){
            case COMMON_EDITTEXT_MODE_EDITTEXT:
                txt_CommonEditText.setVisibility(GONE);
                edt_CommonEditText.setVisibility(VISIBLE);
                underline_CommonEditText.setBackgroundResource(R.drawable.underline_common_edittext);
                underline_CommonEditText.setEnabled(false);

                break;
            case COMMON_EDITTEXT_MODE_TEXTVIEW:
                txt_CommonEditText.setVisibility(VISIBLE);
                edt_CommonEditText.setVisibility(GONE);
                // Text mode gives the underline a plain color, while edit mode uses a drawable
                // that shows the enabled state.
                underline_CommonEditText.setBackgroundResource(R.color.commonedittext_underline_disable);

                break;
        }
    }

    public void changeViewMode(int viewMode) {
        this.viewMode = viewMode;
        setViewMode();
    }

    public EditText getEditText() {
        return edt_CommonEditText;
    }

    /**
     * Reads the mirror TextView, which the watcher and setContentText keep equal to the edit text.
     */
    public String getText() {
        return txt_CommonEditText.getText().toString();
    }

    public TextView getTextView() {
        return txt_CommonEditText;
    }

    public View getUnderLine() {
        return underline_CommonEditText;
    }

    public void setContentText(String text) {
        // Setting the EditText fires the watcher, which already updates the mirror. The next line
        // sets the mirror directly as well.
        edt_CommonEditText.setText(text);
        txt_CommonEditText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        txt_CommonEditText.setEnabled(enabled);
        edt_CommonEditText.setEnabled(enabled);
        // The underline can only be enabled when the field has text, whatever value is passed in.
        if(TextUtils.isEmpty(edt_CommonEditText.getText().toString())){
            underline_CommonEditText.setEnabled(false);
        }else {
            underline_CommonEditText.setEnabled(enabled);
        }
    }


    public void setTitleText(String editTextTitle){
        txt_CommonEditText_Title.setText(editTextTitle);
    }

}
