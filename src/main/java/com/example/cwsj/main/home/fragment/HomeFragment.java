/*
 * Gives its tab one view built in code instead of a layout: a TextView that centres the text 首页
 * inside its bounds.
 */
package com.example.cwsj.main.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The 首页 tab of MainActivity.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText("首页");
        // The TextView itself is the fragment's whole view, so nothing else is placed in the tab.
        return textView;
    }
}
