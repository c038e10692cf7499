// Stand-in for com.google.android.play.core.integrity.IntegrityTokenResponse (device check service of
// Google Play). The stand-in service never answers with one.
package com.google.android.play.core.integrity;

public abstract class IntegrityTokenResponse {
	public abstract String token();
}
