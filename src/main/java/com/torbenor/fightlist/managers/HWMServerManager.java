/*
 * Holds the server date and hands it to callers once it is known. Until updateServerDate is first
 * called, getServerDate queues its callbacks; that call stores the date, calls each queued
 * callback and empties the queue, and later requests are answered at once from the stored date.
 */
package com.torbenor.fightlist.managers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class HWMServerManager {

    private static HWMServerManager instance;

    public static HWMServerManager getInstance() {
        if (instance == null)
            instance = new HWMServerManager();

        return instance;
    }

    private Timer timer;
    public Date serverDate;
    private List<HWMIServerManager> completions = new ArrayList<>();
    /**
     * Starts true, so requests made before the first update are queued instead of receiving a null
     * date.
     */
    public boolean isRequestingServerDate = true;

    public void updateServerDate(Date date) {
        serverDate = date;
        isRequestingServerDate = false;
        for (HWMIServerManager completion : completions) {
            completion.didUpdateServerDate(serverDate);
        }
        // Emptying the list makes sure each queued callback is called once only.
        completions.clear();
    }

    public void getServerDate(HWMIServerManager completion) {
        if (isRequestingServerDate) {
            completions.add(completion);
        } else if (completion != null) {
            completion.didUpdateServerDate(serverDate);
        }
    }

    public interface HWMIServerManager {
        void didUpdateServerDate(Date date);
    }
}
