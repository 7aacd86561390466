/*
 * Keeps a static, name-keyed set of Performance trackers and appends their results as CSV text to
 * one report file. init sets the title, model and file path; add registers trackers; startMeasure
 * and stopMeasure drive them by name; and report or stopMeasureAndReport append a header plus one
 * row per tracker. Most public methods are static synchronized, so they share the map and report
 * settings under the class lock. Calls naming a tracker that was never added are ignored.
 */
package com.obteria.keystoneapi.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PerformanceSuite {

	/**
	 * Replaces any tracker already under this name with a fresh one, so adding a name twice
	 * discards its earlier measurements.
	 */
	public static synchronized void add(String name) {
		mPerformanceMap.put(name, new Performance(name));
	}

	public static synchronized void addMeasuredDataSize(String name, long data) {
		Performance perf = mPerformanceMap.get(name);
		if (perf != null) {
			perf.addMeasuredDataSize(data);
		}
	}

	public static synchronized void clearAllPerf() {
		mPerformanceMap.clear();
	}

	/**
	 * Must run before any report, because it sets mReportDirPath. A null or empty title or model
	 * keeps the previous value, which starts as unknown.
	 */
	public static synchronized void init(String title, String model, String dirPath) {
		// Set title
		if (title != null && !title.isEmpty()) {
			mTitle = title;
		}

		// Set model name
		if (model != null && !model.isEmpty()) {
			mModel = model;
		}

		// Set report title
		mName = String.format("%s %s\n%s,%s", mTitle, PERF_TABLE_NAME, mModel,
				getDateString(getNowMs()));

		// Set report path
		mReportDirPath = String.format("%s/perf_%s_%s.%s", dirPath, mTitle, mModel,
				PERF_FILE_EXT);

		// The path is dirPath/perf_title_model.csv: dirPath /sdcard, title ble and model X1 give
		// /sdcard/perf_ble_X1.csv. The header name then reads 'ble Performance Test Result'
		// followed by a line 'X1,<date>'.
		System.out.println("report path:" + mReportDirPath);
	}

	private static void remove(String name) {
		mPerformanceMap.remove(name);
	}

	/**
	 * Writes a six-column header and then one row per tracker in insertion order, including
	 * trackers that never ran; this form has no data-size columns.
	 */
	public static synchronized void report() {
		String rptContent = String.format("\n\n%s\n%s,%s,%s,%s,%s,%s\n", mName,
				PERF_COLUMN_NAME, PERF_COLUMN_MEASURE_COUNT, PERF_COLUMN_DURATION,
				PERF_COLUMN_FIRST_START_TIME, PERF_COLUMN_LAST_END_TIME,
				PERF_COLUMN_SINGLE_DURATIONS);
		appendToFile(mReportDirPath, rptContent);

		for (Performance perf : mPerformanceMap.values()) {
			report(perf);
		}
	}

	private static void report(Performance perf) {
		if (perf == null)
			return;

		// Each row holds the name, count, total ms, first start and last end; two runs of 150 and
		// 200 ms give 'connect,2,350,<start>,<end>,150;200;'.
		String rptContent = String.format("%s,%d,%d,%s,%s,", perf.getName(),
				perf.getCount(), perf.getTotalDurationMs(),
				getDateString(perf.getFirstStartTimeMs()),
				getDateString(perf.getLastEndTimeMs()));

		for (Long t : perf.getSingleDurationMss()) {
			rptContent += String.format("%s;", t.toString());
		}

		rptContent += "\n";

		appendToFile(mReportDirPath, rptContent);
	}

	/**
	 * Section written by stopMeasureAndReport: executionName on its own line, then the suite
	 * header and eight columns, which add total and per-run data sizes.
	 */
	private static void report(String executionName) {
		String rptContent = String.format("\n\n%s\n%s\n%s,%s,%s,%s,%s,%s,%s,%s\n",
				executionName, mName, PERF_COLUMN_NAME, PERF_COLUMN_MEASURE_COUNT,
				PERF_COLUMN_DATA_SIZE, PERF_COLUMN_DURATION, PERF_COLUMN_FIRST_START_TIME,
				PERF_COLUMN_LAST_END_TIME, PERF_COLUMN_SINGLE_DATA_SIZES,
				PERF_COLUMN_SINGLE_DURATIONS);

		appendToFile(mReportDirPath, rptContent);

		for (Performance perf : mPerformanceMap.values()) {
			reportPerf(perf);
		}
	}

	private static void reportPerf(Performance perf) {
		if (perf == null)
			return;

		// Skips trackers that never started or whose runs total 0 ms, so idle entries leave no
		// row.
		if (perf.getFirstStartTimeMs() == -1 || perf.getTotalDurationMs() == 0)
			return;

		String rptContent = String.format("%s,%d,%d,%d,%s,%s,", perf.getName(),
				perf.getCount(), perf.getTotalDataSize(), perf.getTotalDurationMs(),
				getDateString(perf.getFirstStartTimeMs()),
				getDateString(perf.getLastEndTimeMs()));

		for (Long t : perf.getSingleDataSizes()) {
			rptContent += String.format("%s;", t.toString());
		}

		// This comma separates the semicolon list of data sizes from the semicolon list of
		// durations, as in '512;1024;,150;200;'.
		rptContent += ",";

		for (Long t : perf.getSingleDurationMss()) {
			rptContent += String.format("%s;", t.toString());
		}

		rptContent += "\n";

		appendToFile(mReportDirPath, rptContent);
	}

	/**
	 * Keeps every tracker registered but clears its counts, times and lists, whereas clearAllPerf
	 * removes the trackers entirely.
	 */
	public static synchronized void resetAllPerf() {
		for (Performance perf : mPerformanceMap.values()) {
			if (perf == null)
				continue;
			perf.reset();
		}
	}

	public static synchronized void startMeasure(String name) {
		Performance perf = mPerformanceMap.get(name);
		if (perf != null) {
			perf.startMeasure();
		}
	}

	public static synchronized void stopMeasure(String name) {
		stopMeasure_l(name, false);
	}

	/**
	 * The argument is both the tracker to stop and the title of the report section.
	 */
	public static synchronized void stopMeasureAndReport(String executionName) {
		stopMeasure_l(executionName, true);
	}

	/**
	 * Reports only when asked to and only when a run was actually open. After reporting, every
	 * tracker is reset, so each report covers only the runs since the previous one.
	 */
	public static void stopMeasure_l(String name, boolean report) {
		boolean succeeded = false;

		Performance perf = mPerformanceMap.get(name);
		if (perf != null) {
			succeeded = perf.stopMeasure();
		}

		if (report && succeeded) {
			report(name);

			resetAllPerf();
		}
	}

	private static void appendToFile(String filePath, String content) {
		RandomAccessFile f = null;

		try {
			// Mode rw creates the file when it is absent, and seeking to the current length makes
			// each write an append.
			f = new RandomAccessFile(filePath, "rw");

			long pos = f.length();
			f.seek(pos);

			// writeBytes keeps only the low eight bits of each char, so characters outside that
			// range are not written as typed.
			f.writeBytes(content);
		} catch (IOException e) {
			// Write failures are printed and swallowed, so reporting never passes an IOException
			// to its caller.
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String getDateString(long time) {
		// -1 is the not-started and not-ended marker that Performance uses; it is shown as Unknown
		// instead of a date near the epoch.
		if (time == -1) {
			return "Unknown";
		}

		Date date = new Date(time);
		return date.toString();
	}

	private static long getNowMs() {
		return System.currentTimeMillis();
	}

	/**
	 * LinkedHashMap keeps insertion order, which sets the row order in every report.
	 */
	private static Map<String, Performance> mPerformanceMap = new LinkedHashMap<String, Performance>();

	private static String mTitle = "unknown";

	private static String mName = "";

	/**
	 * Null until init runs.
	 */
	private static String mReportDirPath;

	private static String mModel = "unknown";

	private static final String PERF_COLUMN_DATA_SIZE = "Total Data Size(byte)";

	private static final String PERF_COLUMN_DURATION = "Total Time Consumed(ms)";

	private static final String PERF_COLUMN_FIRST_START_TIME = "First Start Time";

	private static final String PERF_COLUMN_LAST_END_TIME = "Last End Time";

	private static final String PERF_COLUMN_MEASURE_COUNT = "Measured Count";

	private static final String PERF_COLUMN_NAME = "Object Name";

	private static final String PERF_COLUMN_SINGLE_DATA_SIZES = "Single Data Sizes(byte)";

	private static final String PERF_COLUMN_SINGLE_DURATIONS = "Single Time Consumed(ms)";

	private static final String PERF_FILE_EXT = "csv";

	private static final String PERF_TABLE_NAME = "Performance Test Result";
}
