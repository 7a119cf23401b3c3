/*
 * One process-wide, unsynchronized boolean that any code may change.
 */
package com.galsaza.utils;

/**
 * A switch the right-hand menu reads; off unless set.
 */
public class AppFlags {
    public static boolean enabled = false;
}
