/*
 * Lets a player sign in to VK and post a shared message to their wall, filling the
 * TokenThirdPlatform hooks for the platform's name, its authorization and its posting.
 */
package com.tellano.engine.thirdplatform;

import com.tellano.manager.ShareManager;
import com.tellano.stubs.VKSignIn;

/**
 * VK through its sign-in (the stand-in VKSignIn); share posts to the player's wall.
 */
public class VKPlatform extends TokenThirdPlatform {
	public static final String NAME = "VK";

	@Override
	protected String getName() {
		return NAME;
	}

	@Override
	protected void authorize(AuthorizeCallback callback) {
		// The token goes into the inherited accessToken field before the callback hears it, all on
		// the calling thread.
		accessToken = VKSignIn.signIn();
		callback.onAuthorized(accessToken);
	}

	@Override
	protected void post(ShareManager.ShareRequest request, String token) {
		shared(VKSignIn.wallPost(token, request.getMessage()));
	}
}
