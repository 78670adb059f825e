/*
 * Asks the user to confirm upgrading through a third-party platform. The confirm button reads the
 * platform name stored under "tpName" in the fragment arguments, looks the platform up through the
 * controller's platform manager and calls requestBind on it. When no name is present, it only
 * logs. Back and the return button both call OriginalLoginActivity.changeStage with whatever
 * setLastStage stored.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.ResourcesUtil;

public class UpgradeRemindingStage extends Stage
{
    /**
     * Target of onBack; it holds only what setLastStage was given.
     */
    private Stage lastStage;

    @Override
    public Stage getLastStage() {

        return lastStage;
    }

    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_upgrade_reminding"), null);
        view.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_sure_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Missing arguments and a missing "tpName" key both leave name null and lead to
                // the log branch.
                Bundle bundle = getArguments();
                String name = null;
                if (bundle != null) {
                    name = bundle.getString("tpName");
                }
                if (name != null) {
                    ThirdPlatform tp = TellanoController.getInstance().getThirdPlatformManager()
                            .getThirdPlatformByName(name);
                    // 发起绑定
                    tp.requestBind();
                } else {
                    PTDebug.log_operation("UpgradeRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        view.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_reminding_return")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        return view;
    }

    public void setLastStage(Stage stage) {
        lastStage = stage;

    }
}
