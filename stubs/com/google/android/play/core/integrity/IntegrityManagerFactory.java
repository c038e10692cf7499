// Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory (device check service
// of Google Play): its manager refuses every request.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class IntegrityManagerFactory {
	private IntegrityManagerFactory() {
	}

	public static IntegrityManager create(Context context) {
		return request -> Tasks.forException(new IllegalStateException(
				"The device check service is not available here; the device cannot be checked."));
	}
}
