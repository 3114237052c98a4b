// Stand-in for Google Play services' ResolvableApiException: a failure the user can fix in an activity started for a result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private static final long serialVersionUID = 1L;
    private final Intent resolution;

    public ResolvableApiException(int statusCode, Intent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    /** The intent the resolution starts (the device stand-in answers it through onActivityResult). */
    public Intent getResolution() {
        return resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (activity == null || resolution == null) throw new IntentSender.SendIntentException("nothing to start");
        activity.startActivityForResult(new Intent(resolution), requestCode);
    }
}
