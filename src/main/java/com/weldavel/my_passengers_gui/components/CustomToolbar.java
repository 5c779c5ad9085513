/*
 * A toolbar that inflates its own layout into itself and sends setTitle text to a TextView from
 * that layout instead of the standard title.
 */
package com.weldavel.my_passengers_gui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.weldavel.my_passengers_gui.R;

    @SuppressLint("ViewConstructor")
    public class CustomToolbar extends Toolbar {

        TextView textviewTitle;

        public CustomToolbar(Context context, AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.component_toolbar, this);

            // Looked up right after inflating, because setTitle writes straight to this view.
            textviewTitle = (TextView) findViewById(R.id.textview_title);
        }

        @Override
        public void setTitle(CharSequence title) {
            // Only the inflated TextView gets the text, and the base Toolbar title is left unset.
            textviewTitle.setText(title);
        }
    }
