/*
 * Shown when no device is connected. It inflates fragment_no_devices and starts
 * BtConfigOneActivity when its layout is tapped. It holds no state of its own, and each tap starts
 * the activity with a fresh Intent using the host activity as context.
 */
package com.talletia.ai.speak.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.btconfig.BtConfigOneActivity;

public class NoDevicesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_no_devices,container,false);
        initWidget(view);
        return view;
    }

    private void initWidget(View view){
        RelativeLayout nodeviceLayout = (RelativeLayout)view.findViewById(R.id.devices_no_connect_layout);
        nodeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),BtConfigOneActivity.class);
                startActivity(intent);
            }
        });
    }

}
