package com.torbenor.fightlist.interfaces;

import com.parse.ParseObject;

/**
 * onSuccess passes a ParseObject and an isNewMatch flag, while onError passes no cause.
 */
public interface HWMICompletion {

    public void onSuccess(ParseObject parseObject, boolean isNewMatch);
    public void onError();
}
