/*
 * Compound view for a screen header. It inflates its own layout with a title and left and right
 * image buttons, and passes button taps to one registered listener as back and right-click events.
 * Setters change the title, the inner layout's background and the buttons' visibility. Both
 * constructors inflate, so the setters work right after construction.
 */
package com.seltevo.portal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevo.portal.R;

public class CustomActionBar extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private TextView titleText;
    private CustomActionBarListener actionBarListener;

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomActionBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this bar as root attaches the layout as its child, so the returned view
        // is the bar itself and the lookups search its new children.
        View view = inflater.inflate(R.layout.custom_actionbar, this);
        mainLayout = view.findViewById(R.id.main_layout);
        leftButton = view.findViewById(R.id.left_button);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.title_text);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initView send taps here, and with no listener set the
        // taps are ignored.
        switch (v.getId()) {
            case R.id.left_button:
                if (actionBarListener != null) {
                    actionBarListener.onBack();
                }
                break;

            case R.id.right_button:
                if (actionBarListener != null) {
                    actionBarListener.onRightClick();
                }
                break;
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleText(int title) {
        titleText.setText(title);
    }

    /**
     * The resource goes on the inner layout from custom_actionbar, not on the bar itself.
     */
    public void setBackgroundDrawable(int resId) {
        mainLayout.setBackgroundResource(resId);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * This also makes the right button visible, so callers need not call showRightButton first.
     */
    public void setImageRightButton(int res) {
        rightButton.setVisibility(VISIBLE);
        rightButton.setImageResource(res);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(GONE);
    }

    public void setCustomActionBarListener(CustomActionBarListener listener) {
        this.actionBarListener = listener;
    }

    public interface CustomActionBarListener {
        void onBack();
        void onRightClick();
    }
}
