/*
 * Jackson-mapped wrapper around a single Action. Unknown JSON properties are ignored, and toString
 * yields JSON from JsonUtils.
 */
package com.obteria.keystoneapi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Permission {

	public Permission() {
	}

	public Permission(Action action) {
		this.action = action;
	}

	public Action action;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
