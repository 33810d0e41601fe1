/*
 * Wraps four WeChat OAuth endpoints. Each method appends a fixed path to the configured base URL,
 * adds query parameters, runs the request through OkHttpUtils and deserializes the body text with
 * JacksonUtils into a model type. A non-2xx status closes the response and throws a
 * RuntimeException carrying the status message. An IOException while reading the body is rethrown
 * wrapped in a RuntimeException.
 */
package com.cyvonix.wechat;

import com.cyvonix.okhttp.model.OkHttpMessage;
import com.cyvonix.web.util.JacksonUtils;
import com.cyvonix.web.util.OkHttpUtils;
import com.cyvonix.wechat.model.WechatAccessToken;
import com.cyvonix.wechat.model.WechatResponse;
import com.cyvonix.wechat.model.WechatUserInfo;

import java.io.IOException;

import okhttp3.Response;

public class WechatTemplate {
    /**
     * Paths start with a slash and are joined to the base URL by plain concatenation, so a base
     * ending in '/' would yield "//sns/...".
     */
    private static final String access_token = "/sns/oauth2/access_token";
    private static final String refresh_token = "/sns/oauth2/refresh_token";
    private static final String auth = "/sns/auth";
    private static final String userinfo = "/sns/userinfo";

    private WechatProperties wechatProperties;

    public WechatTemplate(WechatProperties wechatProperties) {
        this.wechatProperties = wechatProperties;
    }

    /**
     * Exchanges an authorization code for a token by sending appid, secret, the code and
     * grant_type authorization_code.
     */
    public WechatAccessToken accessToken(String code) {
        OkHttpMessage message = new OkHttpMessage();
        message.setUrl(wechatProperties.getUrl() + access_token);
        message.addQuery("appid", wechatProperties.getAppid());
        message.addQuery("secret", wechatProperties.getSecret());
        message.addQuery("code", code);
        message.addQuery("grant_type", "authorization_code");

        Response response = OkHttpUtils.execute(message);
        // isSuccessful is true only for status codes 200 to 299; a 400 or 500, for example, takes
        // the else branch.
        if (response.isSuccessful()) {
            try {
                // string() reads the whole body into memory and closes it, which releases the
                // connection.
                String bodyString = response.body().string();
                return JacksonUtils.deserialize(bodyString, WechatAccessToken.class);
            } catch (IOException ex) {
                // Wrapping keeps the method free of a throws clause, so callers see only unchecked
                // exceptions.
                throw new RuntimeException(ex);
            }
        } else {
            // The body is unread on this path, so closing it first frees the connection. message()
            // comes from the status line and is still readable after close.
            response.close();
            throw new RuntimeException(response.message());
        }
    }


    /**
     * Sends appid, grant_type refresh_token and the refresh token, but no secret, and returns the
     * same WechatAccessToken type as accessToken.
     */
    public WechatAccessToken refreshToken(String refreshToken) {
        OkHttpMessage message = new OkHttpMessage();
        message.setUrl(wechatProperties.getUrl() + refresh_token);
        message.addQuery("appid", wechatProperties.getAppid());
        message.addQuery("grant_type", "refresh_token");
        message.addQuery("refresh_token", refreshToken);

        Response response = OkHttpUtils.execute(message);
        if (response.isSuccessful()) {
            try {
                String bodyString = response.body().string();
                return JacksonUtils.deserialize(bodyString, WechatAccessToken.class);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            response.close();
            throw new RuntimeException(response.message());
        }
    }

    /**
     * Checks an access token against an openid at the auth path and returns the raw
     * WechatResponse.
     */
    public WechatResponse validate(String accessToken, String openid) {
        OkHttpMessage message = new OkHttpMessage();
        message.setUrl(wechatProperties.getUrl() + auth);
        message.addQuery("access_token", accessToken);
        message.addQuery("openid", openid);

        Response response = OkHttpUtils.execute(message);
        if (response.isSuccessful()) {
            try {
                String bodyString = response.body().string();
                return JacksonUtils.deserialize(bodyString, WechatResponse.class);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            response.close();
            throw new RuntimeException(response.message());
        }
    }


    /**
     * Uses the same two query parameters as validate; only the path and the target type differ.
     */
    public WechatUserInfo userinfo(String accessToken, String openid) {
        OkHttpMessage message = new OkHttpMessage();
        message.setUrl(wechatProperties.getUrl() + userinfo);
        message.addQuery("access_token", accessToken);
        message.addQuery("openid", openid);

        Response response = OkHttpUtils.execute(message);
        if (response.isSuccessful()) {
            try {
                String bodyString = response.body().string();
                return JacksonUtils.deserialize(bodyString, WechatUserInfo.class);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            response.close();
            throw new RuntimeException(response.message());
        }
    }

}
