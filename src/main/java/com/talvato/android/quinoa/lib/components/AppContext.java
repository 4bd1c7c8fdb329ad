/*
 * Holds the identifiers stamped on recorded events. An instance is built once through Builder and
 * does not change afterwards. The five Builder constructor arguments are required. Third-party
 * user, ad info, correlation ids and visit id are optional and keep their defaults when not set.
 * Only the correlation ids and the visit id have getters here.
 */
package com.talvato.android.quinoa.lib.components;

/**
 * The context stamped on every recorded event: config, app, user and the visit it belongs to.
 */
public class AppContext {
	private final int configId;
	private final String appId;
	private final String appVersion;
	private final String appUserId;
	private final ParentEventType parentEventType;
	private final String thirdPartyUserId;
	private final String adUserId;
	private final boolean limitAdTracking;
	private final String correlationId;
	private final String parentCorrelationId;
	/**
	 * -1 unless setVisitId was called on the builder.
	 */
	private final long visitId;

	private AppContext(Builder builder) {
		configId = builder.configId;
		appId = builder.appId;
		appVersion = builder.appVersion;
		appUserId = builder.appUserId;
		parentEventType = builder.parentEventType;
		thirdPartyUserId = builder.thirdPartyUserId;
		adUserId = builder.adUserId;
		limitAdTracking = builder.limitAdTracking;
		correlationId = builder.correlationId;
		parentCorrelationId = builder.parentCorrelationId;
		visitId = builder.visitId;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public String getParentCorrelationId() {
		return parentCorrelationId;
	}

	public long getVisitId() {
		return visitId;
	}

	/**
	 * Setters return the builder so calls chain, as in new Builder(1, app, version, user,
	 * VISIT).setVisitId(42).build(). build copies the current fields, so setter calls made
	 * afterwards do not change an AppContext already built.
	 */
	public static class Builder {
		private final int configId;
		private final String appId;
		private final String appVersion;
		private final String appUserId;
		private final ParentEventType parentEventType;
		private String thirdPartyUserId;
		private String adUserId;
		private boolean limitAdTracking;
		private String correlationId;
		private String parentCorrelationId;
		private long visitId = -1L;

		public Builder(int configId, String appId, String appVersion, String appUserId, ParentEventType parentEventType) {
			this.configId = configId;
			this.appId = appId;
			this.appVersion = appVersion;
			this.appUserId = appUserId;
			this.parentEventType = parentEventType;
		}

		public Builder setThirdPartyUserId(String thirdPartyUserId) {
			this.thirdPartyUserId = thirdPartyUserId;
			return this;
		}

		/**
		 * The ad id and the limit flag are set together, so one is never updated without the
		 * other.
		 */
		public Builder setAdInfo(String adUserId, boolean limitAdTracking) {
			this.adUserId = adUserId;
			this.limitAdTracking = limitAdTracking;
			return this;
		}

		public Builder setCorrelationId(String correlationId) {
			this.correlationId = correlationId;
			return this;
		}

		public Builder setParentCorrelationId(String parentCorrelationId) {
			this.parentCorrelationId = parentCorrelationId;
			return this;
		}

		public Builder setVisitId(long visitId) {
			this.visitId = visitId;
			return this;
		}

		public AppContext build() {
			return new AppContext(this);
		}
	}
}
