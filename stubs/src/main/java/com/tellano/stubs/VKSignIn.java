package com.tellano.stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for VK's sign-in and wall post (VK's Android SDK isn't served here); not the real one.
 * It can't reach VK: it signs the player of this machine in with a token it makes here, the same
 * one each time in this process, and keeps each wall post in memory, answering its id.
 */
public final class VKSignIn {
	private static final SecureRandom random = new SecureRandom();
	private static String token;
	private static final List<String> posts = new ArrayList<String>();

	private VKSignIn() {
	}

	/** Signs the player in: the player's access token. */
	public static synchronized String signIn() {
		if (token == null) {
			token = Long.toHexString(random.nextLong());
		}
		return token;
	}

	/** Posts the message to the token's wall: the post's id, or null for an empty token. */
	public static synchronized String wallPost(String accessToken, String message) {
		if (accessToken == null || accessToken.isEmpty()) {
			return null;
		}
		posts.add(message);
		return Integer.toHexString(accessToken.hashCode()) + "_" + posts.size();
	}

	/** The messages posted, oldest first. */
	public static synchronized List<String> posts() {
		return new ArrayList<String>(posts);
	}
}
