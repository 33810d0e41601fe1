/*
 * Binds WechatProperties, builds the WechatTemplate from them and registers a WechatUtils
 * instance. Registering that instance makes the container call its setTemplate and fill the static
 * field.
 */
package com.cyvonix.wechat;

import com.cyvonix.web.util.WechatUtils;

import javax.annotation.Resource;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WechatProperties.class)
public class WechatConfiguration {
    @Resource
    private WechatProperties wechatProperties;

    @Bean
    public WechatTemplate wechatTemplate() {
        // The template keeps this properties object and reads it on each call.
        return new WechatTemplate(wechatProperties);
    }

    // Anonymous subclass so the abstract utility is registered and gets its template injected
    @Bean
    public WechatUtils wechatUtils() {
        return new WechatUtils() {
        };
    }
}
