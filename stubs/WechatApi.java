// A plain stand-in for WeChat's OAuth web API, on 127.0.0.1: java stubs/WechatApi.java PORT APPID SECRET
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

public class WechatApi {
    static String appid, secret;
    // token -> openid; openid -> nickname, the code that signed the user in
    static Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(), nicknames = new HashMap<>();

    public static void main(String[] args) throws Exception {
        appid = args[1];
        secret = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : Objects.toString(exchange.getRequestURI().getRawQuery(), "").split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", UTF_8));
            }
            String json = answer(exchange.getRequestURI().getPath(), query);
            byte[] body = json == null ? new byte[0] : json.getBytes(UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static String answer(String path, Map<String, String> query) {
        String code = query.getOrDefault("code", ""), openid = accessTokens.get(query.get("access_token"));
        switch (path) {
            case "/sns/oauth2/access_token":
                if (!appid.equals(query.get("appid")) || !secret.equals(query.get("secret"))) return error(40125, "invalid appsecret");
                if (code.isEmpty()) return error(41008, "missing code");
                // Any non-empty code is taken once; WeChat accepts only codes its sign-in page
                // issued, and they lapse after a few minutes.
                if (nicknames.containsValue(code)) return error(40163, "code been used");
                // Every code makes a new random openid, while WeChat gives one user the same
                // openid within an app.
                openid = UUID.randomUUID().toString();
                nicknames.put(openid, code);
                return token(openid);
            case "/sns/oauth2/refresh_token":
                if (!appid.equals(query.get("appid"))) return error(40013, "invalid appid");
                openid = refreshTokens.get(query.get("refresh_token"));
                return openid == null ? error(40030, "invalid refresh_token") : token(openid);
            case "/sns/auth", "/sns/userinfo":
                if (openid == null) return error(40001, "invalid credential");
                if (!openid.equals(query.get("openid"))) return error(40003, "invalid openid");
                if (path.equals("/sns/auth")) return error(0, "ok");
                String nickname = nicknames.get(openid).replace("\\", "\\\\").replace("\"", "\\\"");
                return "{\"openid\":\"" + openid + "\",\"nickname\":\"" + nickname + "\",\"sex\":0,\"province\":\"\","
                        + "\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\",\"privilege\":[]}";
            default:
                return null;
        }
    }

    static String token(String openid) {
        // These tokens never expire despite expires_in 7200, whereas WeChat's access token lapses
        // after that many seconds.
        String accessToken = UUID.randomUUID().toString(), refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, openid);
        refreshTokens.put(refreshToken, openid);
        return "{\"access_token\":\"" + accessToken + "\",\"expires_in\":7200,\"refresh_token\":\"" + refreshToken
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }
}
