/*
 * Opens a local PDF whose path arrives in the "URL" extra, where the file must exist and pass a
 * header check before PDFView renders it. A file that fails the check, or one that PDFView fails
 * to load, is deleted, a toast is shown and the activity finishes; a missing extra or missing file
 * sends control to G.goMainPageFromG.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ActivityPdf extends Activity{

    @Override
    protected void onResume() {
        // Registers this screen in the shared G.currentActivity, which the load-error toast below
        // uses as its context.
        G.currentActivity = this;
        super.onResume();
    }

    DialogMessage message_dialog;
    PDFView pdfView;
    String URL = "";
    Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("URL")) {

                // The value is used as a local file path; nothing is downloaded here.
                URL = extras.getString("URL");

                File _file = new File(URL);

                // بررسی وجود و سلامت فایل قبل از ارسال به PDFView
                if (_file.exists()) {
                    // بررسی سریع اعتبار PDF (بررسی امضای PDF: %PDF-)
                    if (!isPdfValid(_file)) {
                        // حذف فایل خراب
                        _file.delete();
                        Toast.makeText(ActivityPdf.this, "فایل خراب بود و حذف شد. در حال بازگشت...", Toast.LENGTH_LONG).show();
                        // The return skips the PDFView setup, so a file that was just deleted is
                        // never handed to the viewer.
                        finish();
                        return;
                    }

                    pdfView = findViewById(R.id.pdfView);
                    // Loading is asynchronous, so the error listener can run after onCreate has
                    // returned; it deletes the file, which means a later attempt needs a fresh
                    // copy.
                    pdfView.fromFile(_file)
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    // حذف فایل خراب از طرف PDFView اگر بارگذاری شکست خورد
                                    _file.delete();
                                    Toast.makeText(G.currentActivity, "فایل خراب بود و حذف شد. لطفاً مجدد دانلود کنید.", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            })
                            .load();
                } else
                    G.goMainPageFromG();

            }else
                G.goMainPageFromG();
        } else
            G.goMainPageFromG();
    }

    /**
     * Checks only the first five bytes against "%PDF-"; a file shorter than five bytes, or one
     * whose single read returns fewer bytes, counts as invalid.
     */
    private boolean isPdfValid(final File file) {
        if (file == null || !file.exists())
            return false;

        // PDF باید حداقل کمی محتوا داشته باشد
        if (file.length() < 5)
            return false;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] header = new byte[5];
            int read = fis.read(header);
            if (read < header.length)
                return false;
            // The expected header bytes are ASCII, so decoding them as UTF-8 yields exactly the
            // five characters to compare.
            String sig = new String(header, "UTF-8");
            return sig.equals("%PDF-");
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored so it
            // cannot change the returned result.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
        }
    }
}
