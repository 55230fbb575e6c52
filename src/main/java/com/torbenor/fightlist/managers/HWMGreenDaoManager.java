/*
 * Wraps a greenDAO open helper around a local SQLite database that stores Match rows, looked up by
 * matchId and currentSetId with saved answers, and PlayerImage rows, looked up by userId with
 * image bytes. init must be called first. Until then, reads return null and inserts do nothing.
 * Every method opens a fresh DaoSession on the helper's database. The upsert methods first look a
 * row up, then insert or update it, and completion callbacks run synchronously on the calling
 * thread.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbenor.fightlist.greendao.DaoMaster;
import com.torbenor.fightlist.greendao.DaoSession;
import com.torbenor.fightlist.greendao.Match;
import com.torbenor.fightlist.greendao.MatchDao;
import com.torbenor.fightlist.greendao.PlayerImage;
import com.torbenor.fightlist.greendao.PlayerImageDao;

import java.util.List;

public class HWMGreenDaoManager {
    private static HWMGreenDaoManager instance;
    /**
     * Null until init. Every method checks it, deleteMatch indirectly through GetMatch.
     */
    private DaoMaster.DevOpenHelper helper;

    public static HWMGreenDaoManager getInstance()
    {
        if (instance == null) {
            instance = new HWMGreenDaoManager();
        }
        return instance;
    }

    public void init(Context context) {
        helper = new DaoMaster.DevOpenHelper(context, "fightlist-greendao-db", null);
    }

    /**
     * Inserts a new row and hands the inserted entity to the callback before returning.
     */
    private void insertMatch(String matchId, String currentSetId, final HWMICompletion iCompletion) {
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();
            Match match = new Match();
            match.setMatchId(matchId);
            match.setCurrentSetId(currentSetId);
            matchDao.insert(match);
            if (iCompletion != null) {
                iCompletion.onSuccess(match);
            }
        }
    }

    /**
     * uniqueOrThrow throws when no row or several rows match. That exception is logged and null is
     * returned, as it also is without init.
     */
    public Match GetMatch(String matchId, String currentSetId) {
        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();
            try {
                return matchDao.queryBuilder().where(MatchDao.Properties.MatchId.eq(matchId))
                        .where(MatchDao.Properties.CurrentSetId.eq(currentSetId)).uniqueOrThrow();
            } catch (Exception e) {
                Log.d("getMatch", e.toString());
            }
        }
        return null;
    }

    /**
     * Deletes only an existing row. The callback receives null and is not called when nothing
     * matched.
     */
    public void deleteMatch(String matchId, String currentSetId, final HWMICompletion iCompletion) {
        Match match = GetMatch(matchId, currentSetId);
        if (match != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();
            matchDao.delete(match);
            if (iCompletion != null) {
                iCompletion.onSuccess(null);
            }
        }
    }

    /**
     * With no existing row and null answers, this is a plain insert. With answers, it inserts
     * first and then sets and updates them inside the insert callback before forwarding the row.
     * With an existing row, it updates only when answers are non-null, so null answers leave the
     * row alone and skip the callback.
     */
    public void insertOrUpdateMatch(String matchId, String currentSetId, String currentSetAnswers, final HWMICompletion iCompletion) {
        Match match = GetMatch(matchId, currentSetId);
        if (match == null || helper == null) {
            if (currentSetAnswers == null) {
                insertMatch(matchId, currentSetId, iCompletion);
            } else {
                insertMatch(matchId, currentSetId, new HWMICompletion() {
                    @Override
                    public void onSuccess(Match inserted) {
                        // Runs synchronously inside insertMatch, which only calls back when helper
                        // is set, so helper is non-null here.
                        MatchDao insertedDao = new DaoMaster(helper.getWritableDatabase()).newSession().getMatchDao();
                        inserted.setCurrentSetAnswers(currentSetAnswers);
                        insertedDao.update(inserted);
                        if (iCompletion != null) {
                            iCompletion.onSuccess(inserted);
                        }
                    }
                });
            }
        } else {
            if (currentSetAnswers != null) {
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                MatchDao matchDao = daoSession.getMatchDao();
                match.setCurrentSetAnswers(currentSetAnswers);
                matchDao.update(match);
                if (iCompletion != null) {
                    iCompletion.onSuccess(match);
                }
            }
        }
    }

    private void insertPlayerImage(String userId, byte[] imageData) {
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            PlayerImage playerImage = new PlayerImage();
            playerImage.setUserId(userId);
            playerImage.setImageData(imageData);
            playerImageDao.insert(playerImage);
        }
    }

    /**
     * Replaces the image bytes of an existing row, or inserts a new row when none is found.
     */
    public void insertOrUpdatePlayerImage(String userId, byte[] imageData) {
        PlayerImage playerImage = getPlayerImage(userId);
        if (playerImage == null || helper == null) {
            insertPlayerImage(userId, imageData);
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            playerImage.setImageData(imageData);
            playerImageDao.update(playerImage);
        }
    }

    public PlayerImage getPlayerImage(String userId) {
        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            try {
                // Returns null when zero or several rows share the userId.
                return playerImageDao.queryBuilder().where(PlayerImageDao.Properties.UserId.eq(userId))
                        .uniqueOrThrow();
            } catch (Exception e) {
                Log.d("getPlayerImage", e.toString());
            }
        }
        return null;
    }

    /**
     * Returns every stored image, or null when init was not called or the query fails.
     */
    public List<PlayerImage> getPlayerImages() {
        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            try {
                return playerImageDao.queryBuilder().list();
            } catch (Exception e) {
                Log.d("getPlayerImages", e.toString());
            }
        }
        return null;
    }

    /**
     * Receives the affected Match, or null after a delete.
     */
    public interface HWMICompletion {
        void onSuccess(Match match);
    }

}
