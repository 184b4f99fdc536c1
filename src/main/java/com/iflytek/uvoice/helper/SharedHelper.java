package com.iflytek.uvoice.helper;

/**
 * Application-wide holder, released with the app's resources.
 */
public class SharedHelper {
}
