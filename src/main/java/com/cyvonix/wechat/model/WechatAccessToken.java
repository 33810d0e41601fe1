/*
 * Token reply with fields named exactly as its JSON keys, plus inherited errcode and errmsg.
 */
package com.cyvonix.wechat.model;

import lombok.Data;

@Data
public class WechatAccessToken extends WechatResponse {
    private String access_token;
    private Integer expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
}
