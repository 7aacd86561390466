/*
 * Jackson-mapped virtual key that ties a User, an Asset and a DeviceInfo to a policy id and a
 * ValidationPeriod, along with a status, two string payloads and audit fields. VirtualKeyStatus
 * converts between its constants and integer codes: fromInteger reads a code, and getValue, marked
 * @JsonValue, supplies the code written when a key is serialized.
 */
package com.obteria.keystoneapi.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonValue;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualKey {

	public VirtualKey() {
	}

	/**
	 * Payload and audit fields stay null after construction.
	 */
	public VirtualKey(String id, User user, Asset asset, DeviceInfo device, String policyId,
			ValidationPeriod validationPeriod, int usageCount, VirtualKeyStatus status) {
		this.id = id;
		this.user = user;
		this.asset = asset;
		this.device = device;
		this.policyId = policyId;
		this.validationPeriod = validationPeriod;
		this.status = status;
	}

	public static enum VirtualKeyStatus {
		/**
		 * The codes follow declaration order, so each constant's code equals its ordinal;
		 * fromInteger must list any constant added here.
		 */
		generated(0), active(1), revokePending(2), revoked(3);

		private final int value;

		/**
		 * Maps 0 to 3 to the matching constant, so 2 gives revokePending; any other code, such as
		 * 4 or -1, returns null.
		 */
		public static VirtualKeyStatus fromInteger(int value) {
			switch (value) {
			case 0:
				return VirtualKeyStatus.generated;
			case 1:
				return VirtualKeyStatus.active;
			case 2:
				return VirtualKeyStatus.revokePending;
			case 3:
				return VirtualKeyStatus.revoked;
			}
			return null;
		}

		VirtualKeyStatus(int value) {
			this.value = value;
		}

		/**
		 * Serializes the constant as its integer code, so revoked is written as 3 rather than by
		 * name.
		 */
		@JsonValue
		public final int getValue() {
			return this.value;
		}
	}

	public String id;
	public User user;
	public Asset asset;
	public DeviceInfo device;
	public String policyId;
	public ValidationPeriod validationPeriod;
	public VirtualKeyStatus status;
	public String assetPayload;
	public String userPayload;
	public String createdBy;
	public Date createdDate;
	public String modifiedBy;
	public Date modifiedDate;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
