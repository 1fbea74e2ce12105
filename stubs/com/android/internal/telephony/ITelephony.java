/*
 * Compile-time stand-in for the platform's hidden telephony interface, whose isIdle() the SDK 35
 * class lacks. At run time the platform's own class is loaded instead.
 */
package com.android.internal.telephony;

public interface ITelephony {

    boolean isIdle();
}
