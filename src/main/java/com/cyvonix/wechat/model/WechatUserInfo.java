/*
 * User profile reply, fields named as its JSON keys; sex is an integer code and privilege a list
 * of strings.
 */
package com.cyvonix.wechat.model;

import java.util.List;

import lombok.Data;

@Data
public class WechatUserInfo extends WechatResponse {
    private String openid;
    private String nickname;
    private Integer sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;
}
