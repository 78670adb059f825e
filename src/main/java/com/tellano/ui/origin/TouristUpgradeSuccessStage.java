/*
 * Shows the guest upgrade success screen. Its confirm button requests exit with false, while back
 * requests exit with true, so the two ways out pass different values to the base stage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.utils.ResourcesUtil;

public class TouristUpgradeSuccessStage extends Stage
{
    @Override
    protected void onBack() {
        requestExit(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_tourist_upgrade_success"), null);
        view.findViewById(ResourcesUtil.getId(getActivity(), "tourist_sure_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestExit(false);
            }
        });
        return view;
    }
}
