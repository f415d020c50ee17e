package com.minonix.iportal.service.js;

import com.minonix.iportal.service.xmpp.Address;

/**
 * The address of a web window, "type:path": "a:&lt;appId&gt;" for an app window
 * (HtmlAppActivity), any other type for a widget embedded in a page, e.g. "c:&lt;componentId&gt;".
 */
public class JSAddress extends Address {
    public static final String TYPE_APP = "a";

    public JSAddress(String type, String path) {
        super(type, path);
    }

    public JSAddress(String address) {
        super(address);
    }
}
