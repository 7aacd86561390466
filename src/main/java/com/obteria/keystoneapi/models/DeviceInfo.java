/*
 * Same shape as Device but without the two user ids. It is read leniently by Jackson and printed
 * as JSON through JsonUtils.
 */
package com.obteria.keystoneapi.models;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo {
	public String id;
	public Map<String, String> properties;
	public DeviceStatus status;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
