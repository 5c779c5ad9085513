// Stand-in for the BoomMenu library's BoomMenuButton (that library isn't served on Maven Central).
// Collapsed it is a coloured circle reading "Menú"; a tap shows one button per builder in a
// column above the circle (inside this view, so give it wrap_content); a tap on a button reports
// it and hides them; a tap on the circle while shown hides them as a background click.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {

    private final List<SimpleCircleButton.Builder> builders = new ArrayList<>();
    private final LinearLayout column;
    private final int buttonSize;
    private OnBoomListener listener;
    private boolean shown;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonSize = Math.round(56 * getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView circle = new TextView(context);
        circle.setText("Menú");
        circle.setTextColor(Color.WHITE);
        circle.setGravity(Gravity.CENTER);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(0xFFD32F2F);
        circle.setBackground(oval);
        column.addView(circle, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        // The circle isn't clickable, so its taps reach this view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shown) {
                    show();
                } else {
                    if (listener != null) listener.onBackgroundClick();
                    hide();
                }
            }
        });
    }

    public void addBuilder(SimpleCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        listener = onBoomListener;
    }

    private void show() {
        if (listener != null) listener.onBoomWillShow();
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            final BoomButton button = builders.get(i).build(getContext());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClicked(index, button);
                    hide();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.bottomMargin = buttonSize / 8;
            column.addView(button, i, params);
        }
        shown = true;
        if (listener != null) listener.onBoomDidShow();
    }

    private void hide() {
        if (!shown) return;
        if (listener != null) listener.onBoomWillHide();
        column.removeViews(0, column.getChildCount() - 1);
        shown = false;
        if (listener != null) listener.onBoomDidHide();
    }
}
