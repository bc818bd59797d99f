/*
 * Shows a progress dialog that starts a download from onCreate and reports the outcome through an
 * optional listener. Two flags choose between three FileDownloadHelper methods, and each one
 * returns an AtomicBoolean that the dialog sets to cancel. If the file is already on disk, it is
 * reported as a success before any download starts, and the dialog closes. Callbacks update the
 * views only while the dialog is showing. Completion, failure and cancel each dismiss the dialog,
 * and dismiss sets the returned flag.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download progress dialog.
 * Shows download progress to user with cancel option
 */
public class DownloadProgressDialog extends Dialog {

    private Activity activity;
    /**
     * fallbackUrl stays null with the four-argument constructor and is handed to the helper as it
     * is.
     */
    private String url, fallbackUrl, fileName, title;
    private boolean isBookDownload = false;  // Flag for book downloads
    /**
     * When true, this flag takes precedence over isBookDownload in startDownload.
     */
    private boolean isDatabaseDownload = false;  // Flag for database downloads

    private TextView txtTitle, txtPercent, txtStatus;
    private ProgressBar progressBar;
    private Button btnCancel;

    /**
     * Stays null until startDownload reaches one of the helper calls. It also stays null when an
     * existing file cuts the download short, which is why the cancel button and dismiss check it
     * for null.
     */
    private AtomicBoolean cancelled;
    private OnDownloadResultListener resultListener;
    /**
     * Set on the first failure, so only that failure reaches the listener. dismiss follows at
     * once, so any later call also fails the isShowing check.
     */
    private boolean isShowingResult = false;

    /**
     * Success may also be reported for a file found on disk before any download starts.
     */
    public interface OnDownloadResultListener {
        void onDownloadSuccess(File file);
        void onDownloadFailed(String error);
        void onDownloadCancelled();
    }

    public DownloadProgressDialog(Activity activity, String url, String fileName, String title) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.fallbackUrl = null;
        this.fileName = fileName;
        this.title = title;
    }

    public DownloadProgressDialog(Activity activity, String url, String fallbackUrl, String fileName, String title) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.fileName = fileName;
        this.title = title;
    }

    /** Constructor for book downloads with fallback */
    public DownloadProgressDialog(Activity activity, String url, String fallbackUrl, String fileName, String title, boolean isBookDownload) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.fileName = fileName;
        this.title = title;
        this.isBookDownload = isBookDownload;
    }

    /** Constructor for database downloads with fallback */
    public DownloadProgressDialog(Activity activity, String url, String fallbackUrl, String fileName,
                                  String title, boolean isBookDownload, boolean isDatabaseDownload) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.fileName = fileName;
        this.title = title;
        this.isBookDownload = isBookDownload;
        this.isDatabaseDownload = isDatabaseDownload;
    }

    /**
     * Must be set before show(). onCreate starts the download, and the existing-file path calls
     * the listener during onCreate itself.
     */
    public void setResultListener(OnDownloadResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_new);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Initialize views
        txtTitle = findViewById(R.id.txtDownloadTitle);
        txtPercent = findViewById(R.id.txtDownloadPercent);
        txtStatus = findViewById(R.id.txtDownloadStatus);
        progressBar = findViewById(R.id.progressBarDownload);
        btnCancel = findViewById(R.id.btnCancelDownload);

        // Apply the app font
        txtTitle.setTypeface(G.iranSansXMedium);
        txtPercent.setTypeface(G.iranSansXMedium);
        txtStatus.setTypeface(G.iranSansXMedium);
        btnCancel.setTypeface(G.iranSansXMedium);

        // Set title if provided
        if (title != null && !title.isEmpty()) {
            txtTitle.setText(title);
        }

        // Initialize progress
        progressBar.setProgress(0);
        txtPercent.setText("0%");
        txtStatus.setText("آماده دانلود...");

        // Cancel button
        btnCancel.setOnClickListener(v -> {
            if (cancelled != null) {
                cancelled.set(true);
            }
            if (resultListener != null) {
                resultListener.onDownloadCancelled();
            }
            dismiss();
        });

        // Start download
        startDownload();
    }

    /**
     * An existing file short-circuits the download and is reported as success straight away; the
     * dialog closes once it is on screen (a dismiss() inside onCreate would be ignored). A
     * database file counts only if it is larger than 1024 bytes; a file of 1024 bytes or less is
     * deleted and fetched again.
     */
    private void startDownload() {
        // Check if file exists before downloading
        if (isDatabaseDownload) {
            // Check database file
            File databaseFile = new File(G.DB_PATH, fileName);
            if (databaseFile.exists() && databaseFile.length() > 1024) {
                // Database already exists, notify success immediately
                if (resultListener != null) {
                    resultListener.onDownloadSuccess(databaseFile);
                }
                txtStatus.post(this::dismiss);
                return;
            } else if (databaseFile.exists()) {
                // Corrupted file, delete it
                databaseFile.delete();
            }
        } else {
            File existingFile;
            if (isBookDownload) {
                // Book files and other files are looked up by different helper methods. When
                // nothing is found, fileName is passed to deleteCorruptedFile before the download
                // starts.
                existingFile = FileDownloadHelper.findExistingBookFile(fileName);
            } else {
                existingFile = FileDownloadHelper.findExistingFile(fileName);
            }
            if (existingFile != null && existingFile.exists()) {
                // File already exists, notify success immediately
                if (resultListener != null) {
                    resultListener.onDownloadSuccess(existingFile);
                }
                txtStatus.post(this::dismiss);
                return;
            } else {
                FileDownloadHelper.deleteCorruptedFile(fileName);
            }
        }

        txtStatus.setText("در حال دانلود...");

        FileDownloadHelper.DownloadCallback callback = new FileDownloadHelper.DownloadCallback() {
            @Override
            public void onDownloadStart() {
                // Every callback checks isShowing, because it may arrive after the dialog was
                // dismissed or cancelled.
                if (isShowing()) {
                    txtStatus.setText("شروع دانلود...");
                    progressBar.setIndeterminate(true);
                }
            }

            @Override
            public void onProgressUpdate(int progress, String message) {
                if (isShowing()) {
                    // Turns off the indeterminate mode set in onDownloadStart so the bar shows the
                    // value; for example, progress 42 shows as 42%.
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);
                    txtPercent.setText(progress + "%");
                    txtStatus.setText(message);
                }
            }

            @Override
            public void onDownloadComplete(File file) {
                // If the dialog is no longer showing, the finished file is not reported to the
                // listener.
                if (isShowing()) {
                    txtStatus.setText("دانلود کامل شد!");
                    progressBar.setProgress(100);
                    txtPercent.setText("100%");
                    if (resultListener != null) {
                        resultListener.onDownloadSuccess(file);
                    }
                    dismiss();
                }
            }

            @Override
            public void onDownloadFailed(String error) {
                if (isShowing() && !isShowingResult) {
                    isShowingResult = true;
                    txtStatus.setText(error);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);
                    txtPercent.setText("خطا");
                    if (resultListener != null) {
                        resultListener.onDownloadFailed(error);
                    }
                    dismiss();
                }
            }
        };

        // Handle different download types
        if (isDatabaseDownload) {
            // Database download with fallback
            cancelled = FileDownloadHelper.downloadDatabase(url, fallbackUrl, fileName, callback);
        } else if (isBookDownload) {
            // Book download with fallback
            cancelled = FileDownloadHelper.downloadBook(url, fileName, fallbackUrl, callback);
        } else {
            // Regular download
            cancelled = FileDownloadHelper.download(url, fileName, fallbackUrl, callback);
        }
    }

    /**
     * Every close path, including the existing-file path and the callbacks, goes through here, so
     * the flag is set before the window closes. The null check covers the existing-file path,
     * which never assigns cancelled.
     */
    @Override
    public void dismiss() {
        if (cancelled != null) {
            cancelled.set(true);
        }
        super.dismiss();
    }
}
