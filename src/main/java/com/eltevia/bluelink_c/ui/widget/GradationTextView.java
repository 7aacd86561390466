/*
 * Text view that paints its text with a vertical colour gradient unless AppConfig.isUvo is set.
 * The gradient is built in onLayout from the laid-out size, so it spans the view from top to
 * bottom whatever height the layout gives it.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;

public class GradationTextView extends AppCompatTextView
{
    public GradationTextView(Context context)
    {
        super(context);
        setGradient();
    }

    public GradationTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGradient();
    }

    public GradationTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setGradient();
    }

    private void setGradient()
    {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if(!AppConfig.isUvo)
        {
            // Rebuilding only when the bounds change keeps the shader matched to the current
            // height without allocating a gradient on every layout pass.
            if(changed)
            {
                // Start and end share x = width, so the colour varies only with y: start colour at
                // the top, end colour at the bottom. CLAMP holds the end colours beyond those
                // rows.
                LinearGradient linearGradient
                        = new LinearGradient(getWidth(), 0, getWidth(), getHeight(),
                                             ContextCompat.getColor(getContext(), R.color.text_main_gradient_start),
                                             ContextCompat.getColor(getContext(), R.color.text_main_gradient_end),
                                             Shader.TileMode.CLAMP);
                // The shader on the paint takes the place of the plain text colour when the text
                // is drawn.
                getPaint().setShader(linearGradient);
            }
        }
    }
}
