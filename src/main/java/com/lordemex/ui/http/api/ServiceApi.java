package com.lordemex.ui.http.api;

/**
 * 微享增值服务
 */
public class ServiceApi extends BaseApi {
}
