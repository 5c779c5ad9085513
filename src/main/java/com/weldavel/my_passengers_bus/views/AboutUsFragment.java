/*
 * Inflates the about-us layout, binds its views to rootView and fills the version label from the
 * package manager's versionName, formatted through about_us_version. A tap on the link view opens
 * about_us_link with ACTION_VIEW, so the system picks the app that shows it.
 */
package com.weldavel.my_passengers_bus.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.ParentFragment;

/**
 * Shows the app's version and a link that opens in the browser.
 */
public class AboutUsFragment extends ParentFragment {

    @BindView(R.id.versionTextView)
    TextView versionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Binding must follow the inflate and come before versionTextView is used.
        ButterKnife.bind(this, rootView);
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTextView.setText(getString(R.string.about_us_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label is left empty.
            versionTextView.setText(null);
        }
        return rootView;
    }

    @OnClick(R.id.linkTextView)
    void onClickLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_us_link))));
    }
}
