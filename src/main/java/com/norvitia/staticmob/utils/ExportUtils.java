/*
 * Reads a track's stored locations through the database helper and renders them as two text
 * documents. The GPX method writes one trkpt per location inside a single trk and trkseg. The KML
 * method writes one LineString whose coordinates list has one line per location. Each method
 * builds the whole document in a StringBuilder and passes the finished string to FilesUtils. The
 * two methods share only the time format constant.
 */
package com.norvitia.staticmob.utils;

import android.content.Context;
import android.location.Location;

import com.norvitia.fitness.models.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a stored track as a GPX 1.1 and a KML document through FilesUtils.
 */
public class ExportUtils {

    /**
     * The literal 'Z' marks UTC, so the formatter must also be set to the UTC zone; a fix at epoch
     * time 0 prints as 1970-01-01T00:00:00.000Z.
     */
    public static final String GPX_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static void exportTrackToGPX(Context context, long trackID) {
        ArrayList<Location> locations = DatabaseHelper.getInstance(context).getTrackLocations(trackID);
        SimpleDateFormat timeFormat = new SimpleDateFormat(GPX_TIME_FORMAT, Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder gpx = new StringBuilder();
        gpx.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        gpx.append("<gpx version=\"1.1\" creator=\"NorvitiaWalk\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        gpx.append("<trk>\n<trkseg>\n");
        // An empty track still produces a well-formed document with an empty trkseg. %s prints
        // each double through its toString, so coordinates keep full precision instead of a fixed
        // number of decimals.
        for (Location location : locations) {
            gpx.append(String.format(Locale.US, "<trkpt lat=\"%s\" lon=\"%s\"><ele>%s</ele><time>%s</time></trkpt>\n",
                    location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    timeFormat.format(location.getTime())));
        }
        gpx.append("</trkseg>\n</trk>\n</gpx>\n");
        FilesUtils.writeToGPXFile(gpx.toString());
    }

    public static void exportTrackToKML(Context context, long trackID) {
        ArrayList<Location> locations = DatabaseHelper.getInstance(context).getTrackLocations(trackID);

        StringBuilder kml = new StringBuilder();
        kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        kml.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<Placemark>\n");
        kml.append("<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n");
        for (Location location : locations) {
            // KML orders each tuple longitude,latitude,altitude, the reverse of the GPX attribute
            // order; with absolute altitude mode the third value is height above sea level.
            kml.append(String.format(Locale.US, "%s,%s,%s\n",
                    location.getLongitude(), location.getLatitude(), location.getAltitude()));
        }
        kml.append("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
        FilesUtils.writeToKMLFile(kml.toString());
    }
}
