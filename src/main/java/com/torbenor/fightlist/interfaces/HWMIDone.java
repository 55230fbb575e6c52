package com.torbenor.fightlist.interfaces;

public interface HWMIDone {
    /**
     * success is true on success, as the callers read it (restore purchases, fake ads, uploads).
     */
    public void onDone(boolean success);
}
