package com.iflytek.domain.config;

/**
 * Values set by AppConfigInitializer and sent with every API request.
 */
public class ApiConfig {
	// ends with "/"; the endpoint name is appended
	public static String baseUrl;
	/**
	 * When null, BaseRequest.getHeaders omits the matching header instead of sending it empty.
	 */
	public static String appId;
	public static String version;
	public static String sessionId;
}
