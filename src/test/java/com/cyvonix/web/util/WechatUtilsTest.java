/*
 * Tests WechatUtils against a MockWebServer named as wechat.url: each test queues canned JSON,
 * calls one method, then checks the recorded request. Answers and requests both run first in,
 * first out on one static server shared by all tests, so each test must take every request it
 * caused.
 */
package com.cyvonix.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonix.wechat.WechatConfiguration;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(WechatConfiguration.class)
class WechatUtilsTest {
    /**
     * The server starts on a free port the first time getHostName or getPort is read.
     */
    static MockWebServer server = new MockWebServer();

    @DynamicPropertySource
    static void wechat(DynamicPropertyRegistry registry) {
        registry.add("wechat.appid", () -> "app");
        registry.add("wechat.secret", () -> "secret");
        registry.add("wechat.url", () -> "http://" + server.getHostName() + ":" + server.getPort());
    }

    static void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    // Checks the next request's path and query, given as name, value pairs
    static void assertRequest(String path, String... query) throws InterruptedException {
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals(path, url.encodedPath());
        for (int i = 0; i < query.length; i += 2) {
            // queryParameter gives the decoded value, or null for an absent name, so expected
            // values are unencoded and null expects no such parameter.
            assertEquals(query[i + 1], url.queryParameter(query[i]));
        }
    }

    @Test
    void accessTokenSendsCodeAndMapsToken() throws Exception {
        // The extra unknown key shows unlisted JSON properties are ignored rather than failing the
        // parse.
        answer("{\"access_token\":\"AT\",\"refresh_token\":\"RT\",\"openid\":\"OID\",\"unknown\":1}");
        var token = WechatUtils.accessToken("CODE");
        assertRequest("/sns/oauth2/access_token", "appid", "app", "secret", "secret", "code", "CODE",
                "grant_type", "authorization_code");
        assertEquals(List.of("AT", "RT", "OID"),
                List.of(token.getAccess_token(), token.getRefresh_token(), token.getOpenid()));
    }

    @Test
    void refreshTokenSendsNoSecretAndReturnsApiError() throws Exception {
        answer("{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
        var token = WechatUtils.refreshToken("RT");
        assertRequest("/sns/oauth2/refresh_token", "appid", "app", "grant_type", "refresh_token",
                "refresh_token", "RT", "secret", null);
        // The API error comes back inside the token, not as an exception, because the mock answers
        // with HTTP 200.
        assertEquals(40030, token.getErrcode());
    }

    @Test
    void validateReturnsOkAndErrorAnswers() throws Exception {
        answer("{\"errcode\":0,\"errmsg\":\"ok\"}");
        // Both answers are queued first, so the first validate gets errcode 0, the second 40003,
        // and requests are taken in that order.
        answer("{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
        assertEquals("ok", WechatUtils.validate("AT", "OID").getErrmsg());
        assertEquals(40003, WechatUtils.validate("AT", "other").getErrcode());
        assertRequest("/sns/auth", "access_token", "AT", "openid", "OID");
        assertRequest("/sns/auth");
    }

    @Test
    void userinfoEncodesQueryAndMapsProfile() throws Exception {
        answer("{\"nickname\":\"微信用户\",\"privilege\":[\"P1\",\"P2\"]}");
        // The openid holds a plus, a space and an ampersand; getting it back whole from the
        // decoded query shows each was percent-encoded.
        var user = WechatUtils.userinfo("AT", "a+b &c");
        assertRequest("/sns/userinfo", "access_token", "AT", "openid", "a+b &c");
        assertEquals("微信用户", user.getNickname());
        assertEquals(List.of("P1", "P2"), user.getPrivilege());
    }

    @Test
    void non2xxAnswerThrowsWithReason() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        var ex = assertThrows(RuntimeException.class, () -> WechatUtils.userinfo("AT", "OID"));
        // Status 500 gets MockWebServer's reason phrase, which becomes the exception message; the
        // failed call's request is still taken so a later test does not read it.
        assertEquals("Server Error", ex.getMessage());
        assertRequest("/sns/userinfo");
    }
}
