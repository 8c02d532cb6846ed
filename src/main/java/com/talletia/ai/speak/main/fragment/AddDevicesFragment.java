/*
 * Inflates fragment_add_devices and starts BtConfigOneActivity on a tap of add_devices_layout; it
 * holds no state.
 */
package com.talletia.ai.speak.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.btconfig.BtConfigOneActivity;

/**
 * The main screen's first page while no device is bound: a tap opens the speaker's set-up.
 */
public class AddDevicesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_add_devices, container, false);
        view.findViewById(R.id.add_devices_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragment.startActivity goes through the host activity, which getActivity also
                // supplies as the intent's context.
                startActivity(new Intent(getActivity(), BtConfigOneActivity.class));
            }
        });
        return view;
    }
}
