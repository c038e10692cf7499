// Stand-in for com.google.android.gms.location.LocationRequest (fused location of Google Play services).
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private final int priority;
	private final long intervalMillis;

	private LocationRequest(int priority, long intervalMillis) {
		this.priority = priority;
		this.intervalMillis = intervalMillis;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public static final class Builder {
		private final int priority;
		private final long intervalMillis;

		public Builder(int priority, long intervalMillis) {
			this.priority = priority;
			this.intervalMillis = intervalMillis;
		}

		public LocationRequest build() {
			return new LocationRequest(priority, intervalMillis);
		}
	}
}
