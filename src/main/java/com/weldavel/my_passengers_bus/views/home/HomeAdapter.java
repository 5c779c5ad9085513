/*
 * Fills the home grid cells: each position takes its label from the adapter's string list and its
 * image from a parallel list of icon resource ids, and item_home_menu is inflated only when no
 * recycled view is passed in.
 */
package com.weldavel.my_passengers_bus.views.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.R;

import java.util.List;

public class HomeAdapter extends ArrayAdapter<String> {
	/**
	 * Parallel to the labels: icons.get(position) is read for every item, so this list needs at
	 * least as many entries as there are labels.
	 */
	List<Integer> icons;

	public HomeAdapter(Context ctx, List<String> data, List<Integer> icons) {
		super(ctx, R.layout.item_home_menu, data);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as is, and a new one is inflated without a parent.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu, null);
		String content = this.getItem(position);
		TextView itemTextView = (TextView) view.findViewById(R.id.textView);
		itemTextView.setVisibility(View.VISIBLE);
		itemTextView.setText(content);


		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(icons.get(position));
		return view;
	}

}
