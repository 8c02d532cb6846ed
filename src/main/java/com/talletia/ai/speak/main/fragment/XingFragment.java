/*
 * Inflates activity_xing as this fragment's view and prepares an arrow drawable, which is kept in
 * arrowDrawable.
 */
package com.talletia.ai.speak.main.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.ai.speak.R;

public class XingFragment extends Fragment{
    private static final String tag = XingFragment.class.getSimpleName();
    private Drawable arrowDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_xing,container,false);
        initWidget(view);
        return view;
    }

    private void initWidget(View view){
        arrowDrawable = getResources().getDrawable(R.mipmap.icon_path_arrow);
        // setBounds sizes the drawable to its intrinsic minimum width and height, which Android
        // needs before a drawable can be drawn with explicit bounds, for example through
        // setCompoundDrawables.
        arrowDrawable.setBounds(0,0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());

    }
}
