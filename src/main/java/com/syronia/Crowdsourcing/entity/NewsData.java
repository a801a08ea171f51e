/*
 * A count string alongside a list of NewsItem rows.
 */
package com.syronia.Crowdsourcing.entity;

import java.util.List;

/**
 * <p>类描述：消息通知的实体类</p>
 */
public class NewsData {
    public String count;
    public List<NewsItem> list;
}
