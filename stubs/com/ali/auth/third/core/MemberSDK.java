// Stand-in for the Baichuan SDK class MemberSDK (the sign-in service is not available here).
package com.ali.auth.third.core;

public class MemberSDK {
    /** No sign-in services exist here: always null. */
    public static <T> T getService(Class<T> type) {
        return null;
    }
}
