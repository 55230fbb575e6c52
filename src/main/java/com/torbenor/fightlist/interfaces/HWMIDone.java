package com.torbenor.fightlist.interfaces;

public interface HWMIDone {
    /**
     * failed is true on failure, so false means success.
     */
    public void onDone(boolean failed);
}
