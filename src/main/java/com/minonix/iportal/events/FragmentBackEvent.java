package com.minonix.iportal.events;

/**
 * 页面请求返回; fragmentName names the page (otto).
 */
public class FragmentBackEvent {

    public String fragmentName;
}
