// Stand-in for the BoomMenu library's SimpleCircleButton (that library isn't served on Maven
// Central): a BoomButton showing its builder's image on a circle of its builder's colour.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class SimpleCircleButton extends BoomButton {

    private SimpleCircleButton(Context context, Builder builder) {
        super(context);
        setImageResource(builder.imageRes);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(builder.colorRes));
        setBackground(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public static class Builder {
        private int imageRes;
        private int colorRes;

        public Builder normalImageRes(int normalImageRes) {
            imageRes = normalImageRes;
            return this;
        }

        public Builder normalColorRes(int normalColorRes) {
            colorRes = normalColorRes;
            return this;
        }

        public SimpleCircleButton build(Context context) {
            return new SimpleCircleButton(context, this);
        }
    }
}
