/*
 * Converts between Date and a JSON number of epoch seconds, and the factory method hands out one
 * shared stateless instance.
 */
package com.eltevia.bluelink_c.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Gson adapter that writes and reads a Date as Unix time: whole seconds since 1970-01-01 UTC.
 * JSON null stays null.
 */
public class UnixEpochDateTypeAdapter extends TypeAdapter<Date> {

    private static final UnixEpochDateTypeAdapter INSTANCE = new UnixEpochDateTypeAdapter();

    private UnixEpochDateTypeAdapter() {
    }

    public static TypeAdapter<Date> getUnixEpochDateTypeAdapter() {
        return INSTANCE;
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            // Milliseconds are divided with truncation: 1700000000999 ms writes 1700000000, so the
            // sub-second part is lost on a round trip.
            out.value(date.getTime() / 1000L);
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Seconds are scaled back to milliseconds; a number with a fraction or out of long range
        // makes nextLong throw.
        return new Date(in.nextLong() * 1000L);
    }
}
