// Stand-in for the BoomMenu library's BoomButton (that library isn't served on Maven Central):
// one menu button, an image on a solid circle.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.ImageView;

public class BoomButton extends ImageView {

    public BoomButton(Context context) {
        super(context);
    }
}
