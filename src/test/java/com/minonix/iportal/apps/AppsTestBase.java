/*
 * Resets the static login flag and the AppCollectUtil open guard after each test, so neither
 * carries over into the next test.
 */
package com.minonix.iportal.apps;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.util.AppCollectUtil;

import org.junit.After;

/** The "my" page and app tests. */
abstract class AppsTestBase extends PortalTestBase {

    @After
    public void logOut() {
        MainActivity.isLogin = false;
        AppCollectUtil.isOpening = false;
    }
}
