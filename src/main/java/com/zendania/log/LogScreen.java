/*
 * Activity for sending one day's trace log to the server together with a problem report. The user
 * picks one of the last three days and an issue type, then types a time, an email and a
 * description. Picking a date looks up the driver's traceLog file in that day's folder, asking for
 * read storage permission first if it is missing. Submit checks the fields and uploads the file
 * with the report text through ApiService.uploadLog, showing a progress dialog that cannot be
 * cancelled until the call ends.
 */
package com.zendania.log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.scan.MessageDialog;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.zendania.android.demo.R;
import com.zendania.service.ApiService;
import com.zendania.ui.RouteData;
import com.zendania.ui.SyncProgressScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class LogScreen extends SyncProgressScreen {


    EditText timeEdit, emailEdit;
    EditText descriptionEdit;

    private Spinner dateSpinner;
    private Spinner issueTypeSpinner;

    private Button submitButton;
    private TextView fileNameTextView;

    private String[] dateOptions;
    private String issueType;
    private String[] issueTypes;

    /**
     * Set by setLogFileForDate or checkLogFile. logExists records whether the file was present
     * when last looked up, and submit uploads only when that flag is true.
     */
    private File logFile;

    private boolean logExists = false;

    /**
     * Created fresh on each submit; the upload callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    private ApiService logService;

    private String formatDate(Date date) {
        // Uses the same MM-dd-yyyy form as the dated folders FileLogger writes into.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        return dateFormat.format(date);
    }

    /**
     * Reads the whole file into memory and posts it as an octet-stream body along with the driver
     * ID and the report text. The call runs asynchronously, and Retrofit delivers its callbacks on
     * the main thread.
     */
    private void sendLogFile(File logFile) {

        Retrofit retrofit = RetrofitFactory.createRetrofit();

        logService = retrofit.create(ApiService.class);

        RequestBody body = null;

        try {
            InputStream in = new FileInputStream(logFile);
            // For a local file, available() gives its remaining length. The loop keeps reading
            // because a single read may return fewer bytes. If reading fails, body stays null and
            // is passed on as it is.
            byte[] buf = new byte[in.available()];
            int off = 0, n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) != -1) off += n;

            body = RequestBody.create(MediaType.parse("application/octet-stream"), buf);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The report lists the platform, then the issue type and typed time, then the email, then
        // the free description, separated by blank lines.
        String description = "\n\n" + "Platform : Android" + "\n\n" + "Issue Type: "
                + issueType + ", Approx time: " + timeEdit.getText().toString() + "\n\n" + "User's Email: " + emailEdit.getText().toString()
                + "\n\n" + descriptionEdit.getText().toString();

        Call<Void> call = logService.uploadLog(RouteData.driverId, description, body);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.e("Request", response.raw().request().url().toString());

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // For a status outside 2xx the dialog closes but the screen stays open with no
                // message; only success shows a toast and finishes the activity.
                if (response.isSuccessful()) {
                    Toast.makeText(LogScreen.this, "Log File Sent Successsfully", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network failure just closes the dialog and leaves the filled form as it was.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void setLogFileForDate(String date) {

        // From API level 30 the log folder is read from the public Documents directory, and before
        // that from a public directory named com.zendania.dxMobile. In both cases the file is
        // traceLog_ plus the driver ID.
        if (Build.VERSION.SDK_INT >= 30) {
            logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    + File.separator + "com.zendania.dxMobile" + File.separator
                    + "log" + File.separator + date
                    + File.separator + "traceLog_" + RouteData.driverId + ".txt");

        } else {
            logFile = new File(Environment.getExternalStoragePublicDirectory("com.zendania.dxMobile")
                    + File.separator + "log" + File.separator + date + File.separator
                    + "traceLog_" + RouteData.driverId + ".txt");

        }

        fileNameTextView.setText(logFile.getPath() + " Exists: " + logFile.exists());
        logExists = logFile.exists();

        // If the chosen day has no log, the next older option is tried, so picking today checks
        // yesterday. Picking the oldest day indexes past the array, and the caught exception shows
        // the missing-log toast.
        if (!logExists) {
            try {
                checkLogFile(dateOptions[dateSpinner.getSelectedItemPosition() + 1]);
            } catch (Exception e) {
                Toast.makeText(LogScreen.this, "Logs does not exist!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same path rules as setLogFileForDate but has no further fallback; it replaces
     * logFile and logExists with the result for the given date.
     */
    private void checkLogFile(String date) {

        if (Build.VERSION.SDK_INT >= 30) {
            logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    + File.separator + "com.zendania.dxMobile" + File.separator
                    + "log" + File.separator + date
                    + File.separator + "traceLog_" + RouteData.driverId + ".txt");

        } else {
            logFile = new File(Environment.getExternalStoragePublicDirectory("com.zendania.dxMobile")
                    + File.separator + "log" + File.separator + date + File.separator
                    + "traceLog_" + RouteData.driverId + ".txt");

        }

        fileNameTextView.setText(logFile.getPath() + " Exists: " + logFile.exists());
        logExists = logFile.exists();

        if (!logExists) {
            Toast.makeText(LogScreen.this, "Logs does not exist!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only read access is checked and requested, and the request code 101 is matched in
     * onRequestPermissionsResult.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_screen);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        emailEdit = (EditText) findViewById(R.id.etEmail);
        timeEdit = (EditText) findViewById(R.id.etTime);

        descriptionEdit = (EditText) findViewById(R.id.etDescription);
        descriptionEdit.getText().toString();

        Calendar calendar = Calendar.getInstance();

        // Today and the two days before it
        Date currentDate = calendar.getTime();
        // add changes the calendar in place, so the second step lands two days back rather than
        // one. Adding to DAY_OF_YEAR also adjusts the year when it crosses one.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date oneDayBeforeDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date twoDaysBeforeDate = calendar.getTime();

        dateOptions = new String[]{formatDate(currentDate), formatDate(oneDayBeforeDate),
                formatDate(twoDaysBeforeDate)};
        Log.v("TagTest", Arrays.toString(dateOptions));

        dateSpinner = (Spinner) findViewById(R.id.date_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, Arrays.asList(dateOptions));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        dateSpinner.setAdapter(adapter);

        dateSpinner.setSelection(0);

        // The spinner reports its initial selection once laid out, so today's file is looked up
        // without any user action when permission is held; without permission, a request is made
        // instead.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                } else
                    setLogFileForDate(dateOptions[dateSpinner.getSelectedItemPosition()]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Entry 0 is a placeholder, yet it is still taken as the issue type if it stays selected.
        issueTypes = new String[8];
        issueTypes[0] = "Issue Type";
        issueTypes[1] = "Scanning";
        issueTypes[2] = "POD Images";
        issueTypes[3] = "Bluetooth Scanner";
        issueTypes[4] = "Stop Reference Images";
        issueTypes[5] = "Pending Messages";
        issueTypes[6] = "Not Getting Jobs";
        issueTypes[7] = "Others";

        issueTypeSpinner = (Spinner) findViewById(R.id.issue_type_spinner);

        ArrayAdapter<String> issueTypeAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, Arrays.asList(issueTypes));

        issueTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        issueTypeSpinner.setAdapter(issueTypeAdapter);

        issueTypeSpinner.setSelection(0);

        issueTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // issueType changes only while read permission is held; until then it keeps its
                // earlier value, which starts as null.
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                } else {
                    issueType = issueTypeSpinner.getSelectedItem().toString();
                    Log.e("Issue", issueType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fileNameTextView = (TextView) findViewById(R.id.fileNameTextView);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order time, email, description, and only the first
                // blank one is reported; whitespace alone counts as blank.
                if (timeEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(LogScreen.this, "Please Enter Time!", Toast.LENGTH_SHORT).show();
                } else if (emailEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(LogScreen.this, "Please Enter Email!", Toast.LENGTH_SHORT).show();
                } else if (descriptionEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(LogScreen.this, "Please Enter Description!", Toast.LENGTH_SHORT).show();
                } else {
                    // logExists reflects the last date lookup, not a fresh check of the file.
                    if (logExists) {
                        progressDialog = new ProgressDialog(LogScreen.this);
                        progressDialog.setMessage("Please Wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        sendLogFile(logFile);
                    } else
                        Toast.makeText(LogScreen.this, "Logs does not exists!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Once permission is granted, the current date selection is looked up again,
                // because the spinner callback that asked for permission did not look it up.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                    setLogFileForDate(dateOptions[dateSpinner.getSelectedItemPosition()]);
                } else {
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
            // The break follows the case block, so case 101 never falls through to the default.
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen asks MessageDialog to check that location services are on.
        MessageDialog m = new MessageDialog(this);
        m.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }

}
