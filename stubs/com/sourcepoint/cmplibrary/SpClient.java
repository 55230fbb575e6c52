// Stand-in for the consent library's client callbacks.
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    ConsentAction onAction(View view, ConsentAction consentAction);

    void onUIFinished(View view);

    void onUIReady(View view);

    void onNoIntentActivitiesFound(String url);

    void onSpFinished(SPConsents sPConsents);

    void onError(Throwable throwable);

    void onConsentReady(SPConsents consents);

    void onMessageReady(JSONObject message);

    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);

    void onMessageInactivityTimeout();
}
