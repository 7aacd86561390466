/*
 * Jackson-mapped time window with start and end dates, a usage count and audit fields. Unknown
 * JSON properties are ignored, and toString renders JSON through JsonUtils.
 */
package com.obteria.keystoneapi.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationPeriod {

	public ValidationPeriod() {
	}

	/**
	 * Sets only the two timestamps; usageCount keeps its -1 default unless assigned or read from
	 * JSON.
	 */
	public ValidationPeriod(Date startTimestamp, Date endTimestamp) {
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
	}

	public Date startTimestamp;
	public Date endTimestamp;
	public int usageCount = -1;
	public Date created;
	public String createdBy;
	public Date modified;
	public String modifiedBy;

	@Override
	public String toString() {
		return JsonUtils.toJsonOrNull(this);
	}
}
