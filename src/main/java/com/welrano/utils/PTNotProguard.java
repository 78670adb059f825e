package com.welrano.utils;

/**
 * Marker for classes whose names must survive obfuscation.
 */
public interface PTNotProguard {
}
