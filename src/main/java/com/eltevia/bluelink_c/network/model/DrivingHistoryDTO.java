package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds two lists of DrivingHistoryInfo records filled from a JSON string. parseData, also run by
 * the String constructor, has a Jackson ObjectMapper read the JSON into a temporary instance and
 * copies both list references into this one.
 */
public class DrivingHistoryDTO extends BaseModel
{

	private List<DrivingHistoryInfo> drivingHistoryInfo;
	private List<DrivingHistoryInfo> drivingHistoryInfoDetail;

	public DrivingHistoryDTO(String result)
	{
		
		parseData(result);
		
	}
	
	/**
	 * Lets Jackson create the temporary instance in parseData.
	 */
	public DrivingHistoryDTO()
	{
		
	}
	
	public void parseData(String result)
	{
		// Null or empty input returns at once, leaving both lists unchanged.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		
		ObjectMapper mapper = new ObjectMapper();
		
		try
		{
			DrivingHistoryDTO data = mapper.readValue(result, DrivingHistoryDTO.class);
			setDrivingHistoryInfo(data.getDrivingHistoryInfo());
			setDrivingHistoryInfoDetail(data.getDrivingHistoryInfoDetail());
		} catch (IOException e)
		{
			// Any IOException, including Jackson parse errors, is only printed, so the lists keep
			// their earlier values.
			e.printStackTrace();
		}
		
	}

	public List<DrivingHistoryInfo> getDrivingHistoryInfo() {
		return drivingHistoryInfo;
	}

	public List<DrivingHistoryInfo> getDrivingHistoryInfoDetail() {
		return drivingHistoryInfoDetail;
	}


	public void setDrivingHistoryInfo(
			List<DrivingHistoryInfo> drivingHistoryInfo) {
		this.drivingHistoryInfo = drivingHistoryInfo;
	}

	public void setDrivingHistoryInfoDetail(
			List<DrivingHistoryInfo> drivingHistoryInfoDetail) {
		this.drivingHistoryInfoDetail = drivingHistoryInfoDetail;
	}
	
	

}
