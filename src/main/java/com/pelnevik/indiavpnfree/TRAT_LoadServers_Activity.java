/*
 * Downloads a CSV list of VPN servers into the app cache, loads its rows into the local database,
 * then sends the user on to the next screen. onResume starts the download each time the activity
 * resumes. On completion parseCSVFile clears the table and stores every line after the first two.
 * Each outcome is posted as a Message to updateHandler, with arg1 choosing the action and arg2
 * carrying a string resource or a count. A load error shows a toast and returns to
 * TRAT_MainActivity; success, after short delays, connects to a random server or opens
 * TRAT_TapToConnect.
 */
package com.pelnevik.indiavpnfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dorvinex.db.TRAT_DBHelper;
import com.dorvinex.modal.TRAT_Modal_Servers;
import com.dorvinex.others.TRAT_PrefrenceHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lal.adhish.gifprogressbar.GifView;

import okhttp3.OkHttpClient;

public class TRAT_LoadServers_Activity extends Activity {

    GifView img_gif;
    RelativeLayout relative_image, relative_text;
    TextView tv_wait;
    /**
     * Static, so it is shared across instances and replaced on each onCreate; getRandomServer and
     * parseCSVFile both read it.
     */
    static TRAT_DBHelper obj_db;
    Typeface typeface;
    int width, height;
    DisplayMetrics metrics;
    String filePath;
    /**
     * Codes carried in Message.arg1; the handler acts on LOAD_ERROR, LOADING_SUCCESS and
     * SWITCH_TO_RESULT, while DOWNLOAD_PROGRESS and PARSE_PROGRESS reach its default branch.
     */
    private final int LOAD_ERROR = 0;
    private final int DOWNLOAD_PROGRESS = 1;
    private final int PARSE_PROGRESS = 2;
    private final int LOADING_SUCCESS = 3;
    private final int SWITCH_TO_RESULT = 4;

    private final String BASE_URL = "https://www.vpngate.net/api/iphone/";
    private final String BASE_FILE_NAME = "vpngate.csv";

    String TAG = "DownloadActivity";
    /**
     * Accumulates across onProgress callbacks and is never reset, so a second download in the same
     * instance starts from the earlier value.
     */
    private int percentDownload = 0;
    private Handler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_load_servers);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        img_gif = findViewById(R.id.img_gif);
        relative_image = findViewById(R.id.relative_image);
        relative_text = findViewById(R.id.relative_text);
        tv_wait = findViewById(R.id.tv_wait);
        obj_db = new TRAT_DBHelper(this);

        typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_wait.setTypeface(typeface);

        recreate_ui();

        // CUPCAKE is API level 3, so this branch runs on any device the app installs on; the
        // handler is built in onCreate, on the main thread, so its callback runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            updateHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Returning true for every message marks it handled whatever its code.
                    switch (msg.arg1) {
                        case LOAD_ERROR:
                            // arg2 holds a string resource id such as R.string.network_error,
                            // which makeText resolves to text.
                            Toast.makeText(TRAT_LoadServers_Activity.this, msg.arg2, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TRAT_LoadServers_Activity.this, TRAT_MainActivity.class));
                            finish();
                            break;
                        case LOADING_SUCCESS:
                            Message message = new Message();
                            message.arg1 = SWITCH_TO_RESULT;
                            // Success takes two timed steps: parsing posts LOADING_SUCCESS after
                            // 200 ms, and this posts SWITCH_TO_RESULT after another 500 ms, so
                            // routing happens about 700 ms after parsing ends.
                            updateHandler.sendMessageDelayed(message, 500);

                            break;
                        case SWITCH_TO_RESULT:
                            TRAT_PrefrenceHelper obj = new TRAT_PrefrenceHelper(TRAT_LoadServers_Activity.this);
                            // With connect-on-start set, a server is drawn from the database; a
                            // null result (no matching row) falls back to the tap-to-connect
                            // screen.
                            if (obj.getConnectOnStart()){
                                TRAT_Modal_Servers newServer = getRandomServer();

                                if (newServer != null) {
                                    // newConnecting finishes this activity, whereas the
                                    // TRAT_TapToConnect branches start the next screen without
                                    // calling finish.
                                    newConnecting(newServer, true, true);
                                    break;
                                } else {
                                    startActivity(new Intent(TRAT_LoadServers_Activity.this, TRAT_TapToConnect.class));
                                    break;
                                }
                            }
                            else {
                                startActivity(new Intent(TRAT_LoadServers_Activity.this, TRAT_TapToConnect.class));
                                break;
                            }

                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Passes the server to TRAT_VPN_Connection as an extra keyed by the model's canonical class
     * name, plus the two flags; with a null server nothing happens and this screen stays open.
     */
    public void newConnecting(final TRAT_Modal_Servers newServer, boolean fastConnection, boolean auto) {
        if (newServer != null) {
            Intent intent = new Intent(TRAT_LoadServers_Activity.this, TRAT_VPN_Connection.class);
            intent.putExtra(TRAT_Modal_Servers.class.getCanonicalName(), newServer);
            intent.putExtra("fastConnection", fastConnection);
            intent.putExtra("autoConnection", auto);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Both branches ask the database for the default country resource, so the result is the same
     * whatever the priority preference says.
     */
    public TRAT_Modal_Servers getRandomServer() {

        TRAT_PrefrenceHelper obj = new TRAT_PrefrenceHelper(this);
        if (!obj.getCountryPriority()){
            return obj_db.getGoodRandomServer(getString(R.string.default_country));
        }
        else{
            return obj_db.getGoodRandomServer(getString(R.string.default_country));
        }
    }

    /**
     * Scales views from a 1080x1920 design grid with integer division: on a 720x1280 screen the
     * gif becomes 800*720/1080 = 533 by 600*1280/1920 = 400 pixels.
     */
    private void recreate_ui() {

        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) img_gif.getLayoutParams();
        para.width = ((800 * width) / 1080);
        para.height = ((600 * height) / 1920);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_gif.setLayoutParams(para);

        // The margin scales width against 1920: a 1080-pixel-wide screen gives 50*1080/1920 = 28
        // pixels.
        int margin = (50 * width) / 1920;
        para = (RelativeLayout.LayoutParams) relative_image.getLayoutParams();
        para.width = ((1080 * width) / 1080);
        para.height = ((700 * height) / 1920);
        para.setMargins(0,margin,0,0);
        relative_image.setLayoutParams(para);

        para = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        para.width = ((800 * width) / 1080);
        para.height = ((100 * height) / 1920);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_text.setLayoutParams(para);

        img_gif.setImageResource(R.drawable.gif1);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to this screen, so the list is
        // downloaded again each time; filePath is only logged.
        filePath = getCacheDir().getPath() + "/" + BASE_FILE_NAME;
        Log.e(TAG, "" + filePath);
        downloadCSVFile(BASE_URL, BASE_FILE_NAME);
    }

    private void downloadCSVFile(String url, String fileNameToSave) {
        ANRequest.DownloadBuilder request;
        // A separate client with 60-second connect, read and write timeouts is used for this
        // request in place of the library default.
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Log.e("CSV_Path", getCacheDir().getPath() + "/" + fileNameToSave);
        // Saves to the cache directory under the same name that parseCSVFile later opens.
        request = AndroidNetworking.download(url, getCacheDir().getPath(), fileNameToSave)
                .setTag("downloadCSV")
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(client);
        request.build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long bytesTotal) {
                        // fall back to an assumed size when the total is unknown
                        if (bytesTotal <= 0) bytesTotal = 1200000L;
                        // Each callback adds the cumulative bytes as a percentage while the
                        // running total is 90 or less: with the assumed 1,200,000 total, a
                        // callback at 300,000 bytes adds 25.
                        if (percentDownload <= 90) {
                            percentDownload += (int) (bytesDownloaded * 100 / bytesTotal);
                        }
                        Message message = new Message();
                        message.arg1 = DOWNLOAD_PROGRESS;
                        message.arg2 = percentDownload;
                        updateHandler.sendMessage(message);
                    }
                }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.e("download", "complete");
                // Parsing starts only after the library reports the file complete.
                parseCSVFile(BASE_FILE_NAME);
            }

            @Override
            public void onError(ANError anError) {
                // Any network failure ends in LOAD_ERROR with the network error text, which sends
                // the user back to the main screen.
                Log.e("down", anError.getErrorDetail());
                Message message = new Message();
                message.arg1 = LOAD_ERROR;
                message.arg2 = R.string.network_error;
                updateHandler.sendMessage(message);
            }
        });
    }

    /**
     * Opening and reading are handled separately so that each failure posts LOAD_ERROR with its
     * own message: the file-open error or the parsing error.
     */
    private void parseCSVFile(String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(getCacheDir().getPath().concat("/").concat(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("csv_path", e.toString());
            Message message = new Message();
            message.arg1 = LOAD_ERROR;
            message.arg2 = R.string.csv_file_error;
            updateHandler.sendMessage(message);
        }
        // If opening failed, the error is already posted, so parsing stops here.
        if (reader == null) return;
        try {
            // The table is emptied before any insert so that rows from an older list do not
            // remain; an exception later in the loop leaves it partly filled.
            obj_db.clearTable();
            String line;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                if (count >= 2) // skip the first two lines
                    obj_db.putLine(line, 0);
                count++;
                // Progress is posted for every line read, skipped ones included: a five-line file
                // stores lines three to five and sends counts 1 to 5.
                Message message = new Message();
                message.arg1 = PARSE_PROGRESS;
                message.arg2 = count;
                updateHandler.sendMessage(message);
            }
            Message message = new Message();
            message.arg1 = LOADING_SUCCESS;
            // Sent only after every line has been read without an exception.
            updateHandler.sendMessageDelayed(message, 200);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("csv_ex", e.toString());
            Message message = new Message();
            message.arg1 = LOAD_ERROR;
            message.arg2 = R.string.csv_file_error_parsing;
            updateHandler.sendMessage(message);
        }
    }

    /**
     * Back returns to TRAT_MainActivity and closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(TRAT_LoadServers_Activity.this,TRAT_MainActivity.class));
        finish();

    }
}
