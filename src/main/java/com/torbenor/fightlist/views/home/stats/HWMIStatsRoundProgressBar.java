/*
 * Callback that receives each animated progress fraction, so its owner can update its label.
 */
package com.torbenor.fightlist.views.home.stats;

interface HWMIStatsRoundProgressBar {

    void updateProgress(float progress);
}
