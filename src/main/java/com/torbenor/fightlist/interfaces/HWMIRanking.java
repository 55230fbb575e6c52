/*
 * Ranking screen callbacks: search users by a pattern, or add a tapped user as a friend.
 */
package com.torbenor.fightlist.interfaces;

import com.torbenor.fightlist.models.HWMUser;

public interface HWMIRanking {

    public void searchForUsers (String iPattern);
    public void didTapAddFriend (HWMUser iUser);

}
