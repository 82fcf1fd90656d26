package fr.lanroren.maccas.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes dates in the web service's .NET form "/Date(1234567890000+0100)/": milliseconds
 * since the epoch (UTC), then the offset of the time zone it was written in. The offset may be
 * missing ("/Date(1234567890000)/"); it does not change the instant. Dates are written with the
 * offset of the device's time zone at that instant.
 */
public class DotNetDateConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Group 1 is the signed millisecond count, group 2 the optional ±hhmm offset, matched but
     * never used.
     */
    private static final Pattern DOT_NET_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString().trim();
        Matcher matcher = DOT_NET_DATE.matcher(value);
        if (!matcher.matches()) {
            throw new JsonParseException("Unparseable .NET date: " + value);
        }
        try {
            return new Date(Long.parseLong(matcher.group(1)));
        } catch (NumberFormatException e) {
            throw new JsonParseException("Unparseable .NET date: " + value, e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        long time = src.getTime();
        // getOffset includes daylight saving at that instant; 3600000 ms gives 60 minutes and
        // "+0100".
        int offsetMinutes = TimeZone.getDefault().getOffset(time) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // Sign first, then the absolute value: -330 minutes gives '-' and "0530".
        offsetMinutes = Math.abs(offsetMinutes);
        // Locale.US keeps the digits ASCII whatever the device language.
        return new JsonPrimitive(String.format(Locale.US, "/Date(%d%c%02d%02d)/",
                time, sign, offsetMinutes / 60, offsetMinutes % 60));
    }
}
