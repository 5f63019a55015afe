/*
 * String constants for three status codes, to be compared with equals rather than ==.
 */
package com.evrinor.network.request;

public class ResponseCode
{
    public static final String SUCCESS = "1";//请求成功
    
    public static final String SUCCESS_BUT_NO_DATA = "0";//请求成功，但没数据返回
    
    public static final String PARAM_ERROR = "-1";//参数有误
}
