package com.minonix.iportal.util;

/**
 * How a conversation partner is shown; the list shows no head image yet.
 */
public class ShowHeadResult {
}
