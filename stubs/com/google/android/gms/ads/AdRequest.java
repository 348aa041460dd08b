/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services, which no
 * registry serves; an ad service): the targeting a request carries.
 */
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private final Date birthday;
	private final int gender;

	AdRequest(Builder builder) {
		this.birthday = builder.birthday;
		this.gender = builder.gender;
	}

	public static final class Builder {

		private Date birthday;
		private int gender;

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
