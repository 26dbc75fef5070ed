package org.mu.prefs;

/**
 * Marks what watches a shown ad page: the floating AdPanel (launch type 0) or the exit panel
 * (launch type 1).
 */
public interface AdWatcher {
}
