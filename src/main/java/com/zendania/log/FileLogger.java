/*
 * Singleton LogWriter that appends error and trace lines to text files in a folder for each day on
 * external storage. Building the instance first prunes old dated log folders and empty picture
 * folders. It then creates today's folder and opens both files in append mode as static streams.
 * reset closes those streams and builds a fresh instance, so the date and driver ID are read
 * again.
 */
package com.zendania.log;

import android.os.Build;
import android.os.Environment;

import app.scan.common.FileUtils;

import com.zendania.ui.RouteData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FileLogger implements LogWriter {

    private static FileLogger instance;
    /**
     * Static, so they are shared across instances. They are null until initLogFiles opens them and
     * again after closeStreams; while null, log calls drop their text.
     */
    private static FileOutputStream errorStream, traceStream;

    /**
     * Static initializers run once at class load, so RouteData.statusText is read only then; later
     * changes do not move the log or pics folders.
     */
    private static String
            separator ="-", lineSeparator = "\r\n",
            logDirectoryPath = "/com.zendania."+RouteData.statusText+"/log/",
            picsDirectoryPath = "/com.zendania."+RouteData.statusText+"/pics/";

    private static File errorFile,traceFile;

    private String
            errorLogDirectory = "",
            traceLogDirectory="",
            logDirectory="";

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls initLogFiles.
     */
    final String externalStorageRoot = Environment.getExternalStorageDirectory().toString();

    private FileLogger() {
        cleanOldLogs();
        initLogFiles();
    }

    /**
     * Expects an existing, listable directory: otherwise listFiles returns null and the loop
     * throws. Callers here run it inside catch-all try blocks.
     */
    private void deleteRecursively(File directory) {
        File[] children = directory.listFiles();
        for (File child : children) {
            if (child.isDirectory()) {
                deleteRecursively(child);
            } else {
                child.delete();
            }
        }
        directory.delete();
    }

    public synchronized static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    private void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void cleanOldLogs() {

        try {

            File folder = FileUtils.getFile(logDirectoryPath);

            if (!folder.exists()) {
                folder.mkdirs();
            } else {

                File[] files = folder.listFiles();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
                if (files != null) {
                    ArrayList<File> directoriesToDelete = new ArrayList<File>();
                    for (File file : files) {
                        String sz_fileName = file.getName();
                        // Only names shaped like two digits, two digits and four digits are
                        // considered, matching the MM-dd-yyyy folders initLogFiles creates; other
                        // entries are left alone.
                        if (sz_fileName.matches("\\d{2}+-\\d{2}+-\\d{4}")) {
                            // Matching folders are queued and deleted only after the scan ends.
                            // Any exception, such as a parse failure, ends the whole pass before
                            // anything is deleted.
                            if (daysBetween(dateFormatter.parse(sz_fileName), new Date()) >= 3) {
                                directoriesToDelete.add(file);
                            }
                        }
                    }
                    for (File file : directoriesToDelete) {
                        deleteRecursively(file);
                    }
                }
            }
        } catch (Exception e) {
        }


        try {
            File picsPath = FileUtils.getFile(picsDirectoryPath);
            // With no pictures folder there is nothing to prune, and the method returns without
            // creating one.
            if (!picsPath.exists()) {
                return;
            }
            File[] directories = picsPath.listFiles();
            if (directories != null) {

                ArrayList<File> directoriesToDelete = new ArrayList<File>();
                for (File directory : directories) {
                    //directory should be empty
                    if (directory.isDirectory() && directory.list().length == 0) {
                        directoriesToDelete.add(directory);
                    }
                }
                for (File directory : directoriesToDelete) {
                    deleteRecursively(directory);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts UTC day boundaries by integer-dividing epoch milliseconds by 86400000, the
     * milliseconds in a day. 23:00 and 01:00 on the next UTC day give 1, while 01:00 and 23:00 on
     * the same day give 0; the result is negative when one is later than two.
     */
    public long daysBetween(Date one, Date two) {
        return (two.getTime() / 86400000) - (one.getTime() / 86400000);
    }

    /**
     * Closing first releases the current files. Clearing instance then lets getInstance build a
     * new logger, which reruns cleanup and opens files for the current date and driver ID.
     */
    public void reset() {
        closeStreams();
        instance = null;
        instance = FileLogger.getInstance();
    }

    @Override
    public void logError(String error) {
        // Each entry ends in CRLF and is encoded with the platform default charset. A null stream
        // drops it silently, and write failures are only printed.
        error += lineSeparator;

        try {
            if(errorStream!=null){
                errorStream.write(error.getBytes());
                errorStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void closeStreams() {

        try {
            if(errorStream!=null) {
                errorStream.flush();
                errorStream.close();
                errorStream=null;
            }

            if(traceStream!=null){
                traceStream.flush();
                traceStream.close();
                traceStream=null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logTrace(String error) {
        error += lineSeparator;
        try {
            if(traceStream!=null){
                traceStream.write(error.getBytes());
                traceStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initLogFiles() {

        Calendar currentDate = Calendar.getInstance();
        Date now = new Date();
        currentDate.setTime(now);

        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded, so the name
        // takes the MM-dd-yyyy form that cleanOldLogs parses.
        String month = String.format("%02d", (currentDate.get(Calendar.MONTH) + 1));
        String day = String.format("%02d", (currentDate.get(Calendar.DATE)));

        StringBuffer fileName = new StringBuffer( month + separator + day +
                separator + currentDate.get(Calendar.YEAR));

        String dateStr = fileName.toString();

        // From API level 30 the folder is under the public Documents directory, before that under
        // the external storage root; all three directory strings come out the same.
        if (Build.VERSION.SDK_INT >= 30) {
            errorLogDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + logDirectoryPath + dateStr;
            traceLogDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + logDirectoryPath + dateStr;
            logDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + logDirectoryPath + dateStr;

        } else {
            errorLogDirectory = externalStorageRoot + logDirectoryPath + dateStr;
            traceLogDirectory = externalStorageRoot + logDirectoryPath + dateStr;
            logDirectory = externalStorageRoot + logDirectoryPath + dateStr;
        }

        ensureDirectory(errorLogDirectory);
        ensureDirectory(traceLogDirectory);
        ensureDirectory(logDirectory);


        // With a driver ID, the file names include it after errorLog_ or traceLog_; without one
        // they are errorLog.txt and traceLog.txt.
        if (RouteData.driverId != null && RouteData.driverId.length() > 0) {
            errorFile = new File(errorLogDirectory + "/errorLog_" + RouteData.driverId + ".txt");
            traceFile = new File(traceLogDirectory + "/traceLog_" + RouteData.driverId + ".txt");

            File location = new File(logDirectory + "/Log" + RouteData.driverId + ".txt");

        } else {
            errorFile = new File(errorLogDirectory + "/errorLog.txt");
            traceFile = new File(traceLogDirectory + "/traceLog.txt");
        }


        if (!errorFile.exists()) {
            try {
                errorFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!traceFile.exists()) {
            try {
                traceFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {

            // Append mode keeps earlier entries when the logger is rebuilt on the same day.
            errorStream = new FileOutputStream(errorFile, true);

            traceStream = new FileOutputStream(traceFile, true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logInfo(String error) {
        error += lineSeparator;
    }
}
