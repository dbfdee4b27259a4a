// Stand-in for com.google.android.ump.ConsentForm of Google's User Messaging Platform
// (com.google.android.ump:user-messaging-platform), which is not rebuilt here. Only its dismissal
// listener is used; the stand-in never shows a form.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally or was not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
