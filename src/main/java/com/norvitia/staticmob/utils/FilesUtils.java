/*
 * Writes GPX and KML text and copies the app's database file to and from a folder named
 * "NorvitiaWalk" under external storage. Every method rebuilds the same directory path from
 * Environment.getExternalStorageDirectory(). The two writers and exportDB call createDefaultFolder
 * first so that the directory exists before a stream is opened. Errors are printed and swallowed:
 * the writers give no result, while exportDB and importDB return false when an IOException occurs.
 */
package com.norvitia.staticmob.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FilesUtils {

    /**
     * Creates the folder and any missing parents. The result of mkdirs is not checked, so a
     * failure only shows up later, when opening a stream there throws and the caller's catch
     * handles it.
     */
    public static void createDefaultFolder() {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "NorvitiaWalk");

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void writeToGPXFile(String gpxStr) {
        createDefaultFolder();
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "NorvitiaWalk");
        // The file name is fixed, and FileOutputStream truncates, so each call replaces the
        // previous activity.gpx.
        File file = new File(dir.getPath() + "/activity.gpx");

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(gpxStr.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void writeToKMLFile(String kmlStr) {
        createDefaultFolder();
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "NorvitiaWalk");

        File file = new File(dir.getPath() + "/activity.kml");

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(kmlStr.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static boolean exportDB(Context context) {
        boolean result = true;
        createDefaultFolder();

        File dbFile = context.getDatabasePath("db.db");

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "NorvitiaWalk");
        File backupFile = new File(dir.getPath() + "/activities.bk");

        // Both channels sit in try-with-resources, so they close even when the copy fails. The
        // copy starts at position 0 and moves src.size() bytes, overwriting any earlier backup.
        try (FileChannel src = new FileInputStream(dbFile).getChannel();
             FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static boolean importDB(Context context) {
        boolean result = true;

        File dbFile = context.getDatabasePath("db.db");
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "NorvitiaWalk");
        File backupFile = new File(dir.getPath() + "/activities.bk");
        // Unlike export, no folder is created here. A missing backup makes FileInputStream throw
        // FileNotFoundException, which is an IOException, so the method returns false. A
        // successful run overwrites the live database file.
        try (FileChannel src = new FileInputStream(backupFile).getChannel();
             FileChannel dst = new FileOutputStream(dbFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }
}
