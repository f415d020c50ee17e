package com.minonix.iportal.util;

import java.util.List;

/**
 * Told when a query on the portal has finished, with what it stored.
 */
public interface QueryNetListener<T> {
    void queryDone(List<T> result);
}
