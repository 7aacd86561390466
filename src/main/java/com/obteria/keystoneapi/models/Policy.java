/*
 * Jackson-mapped named policy holding an array of Permission entries plus an id and audit fields.
 * Unknown JSON properties are ignored, and toString renders JSON through JsonUtils.
 */
package com.obteria.keystoneapi.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Policy {

	public Policy() {
	}

	/**
	 * Stores the given array itself, so later changes to that array show in the policy; id and
	 * audit fields stay null.
	 */
	public Policy(String name, Permission[] permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String id;
	public String name;
	public Permission[] permissions;
	public String createdBy;
	public Date modified;
	public String modifiedBy;
	public Date created = null;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
