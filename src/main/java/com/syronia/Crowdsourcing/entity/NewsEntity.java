/*
 * Base's error and message fields plus a NewsData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：消息通知的实体类</p>
 */
public class NewsEntity extends Base{
    public NewsData data;
}
