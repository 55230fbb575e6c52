package com.torbenor.fightlist.interfaces;

/**
 * newUser on success and needsSignUp on error are the only details passed back.
 */
public interface HWMILogin {

    public void onSuccess(boolean newUser);
    public void onError(boolean needsSignUp);
}
