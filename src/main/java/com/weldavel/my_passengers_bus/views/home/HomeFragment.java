/*
 * Shows the home grid. onCreateView inflates the layout, binds mGridView through ButterKnife and
 * then fills it, reading labels from the home_items string array and icons from the
 * home_drawables_items typed array into two parallel lists for HomeAdapter. A tap on a cell passes
 * its position to MainActivity.onItemSelected, so grid order must match the positions that method
 * handles.
 */
package com.weldavel.my_passengers_bus.views.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.ParentFragment;
import com.weldavel.my_passengers_bus.views.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ParentFragment {

	@BindView(R.id.homeGridView)
	GridView mGridView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// Binding must come before configGridView, which uses mGridView.
		ButterKnife.bind(this, rootView);
		configGridView();
		return rootView;
	}

	private void configGridView() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MainActivity) getActivity()).onItemSelected(position);
			}
		});
		List<String> mContent = new ArrayList<>();
		List<Integer> mIconContent = new ArrayList<>();
		String[] mArrayContent = getResources().getStringArray(R.array.home_items);
		TypedArray icons = getResources().obtainTypedArray(R.array.home_drawables_items);
		// The loop follows the label count, so extra icons are ignored, and an index with no
		// resource id yields the fallback value passed to getResourceId.
		for (int i = 0; i < mArrayContent.length; i++) {
			mContent.add(mArrayContent[i]);
			mIconContent.add(icons.getResourceId(i, android.R.attr.defaultValue));
		}
		// Recycling returns the typed array to the system, so it must not be read after this
		// point.
		icons.recycle();
		HomeAdapter gridViewArrayAdapter = new HomeAdapter(getActivity(), mContent, mIconContent);
		mGridView.setAdapter(gridViewArrayAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK return early; an OK result does nothing more either.
		if (resultCode!= Activity.RESULT_OK)
			return;

	}
}
