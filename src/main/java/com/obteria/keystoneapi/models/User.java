/*
 * Jackson-mapped user record with an id, first and last name, email and provider user id. Unknown
 * JSON properties are ignored, and toString renders JSON via JsonUtils.toJsonOrNull.
 */
package com.obteria.keystoneapi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	public User() {
	}

	/**
	 * Fills all five fields of the class.
	 */
	public User(String id, String firstName, String lastName, String email, String providerUserId) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.providerUserId = providerUserId;
	}

	public String id;
	public String firstName;
	public String lastName;
	public String providerUserId;
	public String email;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
