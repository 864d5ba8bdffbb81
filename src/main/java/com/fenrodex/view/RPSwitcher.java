/*
 * Builds a two-label on/off switch from the rp_toggler layout. It keeps the label colours in step
 * with the toggle button: the active side is white and the other side gray. The colours are
 * refreshed after each click on the button and after each setChecked call.
 */
package com.fenrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrodex.R;

public class RPSwitcher extends LinearLayout implements View.OnClickListener {

    private TextView leftText;
    private TextView rightText;
    private ToggleButton toggler;

    /**
     * Both colours are opaque ARGB values; GRAY_COLOR marks the inactive side.
     */
    private static final int GRAY_COLOR  = 0xFF777777;
    private static final int WHITE_COLOR = 0xFFFFFFFF;

    public RPSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        createChilds(context);
    }

    /**
     * The toggle button and both labels are looked up inside the inflated layout, so every other
     * method depends on this having run in the constructor.
     */
    private void createChilds(Context context) {
        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.rp_toggler, null);
        this.addView(layout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggler = (ToggleButton) layout.findViewById(R.id.toggler);
        toggler.setOnClickListener(this);
        leftText = (TextView) layout.findViewById(R.id.leftText);
        rightText = (TextView) layout.findViewById(R.id.rightText);
        // Sets the starting colours from the button's state as it comes out of the layout.
        refreshState();
    }

    public void setChecked(boolean value) {
        toggler.setChecked(value);
        refreshState();
    }

    /**
     * When checked, the left label is white and the right label is gray; when unchecked, the
     * colours swap.
     */
    public void refreshState() {
        if(isChecked()) {
            leftText.setTextColor(WHITE_COLOR);
            rightText.setTextColor(GRAY_COLOR);
        }
        else {
            leftText.setTextColor(GRAY_COLOR);
            rightText.setTextColor(WHITE_COLOR);
        }
    }

    public boolean isChecked() {
        return toggler.isChecked();
    }

    public void setLeftText(String value) {
        leftText.setText(value);
    }

    public void setRightText(String value) {
        rightText.setText(value);
    }

    /**
     * The checked-change listener is set separately from this view's click listener, so a caller's
     * listener does not stop the colour refresh.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        toggler.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onClick(View v) {
        // CompoundButton flips its state before click listeners run, so refreshState sees the new
        // value.
        refreshState();
    }
}
