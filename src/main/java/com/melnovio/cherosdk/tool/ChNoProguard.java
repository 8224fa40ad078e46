package com.melnovio.cherosdk.tool;

/**
 * Marks SDK classes whose names must survive obfuscation.
 */
public interface ChNoProguard {
}
