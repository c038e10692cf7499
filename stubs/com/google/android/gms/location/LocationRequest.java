// Stand-in for com.google.android.gms.location.LocationRequest (fused location of Google Play services):
// how often updates are wanted. The priority is not kept: updates always come from GPS.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private final long intervalMillis;

	private LocationRequest(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public static final class Builder {
		private final long intervalMillis;

		/**
		 * A negative interval is kept here, whereas the library's builder throws
		 * IllegalArgumentException.
		 */
		public Builder(int priority, long intervalMillis) {
			this.intervalMillis = intervalMillis;
		}

		public LocationRequest build() {
			return new LocationRequest(intervalMillis);
		}
	}
}
