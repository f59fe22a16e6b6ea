/*
 * Stand-in for the game's server, which this project can't have: a small HTTP server on this
 * machine's loopback that keeps users and games in memory and answers util.CombatResultService from
 * what it was sent. A user's score is the sum of the pieces of their saved games; the rank list is
 * best score first; the challenge text of a game tells how many saved games of its level it beats.
 * start() also points CombatResultService's setting at it.
 */
package gameserver;

import com.rentatra.chinesechecker.util.CombatResultService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private final HttpServer mServer;
    /** users by id: user_id, username, photo_url, level */
    private final Map<String, JSONObject> mUsers = new LinkedHashMap<String, JSONObject>();
    /** the saved games, each as the query it was sent with */
    private final List<Map<String, String>> mGames = new ArrayList<Map<String, String>>();

    private GameServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
                } catch (JSONException e) {
                    answer = null;
                }
                byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    /**
     * Starts a server on the given port of the loopback (0: any free one) and points
     * CombatResultService at it.
     */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.mServer.start();
        System.setProperty(CombatResultService.SERVER_PROPERTY, server.getAddress());
        return server;
    }

    public String getAddress() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String answer(String path, Map<String, String> query) throws JSONException {
        String userId = query.get("userId");
        if (path.equals("/combat/save")) {
            mGames.add(query);
            if (!mUsers.containsKey(userId)) {
                mUsers.put(userId, new JSONObject().put("user_id", userId).put("username", query.get("userName"))
                        .put("level", 0));
            }
            return new JSONObject().put("result", true).toString();
        } else if (path.equals("/user/add") || path.equals("/user/update")) {
            boolean known = mUsers.containsKey(userId);
            if (known != path.equals("/user/update")) {
                return new JSONObject().put("result", false).toString();
            }
            mUsers.put(userId, new JSONObject().put("user_id", userId).put("username", query.get("username"))
                    .put("photo_url", query.get("photoUrl")).put("level", number(query.get("level"))));
            return new JSONObject().put("result", true).toString();
        } else if (path.equals("/user/get")) {
            return mUsers.containsKey(userId) ? withScore(mUsers.get(userId)).toString() : null;
        } else if (path.equals("/rank")) {
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (JSONObject user : mUsers.values()) {
                users.add(withScore(user));
            }
            Collections.sort(users, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("score") - a.optInt("score");
                }
            });
            return new JSONArray(users).toString();
        } else if (path.equals("/game/result")) {
            int score = number(query.get("score"));
            int played = 0, beaten = 0;
            for (Map<String, String> game : mGames) {
                if (game.get("gameLevel").equals(query.get("level"))) {
                    played++;
                    beaten += number(game.get("remainingChess")) < score ? 1 : 0;
                }
            }
            return new JSONObject().put("challenge",
                    "这一局赢下" + score + "子，胜过本难度" + played + "局中的" + beaten + "局").toString();
        }
        return null;
    }

    private JSONObject withScore(JSONObject user) throws JSONException {
        int score = 0;
        for (Map<String, String> game : mGames) {
            if (game.get("userId").equals(user.getString("user_id"))) {
                score += number(game.get("remainingChess"));
            }
        }
        return new JSONObject(user.toString()).put("score", score);
    }
}
