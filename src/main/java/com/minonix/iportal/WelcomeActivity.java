package com.minonix.iportal;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.InitClientConfigEvent;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.InitUtil;

/**
 * 启动页面: InitUtil loads the client configuration and routes on; when the configuration request
 * ends while that routing waits for it, the routing is run again with its result.
 */
public class WelcomeActivity extends SudyActivity {

    private InitUtil initUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUtil = new InitUtil(this);
        initUtil.Init_Net_Config_Tag = -1; // upgradeAdvert sets it: InitUtil's own routing has run
        BusProvider.getInstance().register(this);
        initUtil.init();
    }

    @Subscribe
    public void onInitClientConfig(InitClientConfigEvent event) {
        // Only a launch that InitUtil's routing left waiting (loading or retry dialog) routes again, once the
        // request's callback that posted the event has stored the configuration (upgrade, ad).
        if (initUtil.Init_Net_Config_Tag != -1) {
            AsyncUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) initUtil.upgradeAdvert();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
