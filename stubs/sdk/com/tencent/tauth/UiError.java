package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's error type; the code reads nothing from it.
 */
public class UiError {
}
