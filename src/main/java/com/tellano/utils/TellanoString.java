package com.tellano.utils;

/**
 * The SDK's messages.
 */
public class TellanoString {
	public static final String password_confirm_incorrect = "两次输入的密码不一致";
	public static final String please_accept_agreement = "请先阅读并同意用户协议";
	public static final String network_loading_login = "正在登录...";
}
