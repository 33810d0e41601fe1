package com.cyvonix.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonix.wechat.WechatConfiguration;
import com.cyvonix.wechat.model.WechatAccessToken;
import com.cyvonix.wechat.model.WechatUserInfo;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

// WechatUtils as an application wires it: WechatConfiguration with wechat.url at a MockWebServer
@SpringJUnitConfig(WechatConfiguration.class)
@TestPropertySource(properties = {"wechat.appid=app", "wechat.secret=secret"})
class WechatUtilsTest {
    static MockWebServer server = new MockWebServer();

    @DynamicPropertySource
    static void wechatUrl(DynamicPropertyRegistry registry) {
        registry.add("wechat.url", () -> "http://" + server.getHostName() + ":" + server.getPort());
    }

    static void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    HttpUrl request() throws InterruptedException {
        return server.takeRequest().getRequestUrl();
    }

    @Test
    void accessTokenSendsCodeAndMapsToken() throws Exception {
        answer("{\"access_token\":\"AT\",\"expires_in\":7200,"
                + "\"refresh_token\":\"RT\",\"openid\":\"OID\",\"scope\":\"snsapi_userinfo\",\"unknown\":1}");
        WechatAccessToken token = WechatUtils.accessToken("CODE");
        HttpUrl url = request();
        assertEquals("/sns/oauth2/access_token", url.encodedPath());
        assertEquals("app", url.queryParameter("appid"));
        assertEquals("secret", url.queryParameter("secret"));
        assertEquals("CODE", url.queryParameter("code"));
        assertEquals("authorization_code", url.queryParameter("grant_type"));
        assertEquals("AT", token.getAccess_token());
        assertEquals(7200, token.getExpires_in());
        assertEquals("RT", token.getRefresh_token());
        assertEquals("OID", token.getOpenid());
        assertNull(token.getErrcode());
    }

    @Test
    void refreshTokenSendsNoSecretAndReturnsApiError() throws Exception {
        answer("{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
        WechatAccessToken token = WechatUtils.refreshToken("RT");
        HttpUrl url = request();
        assertEquals("/sns/oauth2/refresh_token", url.encodedPath());
        assertEquals("app", url.queryParameter("appid"));
        assertEquals("refresh_token", url.queryParameter("grant_type"));
        assertEquals("RT", url.queryParameter("refresh_token"));
        assertNull(url.queryParameter("secret"));
        assertEquals(40030, token.getErrcode());
        assertEquals("invalid refresh_token", token.getErrmsg());
    }

    @Test
    void validateReturnsOkAndErrorAnswers() throws Exception {
        answer("{\"errcode\":0,\"errmsg\":\"ok\"}");
        answer("{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
        assertEquals("ok", WechatUtils.validate("AT", "OID").getErrmsg());
        assertEquals(40003, WechatUtils.validate("AT", "other").getErrcode());
        HttpUrl url = request();
        assertEquals("/sns/auth", url.encodedPath());
        assertEquals("AT", url.queryParameter("access_token"));
        assertEquals("OID", url.queryParameter("openid"));
        request();
    }

    @Test
    void userinfoEncodesQueryAndMapsProfile() throws Exception {
        answer("{\"openid\":\"a+b &c\",\"nickname\":\"微信用户\","
                + "\"sex\":1,\"privilege\":[\"P1\",\"P2\"]}");
        WechatUserInfo user = WechatUtils.userinfo("AT", "a+b &c");
        HttpUrl url = request();
        assertEquals("/sns/userinfo", url.encodedPath());
        assertEquals("a+b &c", url.queryParameter("openid"));
        assertEquals("微信用户", user.getNickname());
        assertEquals(List.of("P1", "P2"), user.getPrivilege());
    }

    @Test
    void non2xxAnswerThrowsWithReason() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        RuntimeException ex = assertThrows(RuntimeException.class, () -> WechatUtils.userinfo("AT", "OID"));
        assertEquals("Server Error", ex.getMessage());
        request();
    }
}
