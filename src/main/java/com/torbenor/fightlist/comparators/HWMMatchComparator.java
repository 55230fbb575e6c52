package com.torbenor.fightlist.comparators;

import com.torbenor.fightlist.models.HWMMatch;

import java.util.Comparator;
import java.util.Date;

/**
 * Most recently updated first, by HWMMatch.getLastUpdatedDate (the local update time for bot
 * matches, else the later of the match and its newest set). Matches without a date go last.
 */
public class HWMMatchComparator implements Comparator<HWMMatch> {

    @Override
    public int compare(HWMMatch match1, HWMMatch match2) {
        Date date1 = match1.getLastUpdatedDate();
        Date date2 = match2.getLastUpdatedDate();
        if (date1 == null || date2 == null) {
            return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
        }
        return date2.compareTo(date1);
    }
}
