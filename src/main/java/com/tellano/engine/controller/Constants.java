/*
 * Holds the payment page's base domain as a single shared constant.
 */
package com.tellano.engine.controller;

public class Constants {
	/**
	 * The payment page's domain: https://pay. (or https://test. when debugging) goes in front.
	 */
	public static final String HOST_ADDRESS = "tellano.com";
}
