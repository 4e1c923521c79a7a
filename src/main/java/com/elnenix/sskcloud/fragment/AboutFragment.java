/*
 * Fills the about layout with the app name from resources and the installed package's versionName.
 */
package com.elnenix.sskcloud.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;

/**
 * The menu's "about" screen: the app's name and version.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		TextView tv_version = (TextView) view.findViewById(R.id.about_versionid);
		((TextView) view.findViewById(R.id.about_nameid)).setText(R.string.app_name);
		// Stays empty if the package lookup fails, so the label still shows, with a blank version.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// about_version is a format string; the version name is inserted as its argument.
		tv_version.setText(getString(R.string.about_version, version));
		return view;
	}
}
