/*
 * Response whose nested Data carries a single access_token string.
 */
package com.evrinor.network.bean;

public class Auth {
  public String result_code;
  public String result_message;
  public Data result_data;
  public class Data {
      public String access_token;
  }
}
