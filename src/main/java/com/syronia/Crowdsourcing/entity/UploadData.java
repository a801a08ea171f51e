/*
 * Holds one url string, the only field this payload has.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：图片上传接口返回数据</p>
 */
public class UploadData {
    public String url;
}
