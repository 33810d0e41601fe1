/*
 * Runs the sign-in flow end to end in a Spring context importing WechatConfiguration: the last
 * argument is traded as a code for a token, which is validated, used for the profile, refreshed
 * and validated again, each reply printed.
 */
package com.cyvonix.example;

import com.cyvonix.web.util.WechatUtils;
import com.cyvonix.wechat.WechatConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.context.annotation.Import;

@Import(WechatConfiguration.class)
public class WechatExample {
    public static void main(String[] args) {
        try (var context = SpringApplication.run(WechatExample.class, args)) {
            // With no arguments, args[args.length - 1] throws before any call is made.
            var token = WechatUtils.accessToken(args[args.length - 1]);
            System.out.println(token);
            System.out.println(WechatUtils.validate(token.getAccess_token(), token.getOpenid()));
            System.out.println(WechatUtils.userinfo(token.getAccess_token(), token.getOpenid()));
            token = WechatUtils.refreshToken(token.getRefresh_token());
            System.out.println(token);
            System.out.println(WechatUtils.validate(token.getAccess_token(), token.getOpenid()));
        }
    }
}
