package com.uninstall;

/**
 * Stand-in for the Java side of the "uninstall" native library, which can't be had. init() is
 * native and does nothing: uninstall.c beside this file is its stand-in, built by the Maven build
 * into target/native/libuninstall.so, the library StartActivity loads.
 */
public class NativeClass {
    public native void init();
}
