package com.torbenor.fightlist.interfaces;

import com.parse.ParseObject;

/**
 * onSuccess passes a ParseObject and a present flag, while onError passes no cause.
 */
public interface HWMICompletion {

    public void onSuccess(ParseObject parseObject, boolean present);
    public void onError();
}
