/*
 * Lists the five states a round panel can be built in, each paired with a fixed integer value.
 */
package com.torbenor.fightlist.views.gameOverview;

enum HWMGameOverviewRoundViewType {
    HWMGameOverviewRoundViewDefault(0),
    HWMGameOverviewRoundViewDone(1),
    HWMGameOverviewRoundViewWait(2),
    HWMGameOverviewRoundViewPlay(3),
    HWMGameOverviewRoundViewSynchronize(4);

    public int value;

    HWMGameOverviewRoundViewType(int value) {
        this.value = value;
    }
}
