/*
 * Otto event naming a site, a column id and a column name to open.
 */
package com.minonix.iportal.events;

/**
 * 首页组件请求打开新闻栏目 (otto).
 */
public class WidgetGetNewsEvent {

    public String siteId;
    public String columnId;
    public String columnName;
}
