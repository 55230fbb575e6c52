/*
 * Builds a vertical statistics screen for either the signed-in player or another player: a top bar
 * above a list of stat rows. Each constructor fills the identity fields and then runs the same
 * sequence: layout setup, top bar, list with adapter, calculateStats to derive totals, per-set
 * averages, top opponents and ranking position, and finally setupStatsDatas to pack those fields
 * into JSON rows for the adapter. The view treats itself as showing another player only when
 * userStatsString is non-null. In that case it parses that JSON string; otherwise it reads the
 * player's own figures from the stats manager singleton. Stats JSON that fails every parse attempt
 * is recorded in a Parse class keyed by user id.
 */
package com.torbenor.fightlist.views.home.stats;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMStatsAdapter;
import com.torbenor.fightlist.enums.HWMStatsCellType;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIStats;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMStatsView extends LinearLayout {

    private LinearLayout mainLayoutContent;

    private ListView listView;
    /**
     * Stays null when neither callback interface is set, because initListView returns before
     * creating it; refreshProfileView checks for that.
     */
    private HWMStatsAdapter statsAdapter;

    /**
     * Set only by the first constructor, while iStats is set only by the other two. initListView
     * chooses the adapter constructor by whichever is non-null, trying iHome first.
     */
    private HWMIHome iHome;
    private HWMIStats iStats;

    /**
     * Null through the first constructor, in which case the profile row gets no "stat1" entry.
     */
    private String userId;
    private String userFirstName;

    // datas calculate
    private List<HWMMatch> matchsDone = new ArrayList<>();

    private int performancesWonGames = 0;
    private Double performancesVictoriesPercentage = 0.0;

    private Double answersCorrectPerRound = 0.0;
    private Double answersRarePerRound = 0.0;
    private Double answersExtraRarePerRound = 0.0;

    private Double rankingPercentage = 0.0;
    private String rankingPositionText = "";

    private String opponentsAdversary1FirstName = "";
    private String opponentsAdversary2FirstName = "";

    private String userYouBeatMostObjectId = "";
    private String userBeatsYouMostObjectId = "";

    /**
     * A non-null value marks the view as showing another player. initEverything stores "" when the
     * user has no stats, so a fetched user without stats is still handled as another player.
     */
    private String userStatsString;

    /**
     * Null through the first constructor; initListView then hands null to the adapter instead of a
     * boolean.
     */
    private Boolean isGirl;
    /**
     * For the player's own view, calculateStats overwrites this with the current Parse user's
     * points, or RANKING_START_POINTS when there is no current user. For another player it comes
     * from the caller or the fetched user.
     */
    private int userRankingPoints;

    /**
     * Null through the first constructor; it is passed unchanged to the top bar.
     */
    private Activity parentActivity;

    /**
     * Own-profile constructor: userStatsString stays null, so calculateStats reads the stats
     * manager instead of a JSON string.
     */
    public HWMStatsView(Context context, HWMIHome iHome) {
        super(context);

        this.iHome = iHome;

        initView();
        initTopBar();
        initListView();

        calculateStats();
        setupStatsDatas();
    }

    /**
     * Constructor for another player whose stats JSON, name, gender flag and points are already
     * known. userStatsString must be non-null here, or calculateStats would show the signed-in
     * player's figures instead.
     */
    public HWMStatsView(Activity parentActivity, Context context, String userId, String userStatsString, String userFirstName, Boolean isGirl, int userRankingPoints, HWMIStats iStats) {
        super(context);

        this.parentActivity = parentActivity;
        this.iStats = iStats;

        this.userId = userId;
        this.userStatsString = userStatsString;
        this.userFirstName = userFirstName;
        this.isGirl = isGirl;
        this.userRankingPoints = userRankingPoints;

        initView();
        initTopBar();
        initListView();

        calculateStats();
        setupStatsDatas();
    }

    /**
     * Only the id is known here, so the view uses the user manager's cached HWMUser when it has
     * one. Otherwise it fetches the user from Parse with a loader shown. Until the fetch returns
     * the view has no children, and on an error or a null result it stays empty once the loader is
     * dismissed.
     */
    public HWMStatsView(Activity parentActivity, Context context, String userId, String userFirstName, HWMIStats iStats) {
        super(context);

        this.parentActivity = parentActivity;
        this.iStats = iStats;
        this.userFirstName = userFirstName;

        HWMUser user = HWMUserManager.getInstance().getUser(userId);
        if(user == null){
            HWMLoader loader = new HWMLoader(getContext());
            loader.show(R.string.kLoading);

            ParseQuery.getQuery(HWMUser.class).getInBackground(userId, new GetCallback<HWMUser>() {
                @Override
                public void done(HWMUser object, ParseException e) {
                    // The loader is dismissed before the result is checked, so it closes on
                    // failure as well as success.
                    loader.dismiss();

                    if(e == null && object != null){
                        // Storing the fetched user in the manager lets a later open of the same id
                        // take the synchronous branch.
                        HWMUserManager.getInstance().addUser(object);
                        initEverything(object);
                    }
                }
            });

        }else{
            initEverything(user);
        }
    }

    /**
     * Saves the user to the local cache, copies its id, stats, gender and points, then runs the
     * same build sequence as the other constructors. The view is built only once its fields are
     * filled.
     */
    private void initEverything(HWMUser user){
        HWMLocalCache.getInstance().saveUser(user);

        userId = user.getUserObjectId();
        // Defaulting to "" rather than null keeps isStatsFromOtherUser true, so the JSON branch of
        // calculateStats runs for every fetched user.
        userStatsString = "";
        if(user.hasStats()){
            userStatsString = user.getStats();
        }

        String gender = "";
        if(user.hasGender()){
            gender = user.getGender();
        }

        // Only the exact lowercase "female" counts; a missing gender becomes "" and gives false.
        isGirl = gender.equals("female");

        userRankingPoints = user.getRankingPoints();

        initView();
        initTopBar();
        initListView();

        calculateStats();
        setupStatsDatas();
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a zero-height strip in the main dark colour above the top bar and registers it with
     * HWMWindowInsetsManager. Nothing in this class gives it a height.
     */
    private void addTopBarCutout(){
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        addView(layout , new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        HWMWindowInsetsManager.getInstance().registerTopView(layout);
    }

    private void initTopBar(){
        addTopBarCutout();

        Boolean isFromOther = isStatsFromOtherUser();

        String title = getContext().getString(R.string.kStatsTitle);
        // A non-empty first name replaces the generic stats title; null or "" keeps kStatsTitle.
        if (userFirstName != null && !userFirstName.isEmpty()) title = userFirstName;

        HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), parentActivity, title, isFromOther);
        addView(topBar);
    }

    private void initListView(){

        if(iHome != null){
            // The adapter's flag is null when isGirl is null, true only for another player's view
            // with isGirl true, and false otherwise. For example, the own-profile view gives false
            // even if isGirl were true.
            statsAdapter = new HWMStatsAdapter(getContext(), iHome,(isGirl == null) ? null : (isStatsFromOtherUser() && isGirl) ? true : false);
        }else if(iStats != null){
            statsAdapter = new HWMStatsAdapter(getContext(), iStats, (isGirl == null) ? null : (isStatsFromOtherUser() && isGirl) ? true : false);
        }else{
            // Leaves both listView and statsAdapter null, and no list is added.
            return;
        }

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);

        // A height of 0 with weight 1 makes the list fill all the vertical space left under the
        // top bar.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        listView.setLayoutParams(lp);
        listView.setAdapter(statsAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        addView(listView);
    }

    /**
     * Must run after calculateStats, since it only reads the fields that method derived. It
     * produces nine rows in a fixed order: the profile row, then a header row followed by a
     * content row for performance, answers, ranking and opponents. Within each map, keys "stat1",
     * "stat2" and so on carry the values for that row.
     */
    private void setupStatsDatas(){

        List<JSONObject> jsonObjectList = new ArrayList<>();
        HashMap<String, Object> hashMapDatas;

        // profile view
        hashMapDatas = new HashMap<>();
        if(userId != null){
            hashMapDatas.put("stat1", userId);
        }

        JSONObject profileObject = createJsonObject(HWMStatsCellType.kTypeProfileHeader, -1, hashMapDatas);

        // performances view
        hashMapDatas = new HashMap<>();
        // Performance values go in as numbers: the won games as an int and the win ratio as a
        // Double between 0 and 1.
        hashMapDatas.put("stat1", performancesWonGames);
        hashMapDatas.put("stat2", performancesVictoriesPercentage);

        JSONObject performanceHeaderObject = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderPerformance, null);
        JSONObject performanceObject = createJsonObject(HWMStatsCellType.kTypePerformance, -1, hashMapDatas);

        // answers view
        hashMapDatas = new HashMap<>();
        hashMapDatas.put("stat1", answersCorrectPerRound);
        hashMapDatas.put("stat2", answersRarePerRound);
        hashMapDatas.put("stat2bis", answersExtraRarePerRound);

        JSONObject answersHeaderObject = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderAnswers, null);
        JSONObject answersObject = createJsonObject(HWMStatsCellType.kTypeAnswers, -1, hashMapDatas);

        // ranking view
        hashMapDatas = new HashMap<>();
        // The ranking values are stored as strings, unlike the performance and answer numbers; a
        // rankingPercentage of 0.5 becomes "0.5".
        hashMapDatas.put("stat1", String.valueOf(userRankingPoints));
        hashMapDatas.put("stat2", String.valueOf(rankingPercentage));

        if(rankingPositionText != null){
            hashMapDatas.put("stat3", rankingPositionText);
        }

        JSONObject rankingHeaderObject = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderRanking, null);
        JSONObject rankingObject = createJsonObject(HWMStatsCellType.kTypeRanking, -1, hashMapDatas);

        // opponents view
        hashMapDatas = new HashMap<>();
        // After calculateStats these ids are "" rather than null when no opponent qualified, so
        // the keys are still present.
        if(userYouBeatMostObjectId != null){
            hashMapDatas.put("stat1", userYouBeatMostObjectId);
        }

        if(userBeatsYouMostObjectId != null){
            hashMapDatas.put("stat2", userBeatsYouMostObjectId);
        }

        if(opponentsAdversary1FirstName != null){
            hashMapDatas.put("stat5", opponentsAdversary1FirstName);
        }

        if(opponentsAdversary2FirstName != null){
            hashMapDatas.put("stat6", opponentsAdversary2FirstName);
        }

        // The opponents content row is built before its header, but the list below puts the header
        // first.
        JSONObject opponentsObject = createJsonObject(HWMStatsCellType.kTypeOpponents, -1, hashMapDatas);
        JSONObject opponentsHeaderObject = createJsonObject(HWMStatsCellType.kTypeHeaderCell, R.string.kStatsHeaderOpponents, null);

        // fill list
        jsonObjectList.addAll(Arrays.asList(profileObject, performanceHeaderObject, performanceObject, answersHeaderObject, answersObject, rankingHeaderObject, rankingObject, opponentsHeaderObject, opponentsObject));

        // The adapter gets the complete list in one call and is then told to redraw.
        statsAdapter.populateList(jsonObjectList);
        statsAdapter.notifyDataSetChanged();
    }

    /**
     * Each row holds the cell type, a header string resource id (-1 for content rows) and the data
     * map (null for header rows). A failed put is printed, and the partly filled object is still
     * returned.
     */
    private JSONObject createJsonObject(HWMStatsCellType type, int headerTitleId, HashMap<String, Object> hashMapDatas){
        JSONObject object = new JSONObject();
        try {
            object.put("statsCellType", type);
            object.put("statsHeaderTitleId", headerTitleId);
            object.put("statsMap", hashMapDatas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void calculateStats(){
        // The counters are doubles because Gson's untyped maps return every JSON number as Double.
        double setsPlayed = 0, draws = 0, rightAnswers = 0, wrongAnswers = 0, rareAnswers = 0, extraRareAnswers = 0;
        double performancesVictories = 0, performancesDefeats = 0;
        LinkedHashMap<String,Number> victoriesAgainstOpponent = new LinkedHashMap<>();
        LinkedHashMap<String,Number> defeatsAgainstOpponent = new LinkedHashMap<>();
        LinkedHashMap<String, String> opponentsFirstNames = new LinkedHashMap<>();

        if(isStatsFromOtherUser()){ // display other user profile
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap<>();

            // Three parse attempts run in order: the unescaped string, the raw string, then the
            // escaped string. Only when all three throw is the failure recorded, and the map then
            // stays empty.
            try{
                if(userStatsString != null){
                    map = gson.fromJson(HWMUtility.unescape(userStatsString), HashMap.class);
                }
            }catch (JsonSyntaxException e){
                try{
                    if(userStatsString != null){
                        map = gson.fromJson(userStatsString, HashMap.class);
                    }
                }catch (JsonSyntaxException ex){
                    try{
                        if(userStatsString != null){
                            map = gson.fromJson(HWMUtility.escape(userStatsString), HashMap.class);
                        }
                    }catch (JsonSyntaxException exc){
                        handleFailedGetStatsJson(userId, exc);
                    }
                }
            }

            // Gson returns null for empty input such as "", so this keeps the lookups below
            // working.
            if(map == null){
                map = new HashMap<>();
            }

            // Each missing key counts as 0, and the Double casts rely on Gson having parsed the
            // numbers as Double.
            performancesVictories = (map.get("victories") != null) ? ((Double) map.get("victories")) : 0;
            performancesDefeats = (map.get("defeats") != null) ? ((Double) map.get("defeats")) : 0;
            draws = (map.get("draws") != null) ? ((Double) map.get("draws")) : 0;

            rightAnswers = (map.get("rightAnswers") != null) ? ((Double) map.get("rightAnswers")) : 0;
            wrongAnswers = (map.get("wrongAnswers") != null) ? ((Double) map.get("wrongAnswers")) : 0;
            rareAnswers = (map.get("rareAnswers") != null) ? ((Double) map.get("rareAnswers")) : 0;
            extraRareAnswers = (map.get("extraRareAnswers") != null) ? ((Double) map.get("extraRareAnswers")) : 0;

            // setsPlayed is later used as a divisor, so a missing value here is raised to 1 below.
            setsPlayed = (map.get("setsPlayed") != null) ? ((Double) map.get("setsPlayed")) : 0;

            //opponent
            victoriesAgainstOpponent  = (map.get("victoriesAgainstOpponent") != null) ? gson.fromJson(gson.toJson(map.get("victoriesAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String, Number>();
            // Like the victories map above, the nested opponent maps are serialised back to JSON
            // and reparsed as LinkedHashMap. Keys are opponent ids, and values come back as
            // Double.
            defeatsAgainstOpponent = (map.get("defeatsAgainstOpponent") != null) ? gson.fromJson(gson.toJson(map.get("defeatsAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String, Number>();
            opponentsFirstNames = (map.get("opponentsFirstNames") != null) ? gson.fromJson(gson.toJson(map.get("opponentsFirstNames")), LinkedHashMap.class) : new LinkedHashMap<String, String>();

        } else { // display myself profile
            // If the manager instance is null, all counters stay 0 and the opponent maps stay
            // empty.
            HWMUserStatsManager manager = HWMUserStatsManager.getInstance();
            if(manager != null) {
                performancesVictories = manager.victories;
                performancesDefeats = manager.defeats;
                draws = manager.draws;

                rightAnswers = manager.rightAnswers;
                rareAnswers = manager.rareAnswers;
                extraRareAnswers = manager.extraRareAnswers;

                wrongAnswers = manager.wrongAnswers;
                setsPlayed = manager.setsPlayed;

                victoriesAgainstOpponent = (LinkedHashMap) manager.victoriesAgainstOpponent;
                defeatsAgainstOpponent = (LinkedHashMap) manager.defeatsAgainstOpponent;
                opponentsFirstNames = manager.opponentsFirstNames;
            }

            HWMUser user = HWMUser.getParseCurrentUser();
            // The start value is used when there is no current Parse user.
            userRankingPoints = HWMConstants.RANKING_START_POINTS;

            if(user != null){
                userRankingPoints = user.getRankingPoints();
            }
        }

        // Draws count toward the total but not the wins. For example, 6 wins, 3 defeats and 1 draw
        // give 0.6, and zero games divide by 1 to give 0.
        double performancesTotalGame = performancesVictories + performancesDefeats + draws;
        double performancesVictoriesPercentage = performancesVictories /  ((performancesTotalGame != 0) ? performancesTotalGame : 1);

        // Raising zero sets to 1 keeps the averages finite.
        setsPlayed = (setsPlayed != 0) ?  setsPlayed : 1;

        // Rare and extra rare answers also count as correct. For example, 20 right, 4 rare and 1
        // extra rare over 5 sets give 5.0 correct, 0.8 rare and 0.2 extra rare per set.
        double answersAverageRightAnswerPerRound = ((rightAnswers + rareAnswers + extraRareAnswers)/ (float) setsPlayed);
        double answersAverageRareAnswerPerRound = (rareAnswers / (float) setsPlayed);
        double answersAverageExtraRareAnswerPerRound = (extraRareAnswers / (float) setsPlayed);

        double maxVictoriesAgainstOpponent = 0; String mostBeatenOpponentId = "";
        if(victoriesAgainstOpponent != null){
            for(Object opponentId : victoriesAgainstOpponent.keySet()){
                String opponentIdString = opponentId.toString();
                // The strict comparison keeps the first opponent in map order when counts tie. It
                // also means an opponent with 0 wins is never picked. With an empty map, mostBeatenOpponentId stays
                // "" and the name falls back to the unknown-first-name string.
                if(victoriesAgainstOpponent.get(opponentIdString).doubleValue() > maxVictoriesAgainstOpponent){
                    maxVictoriesAgainstOpponent = victoriesAgainstOpponent.get(opponentIdString).doubleValue();
                    mostBeatenOpponentId = opponentIdString;
                }
            }
        }

        // Same selection as for victories, here picking the opponent with the most wins against
        // this player; an empty map leaves the id as "".
        double maxDefeatsAgainstOpponent = 0.0; String mostBeatenByOpponentId = "";
        if(defeatsAgainstOpponent != null){
            for(Object opponentId : defeatsAgainstOpponent.keySet()){
                String opponentIdString = opponentId.toString();
                if(defeatsAgainstOpponent.get(opponentIdString).doubleValue() > maxDefeatsAgainstOpponent){
                    maxDefeatsAgainstOpponent = defeatsAgainstOpponent.get(opponentIdString).doubleValue();
                    mostBeatenByOpponentId = opponentIdString;
                }
            }
        }

        userYouBeatMostObjectId = mostBeatenOpponentId;
        userBeatsYouMostObjectId = mostBeatenByOpponentId;

        // Wins are truncated to an int for display, so 6.0 becomes 6.
        performancesWonGames = (int) performancesVictories;
        this.performancesVictoriesPercentage = performancesVictoriesPercentage;

        this.answersCorrectPerRound = answersAverageRightAnswerPerRound;
        this.answersRarePerRound = answersAverageRareAnswerPerRound;
        this.answersExtraRarePerRound = answersAverageExtraRareAnswerPerRound;

        // Names are looked up by opponent id. An id missing from the map, including "", gives
        // kUnknownFirstName.
        opponentsAdversary1FirstName = (opponentsFirstNames != null && opponentsFirstNames.containsKey(mostBeatenOpponentId)) ? String.valueOf(opponentsFirstNames.get(mostBeatenOpponentId)) : getContext().getString(R.string.kUnknownFirstName);
        opponentsAdversary2FirstName = (opponentsFirstNames != null && opponentsFirstNames.containsKey(mostBeatenByOpponentId)) ? String.valueOf(opponentsFirstNames.get(mostBeatenByOpponentId)) : getContext().getString(R.string.kUnknownFirstName);

        // The ranking points become a 0 to 1 position, which is then bucketed into a "top" or
        // "last" percentage text.
        double positionForLevel = getPositionForLevel(userRankingPoints);
        rankingPercentage = positionForLevel;
        rankingPositionText = getPositionTextForRankingPercentage(positionForLevel);
    }

    private Boolean isStatsFromOtherUser(){
        return (userStatsString != null);
    }

    /**
     * Refreshes the ranking range before asking for a rank. With a known rank, the position is 1
     * minus rank over all players: rank 25 of 100 gives 0.75. Without one (-1), points are divided
     * by the stored "rankingPointsFirstPlayer", or 60000 when absent: 15000 points give 0.25. The
     * result is clamped to 0 through 1.
     */
    private Double getPositionForLevel(int level){
        HWMRankingManager.getInstance().refreshRankingRangeIfNeeded();

        int userRanking = HWMRankingManager.getInstance().getUserRanking(level);
        double percentage;

        if(userRanking != -1){
            percentage = (double) 1.0f -  (double) userRanking/ (double) HWMRankingManager.getInstance().getNumberOfAllPlayers();
        }else{
            double tauxXP = 1.0 / (float) HWMUserPreferences.getInstance().getInt("rankingPointsFirstPlayer", 60000);
            percentage = level * tauxXP;
        }

        if(percentage >1)
            percentage=1;
        if(percentage <0 )
            percentage=0;

        return percentage;
    }

    /**
     * Positions fall into steps of 0.05 up to 0.95, then steps of 0.01 up to 0.99. Buckets under
     * 50 read as "last X%", and the rest as "top (100 - X)%". For example, 0.12 gives 15 and "last
     * 15%", 0.72 gives 75 and "top 25%", and 0.999 gives 99 and "top 1%".
     */
    private String getPositionTextForRankingPercentage(double percentage) {
        int positionPercentage = 10;

        if(percentage <= 0.10){
            positionPercentage = 10;
        }else if(percentage > 0.10 && percentage <= 0.15){
            positionPercentage = 15;
        }else if(percentage > 0.15 && percentage <= 0.20){
            positionPercentage = 20;
        }else if(percentage > 0.20 && percentage <= 0.25){
            positionPercentage = 25;
        }else if(percentage > 0.25 && percentage <= 0.30){
            positionPercentage = 30;
        }else if(percentage > 0.30 && percentage <= 0.35){
            positionPercentage = 35;
        }else if(percentage > 0.35 && percentage <= 0.40){
            positionPercentage = 40;
        }else if(percentage > 0.40 && percentage <= 0.45){
            positionPercentage = 45;
        }else if(percentage > 0.45 && percentage <= 0.50){
            positionPercentage= 50;
        }else if(percentage > 0.50 && percentage <= 0.55){
            positionPercentage= 55;
        }else if(percentage > 0.55 && percentage <=0.60){
            positionPercentage= 60;
        }else if(percentage > 0.60 && percentage <=0.65){
            positionPercentage= 65;
        }else if(percentage > 0.65 && percentage <=0.70){
            positionPercentage= 70;
        }else if(percentage > 0.70 && percentage <=0.75){
            positionPercentage= 75;
        }else if(percentage > 0.75 && percentage <=0.80){
            positionPercentage= 80;
        }else if(percentage > 0.80 && percentage <=0.85){
            positionPercentage= 85;
        }else if(percentage > 0.85 && percentage <=0.90){
            positionPercentage= 90;
        }else if(percentage > 0.90 && percentage <=0.95){
            positionPercentage= 95;
        }else if(percentage > 0.95 && percentage <=0.96){
            positionPercentage= 96;
        }else if(percentage > 0.96 && percentage <=0.97){
            positionPercentage= 97;
        }else if(percentage > 0.97 && percentage <=0.98){
            positionPercentage= 98;
        }else if(percentage > 0.98 && percentage <=1.00){
            positionPercentage= 99;
        }

        String text;
        if(positionPercentage < 50){
            text = getContext().getString(R.string.kStatsRankingLast) + " " + positionPercentage + "%";
        }else{
            text = getContext().getString(R.string.kStatsRankingTop) + " " + (100 - positionPercentage) + "%";
        }

        return text;
    }

    /**
     * Only redraws the existing rows; no stats are recalculated.
     */
    public void refreshProfileView(){
        if(statsAdapter != null)
            statsAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up an existing failure record for this user. If one is found, the first is updated. An
     * empty result, a null first entry or a query error creates a new record instead. Inside the
     * callback, e is the parse exception passed in, while e1 is the query error.
     */
    private void handleFailedGetStatsJson(String userId, final JsonSyntaxException e){
        // error stats
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FailedGetStatsJson");
        query.whereEqualTo("userId", userId);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e1) {
                if(e1 == null){
                    if(objects != null && !objects.isEmpty()){
                        ParseObject failedObject = objects.get(0);
                        if(failedObject != null){
                            updateFailedGetStatsJson(failedObject, e);
                        }else{
                            // userStatsString is read when the callback runs, not when the query
                            // was started.
                            createFailedGetStatsJson(userId, userStatsString, e);
                        }
                    }else{
                        createFailedGetStatsJson(userId, userStatsString, e);
                    }
                }else{
                    createFailedGetStatsJson(userId, userStatsString, e);
                }
            }
        });
    }

    /**
     * Stores the user id and raw stats only when non-null, then passes the new record to
     * updateFailedGetStatsJson for counting and saving.
     */
    private static void createFailedGetStatsJson(String userId, String stats, JsonSyntaxException e){
        ParseObject object = new ParseObject("FailedGetStatsJson");
        if(userId != null)
            object.put("userId", userId);
        if(stats != null)
            object.put("stats", stats);
        updateFailedGetStatsJson(object, e);
    }

    /**
     * Increments the error count, which starts from 0 on a new record, and copies the exception's
     * messages when present. The object is then saved in the background, and the save result is
     * not observed.
     */
    private static void updateFailedGetStatsJson(ParseObject object, JsonSyntaxException e){
        if(object != null){
            object.increment("numberOfErrors");
            String description = e.getMessage();
            if(description != null)
                object.put("description", description);
            String localized= e.getLocalizedMessage();
            if(localized != null)
                object.put("localizedDescription", localized);
            object.saveInBackground();
        }
    }
}
