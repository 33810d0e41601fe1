/*
 * Error code and message the token and profile replies inherit.
 */
package com.cyvonix.wechat.model;

import lombok.Data;

@Data
public class WechatResponse {
    private Integer errcode;
    private String errmsg;
}
