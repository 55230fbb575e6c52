package com.torbenor.fightlist.interfaces;

/**
 * onAfterSaveCompletion carries an error flag, while onImmediateCompletion carries none.
 */
public interface HWMIMatchSaver {

    public void onImmediateCompletion();
    public void onAfterSaveCompletion (boolean error);
}
