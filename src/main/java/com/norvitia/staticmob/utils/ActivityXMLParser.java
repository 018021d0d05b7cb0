/*
 * Reads back the GPX file that ExportUtils writes, walking it with a pull parser. A trkpt start
 * tag opens a new location from its lat and lon attributes. Text inside ele or time fills in the
 * altitude or the time, and the trkpt end tag adds the finished location to the list. Any read or
 * parse error is logged, and the method returns the points read up to that point.
 */
package com.norvitia.staticmob.utils;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the track points of NorvitiaWalk/activity.gpx, as ExportUtils writes it, back into
 * locations.
 */
public class ActivityXMLParser {

    public List<Location> parseGPXFile() {
        ArrayList<Location> locations = new ArrayList<Location>();
        File file = new File(new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk"), "activity.gpx");
        // Uses the same pattern as the writer. Locale.US keeps digits ASCII, and UTC makes the
        // parsed times absolute.
        SimpleDateFormat timeFormat = new SimpleDateFormat(ExportUtils.GPX_TIME_FORMAT, Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            InputStream input = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            Location location = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // Child elements of a trkpt only change tag; location stays the open point
                    // until its end tag.
                    if (tag.equals("trkpt")) {
                        location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    }
                } else if (event == XmlPullParser.TEXT && location != null) {
                    if ("ele".equals(tag)) {
                        location.setAltitude(Double.parseDouble(parser.getText().trim()));
                    } else if ("time".equals(tag)) {
                        location.setTime(timeFormat.parse(parser.getText().trim()).getTime());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing tag makes whitespace text after </ele> or </time> count for
                    // nothing, so it is not parsed as a number or a date.
                    tag = null;
                    if (parser.getName().equals("trkpt")) {
                        locations.add(location);
                        location = null;
                    }
                }
                event = parser.next();
            }
            input.close();
        } catch (IOException | XmlPullParserException | ParseException e) {
            Log.e("ActivityXMLParser", "cannot read " + file, e);
        }
        return locations;
    }
}
