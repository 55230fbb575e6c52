/*
 * A Parse-stored ranking range that exposes its minimum ranking, maximum ranking and user count as
 * ints read from the object's fields.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("RankingRange")
public class HWMRankingRange extends ParseObject implements Serializable {
    public int getRankingMin(){
        return this.getInt("rankingMin");
    }

    public int getRankingMax(){
        return this.getInt("rankingMax");
    }

    public int getNumberOfUsers(){
        return this.getInt("numberOfUsers");
    }
}
