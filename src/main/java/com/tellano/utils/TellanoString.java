/*
 * Holds the SDK's fixed Chinese messages as constants. They cover a password mismatch, an
 * agreement not yet accepted, a login in progress, and network problems: no network, timeout, busy
 * server, failed request and bad data.
 */
package com.tellano.utils;

/**
 * The SDK's messages.
 */
public class TellanoString {
	public static final String password_confirm_incorrect = "两次输入的密码不一致";
	public static final String please_accept_agreement = "请先阅读并同意用户协议";
	public static final String network_loading_login = "正在登录...";
	public static final String network_unavailable = "网络不可用，请检查网络设置";
	public static final String network_timeout = "网络请求超时，请稍后重试";
	public static final String network_server_error = "服务器繁忙，请稍后重试";
	public static final String network_failed = "网络请求失败，请稍后重试";
	public static final String network_data_error = "服务器数据异常";
}
