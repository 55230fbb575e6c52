// Stand-in for the game's cloud code on its Parse server: the four functions the app calls, computed from the stand-in server's objects, and the word lists (questions.json) the server starts with.
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CloudCode {
    /** The app's HWMMatchState value for a player still playing a match. */
    private static final int MATCH_PLAYING = 1;
    private static final int QUESTIONS_PER_MATCH = 5;

    /**
     * The app's language codes whose questions the server holds: English ("en"), French ("fr"),
     * Spanish ("es", for both España entries), German ("de"), Italian ("it"), Serbian ("sr") and Norwegian ("no").
     */
    private static String questionLanguage(String appLanguage) {
        if (Arrays.asList("en", "us", "uk", "ca_en", "au", "nz", "sg").contains(appLanguage)) return "en";
        if (Arrays.asList("fr", "be", "ch", "ca_fr").contains(appLanguage)) return "fr";
        if (Arrays.asList("es", "es_es", "es_sa").contains(appLanguage)) return "es";
        if (Arrays.asList("de", "it", "sr", "no").contains(appLanguage)) return appLanguage;
        return null;
    }

    /** Each list becomes a Datas (name, answers JSON) and a Question, plus one more Question per Filter. */
    static void seed(ParseServer server) {
        try (InputStream in = CloudCode.class.getResourceAsStream("questions.json")) {
            JSONArray lists = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                String lang = list.getString("lang");
                boolean french = lang.equals("fr");
                Map<String, Object> datas = new HashMap<>();
                datas.put(french ? "name" : "name_" + lang, list.getString("name"));
                datas.put("json", list.getJSONArray("answers").toString());
                ParseServer.Pointer datasPointer = new ParseServer.Pointer("Datas", server.insert("Datas", datas));
                server.insert("Question", fields("lang", lang, "datas", datasPointer));
                JSONArray filters = list.optJSONArray("filters");
                for (int j = 0; filters != null && j < filters.length(); j++) {
                    JSONObject filter = filters.getJSONObject(j);
                    String filterId = server.insert("Filter", fields("key", filter.getString("key"), "value", filter.getString("value"),
                            "filterType", filter.getInt("filterType"), french ? "title" : "title_" + lang, filter.getString("title")));
                    server.insert("Question", fields("lang", lang, "datas", datasPointer, "filter", new ParseServer.Pointer("Filter", filterId)));
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("com/parse/questions.json could not be read", e);
        }
    }

    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return fields;
    }

    static Object run(ParseServer server, String function, Map<String, ?> params, ParseUser caller) throws ParseException {
        if (caller == null || caller.getObjectId() == null) throw new ParseException(209, "Invalid session token");
        switch (function) {
            case "getMatchsInProgress": return matchsInProgress(server, caller);
            case "getLocalizedDistinctQuestionsByLang": return distinctQuestions(server, params, caller);
            case "getLocalizedBestRandomMatchByLang": return bestRandomMatch(server, params, caller);
            case "findSpecificUsersV2": return findUsers(server, params, caller);
            default: throw new ParseException(141, "Invalid function: \"" + function + "\"");
        }
    }

    /** The server's date, then the caller's matches that the caller is still playing, latest first. */
    private static List<Object> matchsInProgress(ParseServer server, ParseUser caller) {
        ParseQuery<ParseObject> asUser1 = ParseQuery.getQuery("Match");
        asUser1.whereEqualTo("user1", caller);
        asUser1.whereEqualTo("user1State", MATCH_PLAYING);
        ParseQuery<ParseObject> asUser2 = ParseQuery.getQuery("Match");
        asUser2.whereEqualTo("user2", caller);
        asUser2.whereEqualTo("user2State", MATCH_PLAYING);
        ParseQuery<ParseObject> query = ParseQuery.or(Arrays.asList(asUser1, asUser2));
        query.orderByDescending("updatedAt");
        List<Object> result = new ArrayList<>();
        result.add(new Date());
        result.addAll(server.find(query));
        return result;
    }

    private static String appLanguage(Map<String, ?> params, ParseUser caller) {
        Object language = params.get("appLanguage");
        return (language instanceof String ? (String) language : caller.getString("appLanguage"));
    }

    /** Five random questions in the language, each on a different Datas, leaving out the Datas already played. */
    private static List<ParseObject> distinctQuestions(ParseServer server, Map<String, ?> params, ParseUser caller) throws ParseException {
        String language = questionLanguage(appLanguage(params, caller));
        if (language == null) throw new ParseException(141, "No questions in language " + appLanguage(params, caller));
        Object played = params.get("localDatasPlayedIds");
        Collection<?> datasPlayed = (played instanceof Collection ? (Collection<?>) played : Collections.emptyList());

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Question");
        query.whereEqualTo("lang", language);
        query.setLimit(1000);
        List<ParseObject> questions = server.find(query);
        Collections.shuffle(questions);
        List<ParseObject> chosen = new ArrayList<>();
        Set<String> datasChosen = new HashSet<>();
        for (ParseObject question : questions) {
            String datasId = question.getParseObject("datas").getObjectId();
            if (!datasPlayed.contains(datasId) && datasChosen.add(datasId)) chosen.add(question);
            if (chosen.size() == QUESTIONS_PER_MATCH) return chosen;
        }
        throw new ParseException(141, "Not enough questions left in language " + language);
    }

    /**
     * The oldest open match (no user2 yet, user1 still playing) of another player, not a current
     * opponent, in the same question language; matches whose first round user1 has played come
     * first. The caller becomes its user2 on the server.
     */
    private static ParseObject bestRandomMatch(ParseServer server, Map<String, ?> params, ParseUser caller) throws ParseException {
        String appLanguage = appLanguage(params, caller);
        Object opponents = params.get("currentOpponentUsers");
        Collection<?> currentOpponents = (opponents instanceof Collection ? (Collection<?>) opponents : Collections.emptyList());

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        query.whereEqualTo("user2", null);
        query.whereEqualTo("user1State", MATCH_PLAYING);
        query.orderByAscending("createdAt");
        query.setLimit(1000);
        List<ParseObject> matches = server.find(query);
        matches.sort(Comparator.comparing(match -> match.getInt("user2State") != MATCH_PLAYING));
        for (ParseObject match : matches) {
            ParseObject user1 = match.getParseObject("user1");
            String matchLanguage = match.getString("matchLanguage");
            boolean sameLanguage = (questionLanguage(appLanguage) != null
                    ? questionLanguage(appLanguage).equals(questionLanguage(matchLanguage))
                    : appLanguage != null && appLanguage.equals(matchLanguage));
            if (user1 == null || user1.getObjectId().equals(caller.getObjectId()) || currentOpponents.contains(user1.getObjectId()) || !sameLanguage) {
                continue;
            }
            Map<String, Object> record = server.records("Match").get(match.getObjectId());
            record.put("user2", new ParseServer.Pointer("_User", caller.getObjectId()));
            record.put("updatedAt", new Date());
            return server.load("Match", match.getObjectId(), new HashSet<>());
        }
        throw new ParseException(141, "No open match to join");
    }

    /**
     * The other players whose name (firstName, the name the app shows) contains the text, ignoring case,
     * or whose objectId (the Fight List ID the app hands out to share) is the text, case kept.
     */
    private static List<ParseObject> findUsers(ParseServer server, Map<String, ?> params, ParseUser caller) {
        String id = String.valueOf(params.get("searchText")).trim();
        String text = id.toLowerCase(Locale.ROOT);
        List<ParseObject> users = new ArrayList<>();
        if (text.isEmpty()) return users;
        Set<ParseObject> seen = new HashSet<>();
        for (Map<String, Object> record : server.records("_User").values()) {
            Object name = record.get("firstName");
            if (!caller.getObjectId().equals(record.get("objectId")) && (id.equals(record.get("objectId")) || name instanceof String && ((String) name).toLowerCase(Locale.ROOT).contains(text))) {
                users.add(server.load("_User", (String) record.get("objectId"), seen));
            }
        }
        return users;
    }
}
