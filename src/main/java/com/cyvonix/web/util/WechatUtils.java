/*
 * Exposes the WeChat OAuth calls as static methods that delegate to one WechatTemplate held in a
 * static field. The field is filled only when the container injects a template into an instance
 * through setTemplate, so static calls made before then hit a null template.
 */
package com.cyvonix.web.util;

import com.cyvonix.wechat.WechatTemplate;
import com.cyvonix.wechat.model.WechatAccessToken;
import com.cyvonix.wechat.model.WechatResponse;
import com.cyvonix.wechat.model.WechatUserInfo;

import javax.annotation.Resource;

public abstract class WechatUtils {
    private static WechatTemplate template;

    // Injected on the bean instance, stored statically for the static helpers
    @Resource
    public void setTemplate(WechatTemplate wechatTemplate) {
        // Every instance shares this field, so the last injected template is the one all static
        // calls use.
        template = wechatTemplate;
    }

    public static WechatAccessToken accessToken(String code) {
        return template.accessToken(code);
    }

    public static WechatAccessToken refreshToken(String refreshToken) {
        return template.refreshToken(refreshToken);
    }

    public static WechatResponse validate(String accessToken, String openid) {
        return template.validate(accessToken, openid);
    }

    public static WechatUserInfo userinfo(String accessToken, String openid) {
        return template.userinfo(accessToken, openid);
    }
}
