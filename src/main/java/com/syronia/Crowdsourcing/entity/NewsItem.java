/*
 * One notice made of title, content, type and url strings.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：消息通知的实体类</p>
 */
public class NewsItem {
    public String title;
    public String content;
    public String type;
    public String url;
}
