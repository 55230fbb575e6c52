package com.torbenor.fightlist.interfaces;

/**
 * onAfterSaveCompletion carries a success flag, while onImmediateCompletion carries none.
 */
public interface HWMIMatchSaver {

    public void onImmediateCompletion();
    public void onAfterSaveCompletion (boolean success);
}
