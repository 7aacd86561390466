/*
 * Jackson-mapped data holder for an asset, with an id, name, owner id, BLE service id, provider
 * asset id and audit fields. Unknown JSON properties are ignored on reading, and toString goes
 * through JsonUtils.toJsonOrNull.
 */
package com.obteria.keystoneapi.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset {

	/**
	 * The no-argument constructor lets Jackson create an instance before it fills the public
	 * fields.
	 */
	public Asset() {
	}

	/**
	 * The created and modified audit fields stay null.
	 */
	public Asset(String id, String name, String ownerId, String bleServiceId, String providerAssetId) {
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
		this.bleServiceId = bleServiceId;
		this.providerAssetId = providerAssetId;
	}

	public String id;
	public String name;
	public String ownerId;
	public String bleServiceId;
	public String providerAssetId;
	public Date created;
	public String createdBy;
	public Date modified;
	public String modifiedBy;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
