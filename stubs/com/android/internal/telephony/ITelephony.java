/*
 * Compile-time stand-in for the framework's hidden telephony interface, which the public SDK
 * leaves out. On a device the framework's own class is loaded first; only the members that
 * PhoneStateReceiver calls are here.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    /**
     * Ends the current call; true if one was ended.
     */
    boolean endCall() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        /**
         * The local implementation the binder holds, or null when there is none.
         */
        public static ITelephony asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // For a remote binder this gives null, unlike the AIDL-generated Stub, which wraps
            // such a binder in a Proxy.
            return (ITelephony) obj.queryLocalInterface(DESCRIPTOR);
        }
    }
}
