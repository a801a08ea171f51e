/*
 * Base's error and message fields plus an UploadData payload.
 */
package com.syronia.Crowdsourcing.entity;

/**
 * <p>类描述：图片上传接口</p>
 */
public class UploadEntity extends Base {
    public UploadData data;
}
