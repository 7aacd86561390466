/*
 * Jackson-mapped device record holding an id, free-form string properties, a DeviceStatus, a user
 * id and a provider user id. Unknown JSON fields are ignored, and toString emits JSON via
 * JsonUtils.
 */
package com.obteria.keystoneapi.models;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {
	public String id;
	public Map<String, String> properties;
	public DeviceStatus status;
	public String userId;
	public String providerUserId;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
