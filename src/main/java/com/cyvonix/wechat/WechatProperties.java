/*
 * Binds wechat.appid, wechat.secret and wechat.url from configuration; url defaults to WeChat's
 * public API host.
 */
package com.cyvonix.wechat;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "wechat")
public class WechatProperties {
    private String appid;
    private String secret;
    private String url = "https://api.weixin.qq.com";
}
