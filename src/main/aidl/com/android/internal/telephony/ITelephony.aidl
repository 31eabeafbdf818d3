package com.android.internal.telephony;

// The platform's hidden telephony interface, with the one call the call screens make.
interface ITelephony {
    boolean endCall();
}
