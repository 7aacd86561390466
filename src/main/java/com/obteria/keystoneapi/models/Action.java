/*
 * Jackson-mapped data holder for a named action with a raw byte parameter, a position and audit
 * fields. Unknown JSON properties are skipped on reading, and toString renders through
 * JsonUtils.toJsonOrNull.
 */
package com.obteria.keystoneapi.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Action {

	public Action() {
	}

	/**
	 * Leaves the created and modified audit fields null.
	 */
	public Action(String id, String name, byte[] parameter, int position) {
		this.id = id;
		this.name = name;
		this.position = position;
		this.parameter = parameter;
	}

	public String id;
	public String name;
	public int position;
	public byte[] parameter;
	public Date created;
	public String createdBy;
	public Date modified;
	public String modifiedBy;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
