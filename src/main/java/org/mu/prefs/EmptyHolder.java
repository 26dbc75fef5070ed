package org.mu.prefs;

public class EmptyHolder {
}
