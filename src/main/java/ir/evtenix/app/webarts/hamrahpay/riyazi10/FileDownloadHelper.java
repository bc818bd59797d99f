/*
 * Fetches PDFs and a database file over HTTP, and finds, checks and deletes PDFs already on
 * storage. Each download entry point posts onDownloadStart and queues a job on one shared worker
 * thread; the database path skips the job when a large enough file exists. It returns an
 * AtomicBoolean the caller sets to cancel. The job follows redirects by hand, streams into a .tmp
 * beside the target and moves it into place. When the first URL throws, it tries a given fallback.
 * Every callback is posted through the main-thread handler. PDF names pass through
 * sanitizeFileName, so download, lookup and delete agree on one path.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * کلاس کمکی برای دانلود فایل‌های PDF
 * بررسی سلامت فایل (حد اقل حجم + هدر PDF) برای جلوگیری از ارائه فایل ناقص
 */
public class FileDownloadHelper {

    /**
     * Both timeouts are in milliseconds: 20 seconds to connect and 20 seconds without data between
     * reads before the request throws and the fallback URL, if any, is tried.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 20000;
    /**
     * Bytes per read and write; each read also posts one progress update, so a 1 MB file yields at
     * least 128 posts.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Caps the connections opened for one URL at ten, counting the first request.
     */
    private static final int MAX_REDIRECTS = 10;

    // حداقل حجم یک PDF معتبر - فایل‌های زیر این حجم احتمالاً ناقص هستند
    private static final long MIN_VALID_FILE_SIZE = 1024; // 1 KB

    // نام فولدرها در حافظه اختصاصی برنامه
    // ساختار: evtenix/question/ و evtenix/book/
    private static final String ROOT_FOLDER = "evtenix";
    /**
     * Subfolder names under ROOT_FOLDER; changing them means files saved under the old names are
     * no longer found in these folders by the lookups.
     */
    private static final String QUESTION_FOLDER = "question";
    private static final String BOOK_FOLDER = "book";


    /**
     * One worker thread serves every download kind, so jobs run one at a time in submission order,
     * and a new download waits until the current one ends, even when that one is stalled on a
     * timeout.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback runs on the UI thread in the order the worker
     * posted it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Call order: onDownloadStart first, then any number of onProgressUpdate, then at most one of
     * onDownloadComplete or onDownloadFailed; neither of those two is posted once the worker sees
     * the cancel flag set.
     */
    public interface DownloadCallback {
        void onDownloadStart();

        /**
         * progress runs 0 to 100 when the server sends a length and stays 0 otherwise; sizeText is
         * then either "done / total" or just "done".
         */
        void onProgressUpdate(int progress, String sizeText);

        void onDownloadComplete(File file);

        void onDownloadFailed(String error);
    }

    /**
     * بررسی وجود فایل PDF معتبر در مسیرهای مختلف
     */
    public static File findExistingFile(String fileName) {
        // Tries four places in order and returns the first that passes isValidFile, or null. Any
        // failing candidate on the way is deleted by that check, so a lookup can remove files.
        // getNewDownloadDir also creates its folder.
        String sanitizedName = sanitizeFileName(fileName);

        // اولویت 1: مسیر {ROOT}/question/
        File newDownloadDir = getNewDownloadDir();
        File newFile = new File(newDownloadDir, sanitizedName + ".pdf");
        if (isValidFile(newFile)) {
            return newFile;
        }

        // اولویت 1b: مسیر G.DB_QUESTION
        File questionTestFile = new File(G.DB_QUESTION, sanitizedName + ".pdf");
        if (isValidFile(questionTestFile)) return questionTestFile;

        // اولویت 1c: مسیر G.DB_BOOK
        File bookTestFile = new File(G.DB_BOOK, sanitizedName + ".pdf");
        if (isValidFile(bookTestFile)) return bookTestFile;

        // اولویت 2: مسیر public downloads
        File oldBasePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            sanitizedName + ".pdf");
        if (isValidFile(oldBasePath)) {
            return oldBasePath;
        }

        return null;
    }

    /**
     * بررسی وجود فایل کتاب خلاصه در مسیرهای مختلف
     */
    public static File findExistingBookFile(String fileName) {
        // Same search as findExistingFile, but it starts in the book folder and skips the question
        // folder and G.DB_QUESTION.
        String sanitizedName = sanitizeFileName(fileName);

        // اولویت 1: مسیر {ROOT}/book/
        File newDownloadDir = getNewBookDownloadDir();
        File newFile = new File(newDownloadDir, sanitizedName + ".pdf");
        if (isValidFile(newFile)) {
            return newFile;
        }

        // اولویت 1b: مسیر G.DB_BOOK
        File bookTestFile = new File(G.DB_BOOK, sanitizedName + ".pdf");
        if (isValidFile(bookTestFile)) return bookTestFile;

        // اولویت 2: مسیر public downloads
        File oldBasePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            sanitizedName + ".pdf");
        if (isValidFile(oldBasePath)) {
            return oldBasePath;
        }

        return null;
    }

    /**
     * بررسی وجود هر فایل (بدون اعتبارسنجی سلامت) - برای بررسی سریع
     */
    public static File findAnyExistingFile(String fileName) {
        // Only tests existence, so nothing is deleted here; the order matches findExistingFile,
        // with the book folder checked last, after public Downloads.
        String sanitizedName = sanitizeFileName(fileName);

        // اولویت 1: مسیر {ROOT}/question/ (بالاترین اولویت)
        File newDownloadDir = getNewDownloadDir();
        File newFile = new File(newDownloadDir, sanitizedName + ".pdf");
        if (newFile.exists()) {
            return newFile;
        }

        // اولویت 1b: مسیر G.DB_QUESTION
        File questionTestFile = new File(G.DB_QUESTION, sanitizedName + ".pdf");
        if (questionTestFile.exists()) return questionTestFile;

        // اولویت 1c: مسیر G.DB_BOOK
        File bookTestFile = new File(G.DB_BOOK, sanitizedName + ".pdf");
        if (bookTestFile.exists()) return bookTestFile;

        // اولویت 2: مسیر public downloads
        File oldBasePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            sanitizedName + ".pdf");
        if (oldBasePath.exists()) return oldBasePath;

        // جستجو در پوشه کتاب
        File newBookDir = getNewBookDownloadDir();
        File bookFile = new File(newBookDir, sanitizedName + ".pdf");
        if (bookFile.exists()) {
            return bookFile;
        }

        return null;
    }

    /**
     * اعتبارسنجی سلامت فایل PDF - بررسی حجم + هدر PDF
     */
    public static boolean isValidFile(File file) {
        // Null or missing files give false with no side effect; an existing file that is too small
        // or lacks the header is deleted before false is returned.
        if (file == null || !file.exists()) {
            return false;
        }

        // چک حداقل حجم
        if (file.length() < MIN_VALID_FILE_SIZE) {
            // Example: a 900-byte file is under the 1024-byte floor and is deleted; a file of
            // exactly 1024 bytes passes on to the header check.
            file.delete();
            return false;
        }

        // چک هدر PDF: فایل باید با %PDF- شروع بشه
        if (!isPdfHeaderValid(file)) {
            // The header is read only after the size test passes, so small files are never opened.
            file.delete();
            return false;
        }

        return true;
    }

    /**
     * بررسی هدر فایل PDF - فقط خواندن 5 بایت اول
     */
    private static boolean isPdfHeaderValid(File file) {
        // Any exception while opening or reading counts as invalid, and the stream is closed in
        // finally however the method leaves.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] header = new byte[5];
            int bytesRead = fis.read(header);
            // A short read leaves the buffer partly unfilled, so it is rejected rather than
            // compared.
            if (bytesRead < 5) {
                return false;
            }
            // The five expected bytes are plain ASCII, so decoding them as UTF-8 gives the literal
            // text to compare.
            String headerStr = new String(header, "UTF-8");
            return headerStr.equals("%PDF-");
        } catch (Exception e) {
            return false;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * حذف فایل ناقص یا خراب
     */
    public static void deleteCorruptedFile(String fileName) {
        // Unlike the lookups, this removes the name from all five locations without looking at
        // content, so a good copy elsewhere is removed too.
        String sanitizedName = sanitizeFileName(fileName);

        // حذف از مسیر {ROOT}/question/
        File newDownloadDir = getNewDownloadDir();
        File newFile = new File(newDownloadDir, sanitizedName + ".pdf");
        if (newFile.exists()) newFile.delete();

        // حذف از مسیر G.DB_QUESTION
        File questionTestFile = new File(G.DB_QUESTION, sanitizedName + ".pdf");
        if (questionTestFile.exists()) questionTestFile.delete();

        // حذف از مسیر G.DB_BOOK
        File bookTestFile = new File(G.DB_BOOK, sanitizedName + ".pdf");
        if (bookTestFile.exists()) bookTestFile.delete();

        // حذف از مسیر public downloads
        File oldBasePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            sanitizedName + ".pdf");
        if (oldBasePath.exists()) oldBasePath.delete();

        // حذف از پوشه کتاب
        File newBookDir = getNewBookDownloadDir();
        File bookFile = new File(newBookDir, sanitizedName + ".pdf");
        if (bookFile.exists()) bookFile.delete();
    }

    /**
     * حذف فایل
     */
    public static boolean deleteFile(File file) {
        // False for null or missing files, otherwise the result of the platform delete.
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * مسیر دانلود سوالات: App-specific storage
     * ساختار: {externalFilesDir}/evtenix/question/
     */
    public static File getNewDownloadDir() {
        // Creates the folder on first call, so every lookup, download or delete that asks for it
        // has this side effect.
        File baseDir = new File(G.context.getExternalFilesDir(null), ROOT_FOLDER + File.separator + QUESTION_FOLDER);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }
    /**
     * مسیر دانلود کتاب
     * ساختار: {externalFilesDir}/evtenix/book/
     */
    public static File getNewBookDownloadDir() {
        // Book counterpart of getNewDownloadDir, with the same folder-creation side effect.
        File baseDir = new File(G.context.getExternalFilesDir(null), ROOT_FOLDER + File.separator + BOOK_FOLDER);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    /**
     * دانلود دیتابیس در مسیر G.DB_PATH
     * PrimaryURL: آدرس اصلی، FallbackURL: آدرس بکاپ
     */
    public static AtomicBoolean downloadDatabase(String PrimaryURL, String FallbackURL, String fileName, DownloadCallback callback) {
        // The returned flag is shared with the worker job; setting it stops the transfer at its
        // next check.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // Posted before anything else, so even an already present database produces start and then
        // complete.
        mainHandler.post(callback::onDownloadStart);
        // The database is stored under G.DB_PATH with the raw fileName, not the sanitized .pdf
        // naming used for PDFs.
        File destinationPath = new File(G.DB_PATH);
        if (!destinationPath.exists()) {
            destinationPath.mkdirs();
        }
        File dbFile = new File(destinationPath, fileName);

        // اگر فایل وجود داره و حجمش کافیه → بازگردان
        if (dbFile.exists() && dbFile.length() > MIN_VALID_FILE_SIZE) {
            // Only length is checked: a file over 1024 bytes is reported done at once and no job
            // is queued, so the returned flag has no effect. A file of exactly 1024 bytes is not
            // over the limit and is deleted below.
            mainHandler.post(() -> callback.onDownloadComplete(dbFile));
            return cancelled;
        }

        // اگر فایل وجود داره ولی ناقصه → حذف کن
        if (dbFile.exists()) {
            dbFile.delete();
        }

        // Primary first; the fallback runs only if the primary throws, the flag is clear and a
        // non-empty fallback URL was given. Progress restarts from zero on the fallback, since the
        // failed attempt removed its temp file.
        executor.execute(() -> {
            try {
                performDownloadDatabase(PrimaryURL, dbFile, callback, cancelled);
                // A cancelled run returns normally from performDownloadDatabase, so this check is
                // what keeps completion from being reported.
                if (!cancelled.get()) {
                    mainHandler.post(() -> callback.onDownloadComplete(dbFile));
                }
            } catch (Exception e) {
                // اگر FallbackURL داده شده بود → تلاش نهایی
                if (!cancelled.get() && FallbackURL != null && !FallbackURL.isEmpty()) {
                    try {
                        performDownloadDatabase(FallbackURL, dbFile, callback, cancelled);
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadComplete(dbFile));
                        }
                    } catch (Exception fallbackEx) {
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadFailed("دانلود فایل دیتابیس با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                        }
                    }
                } else if (!cancelled.get()) {
                    // With no usable fallback the primary's failure is reported directly; the
                    // exception detail is not passed on to the callback.
                    mainHandler.post(() -> callback.onDownloadFailed("دانلود فایل دیتابیس با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                }
            }
        });
        return cancelled;
    }

    /**
     * دانلود فایل دیتابیس در فایل موقت .tmp و سپس انتقال به مسیر نهایی، با دنبال کردن ریدایرکت‌ها
     */
    private static void performDownloadDatabase(String urlString, File outputFile, DownloadCallback callback, AtomicBoolean cancelled) throws Exception {
        // The temp file sits beside the target, so the final rename stays within one directory;
        // for example data.db downloads as data.db.tmp.
        File tempFile = new File(outputFile.getParent(), outputFile.getName() + ".tmp");

        HttpURLConnection connection = null;
        try {
            URL currentUrl = new URL(urlString);

            // Each hop opens a new connection; a redirect with a Location moves on, while any
            // other code or a missing Location ends the loop with the last connection left for the
            // status check.
            for (int redirects = 0; redirects < MAX_REDIRECTS; redirects++) {
                if (cancelled.get()) return;

                connection = (HttpURLConnection) currentUrl.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestProperty("User-Agent", "EvteNix-Android/1.0");
                // Automatic following is off because HttpURLConnection does not follow a redirect
                // that changes protocol, such as http to https; the loop above handles that case.
                connection.setInstanceFollowRedirects(false);

                int responseCode = connection.getResponseCode();

                // 301, 302, 307 and 308 count as redirects; anything else, success or error, ends
                // the loop.
                if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                    && responseCode != 307 && responseCode != 308) {
                    break;
                }

                String location = connection.getHeaderField("Location");
                connection.disconnect();

                if (location == null) break;
                currentUrl = new URL(currentUrl, location); // a relative Location is resolved against the URL asked
            }

            if (connection == null) {
                throw new Exception("اتصال برقرار نشد");
            }

            int responseCode = connection.getResponseCode();
            // Only 200 is accepted; 206 or any error code throws, which the caller treats as a
            // reason to try the fallback.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("خطای سرور: " + responseCode);
            }

            // This is -1 when the server sends no length or the length exceeds int range; that
            // turns off percent progress and the completeness check below.
            int fileSize = connection.getContentLength();

            InputStream inputStream = connection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            long totalRead = 0;
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Cancellation closes both streams, removes the partial temp file and returns
                // without an exception, so neither a fallback nor a failure follows.
                if (cancelled.get()) {
                    outputStream.close();
                    inputStream.close();
                    tempFile.delete();
                    return;
                }

                outputStream.write(buffer, 0, bytesRead);
                totalRead += bytesRead;

                if (fileSize > 0) {
                    // totalRead is a long, so multiplying by 100 cannot overflow; example:
                    // 3,000,000 of 12,000,000 bytes gives 25.
                    int progress = (int) (totalRead * 100 / fileSize);
                    String sizeText = formatSize(totalRead) + " / " + formatSize(fileSize);
                    mainHandler.post(() -> callback.onProgressUpdate(progress, sizeText));
                } else {
                    String sizeText = formatSize(totalRead);
                    mainHandler.post(() -> callback.onProgressUpdate(0, sizeText));
                }
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // Example: a Content-Length of 2,000,000 with the stream ending at 1,500,000 throws
            // here; the catch removes the temp file, and any earlier outputFile survives because
            // it is only deleted after this check.
            if (fileSize > 0 && totalRead < fileSize) {
                throw new Exception("دانلود ناقص ماند");
            }

            // اگر فایل مقصد وجود داره، حذف کن
            if (outputFile.exists()) {
                // Removed first because the result of File.renameTo onto an existing file is
                // platform-dependent.
                outputFile.delete();
            }

            // تلاش mv ساده
            if (!tempFile.renameTo(outputFile)) {
                // اگر ناموفق بود، کپی کن
                copyFile(tempFile, outputFile);
                // Copying covers cases where rename fails, such as a move across file systems; the
                // temp file is removed once the copy is written.
                tempFile.delete();
            }
        } catch (Exception e) {
            // On any failure the partial temp file is removed and the exception is rethrown, so
            // the caller can try the fallback URL or report failure.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            throw e;
        } finally {
            if (connection != null) {
                // Runs on every exit, including cancellation and the early return inside the
                // redirect loop.
                connection.disconnect();
            }
        }
    }

    /**
     * دانلود فایل PDF جدید
     * ذخیره در: {appPrivateStorage}/evtenix/question/
     */
    public static AtomicBoolean download(String url, String fileName, DownloadCallback callback) {
        // With no fallback URL, any primary failure goes straight to onDownloadFailed.
        return download(url, fileName, null, callback);
    }

    /**
     * دانلود فایل کتاب خلاصه - ذخیره در: {appPrivateStorage}/evtenix/book/
     * @param PrimaryURL آدرس اصلی دانلود
     * @param fileName نام فایل
     * @param FallbackURL آدرس پشتیبان - اگر PrimaryURL جواب نداد
     * @param callback اینترفیس پاسخ
     * @return AtomicBoolean برای لغو دانلود
     */
    public static AtomicBoolean downloadBook(String PrimaryURL, String fileName, String FallbackURL, DownloadCallback callback) {
        // Unlike downloadDatabase there is no early return for an existing file: each call queues
        // a fresh download that replaces the file in the book folder.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        mainHandler.post(callback::onDownloadStart);

        String sanitizedName = sanitizeFileName(fileName);

        File downloadDir = getNewBookDownloadDir();
        File file = new File(downloadDir, sanitizedName + ".pdf");

        // Same primary-then-fallback flow as downloadDatabase, but through performDownload into
        // the book folder.
        executor.execute(() -> {
            try {
                performDownload(PrimaryURL, file, callback, cancelled);
                if (!cancelled.get()) {
                    mainHandler.post(() -> callback.onDownloadComplete(file));
                }
            } catch (Exception e) {
                if (!cancelled.get() && FallbackURL != null && !FallbackURL.isEmpty()) {
                    try {
                        performDownload(FallbackURL, file, callback, cancelled);
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadComplete(file));
                        }
                    } catch (Exception fallbackEx) {
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadFailed("دانلود با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                        }
                    }
                } else if (!cancelled.get()) {
                    mainHandler.post(() -> callback.onDownloadFailed("دانلود با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                }
            }
        });
        return cancelled;
    }

    /**
     * دانلود فایل PDF جدید با قابلیت PrimaryURL/FallbackURL
     * ذخیره در: {appPrivateStorage}/evtenix/question/
     * اگر دانلود از PrimaryURL با خطا مواجه بشه، خودکار FallbackURL امتحان می‌شه
     *
     * @param PrimaryURL آدرس اصلی دانلود
     * @param fileName نام فایل
     * @param FallbackURL آدرس پشتیبان - اگر PrimaryURL جواب نداد
     * @param callback اینترفیس پاسخ
     * @return AtomicBoolean برای لغو دانلود
     */
    public static AtomicBoolean download(String PrimaryURL, String fileName, String FallbackURL, DownloadCallback callback) {
        // Always downloads, even when a valid copy exists; checking for an existing file is left
        // to findExistingFile.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        mainHandler.post(callback::onDownloadStart);

        String sanitizedName = sanitizeFileName(fileName);

        // ساخت مسیر: {appPrivateStorage}/evtenix/question/
        File downloadDir = getNewDownloadDir();
        // This is the first path findExistingFile tries, so a finished download that passes the
        // size and header checks is found on the next lookup.
        File file = new File(downloadDir, sanitizedName + ".pdf");

        executor.execute(() -> {
            try {
                performDownload(PrimaryURL, file, callback, cancelled);
                if (!cancelled.get()) {
                    mainHandler.post(() -> callback.onDownloadComplete(file));
                }
            } catch (Exception e) {
                // اگر FallbackURL داده شده بود → تلاش نهایی
                if (!cancelled.get() && FallbackURL != null && !FallbackURL.isEmpty()) {
                    try {
                        performDownload(FallbackURL, file, callback, cancelled);
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadComplete(file));
                        }
                    } catch (Exception fallbackEx) {
                        if (!cancelled.get()) {
                            mainHandler.post(() -> callback.onDownloadFailed("دانلود با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                        }
                    }
                } else if (!cancelled.get()) {
                    mainHandler.post(() -> callback.onDownloadFailed("دانلود با خطا مواجه شد. لطفاً مجدد تلاش کنید."));
                }
            }
        });
        return cancelled;
    }

    /**
     * دانلود در فایل موقت .tmp و سپس انتقال به مسیر نهایی، با دنبال کردن ریدایرکت‌ها
     */
    private static void performDownload(String urlString, File outputFile, DownloadCallback callback, AtomicBoolean cancelled) throws Exception {
        // Same steps as performDownloadDatabase: manual redirects, 200 only, streaming into a .tmp
        // beside outputFile, a length check, then deleting the old file and moving the temp into
        // place.
        File tempFile = new File(outputFile.getParent(), outputFile.getName() + ".tmp");

        HttpURLConnection connection = null;
        try {
            URL currentUrl = new URL(urlString);

            for (int redirects = 0; redirects < MAX_REDIRECTS; redirects++) {
                if (cancelled.get()) return;

                connection = (HttpURLConnection) currentUrl.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestProperty("User-Agent", "EvteNix-Android/1.0");
                connection.setInstanceFollowRedirects(false);

                int responseCode = connection.getResponseCode();

                // The redirect test is written the other way round from performDownloadDatabase
                // but accepts the same four codes.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == 307 || responseCode == 308) {

                    String location = connection.getHeaderField("Location");
                    connection.disconnect();

                    if (location == null) break;
                    currentUrl = new URL(currentUrl, location); // a relative Location is resolved against the URL asked
                    continue;
                }
                break;
            }

            if (connection == null) {
                throw new Exception("اتصال برقرار نشد");
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("خطای سرور: " + responseCode);
            }

            int fileSize = connection.getContentLength();

            InputStream inputStream = connection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            long totalRead = 0;
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (cancelled.get()) {
                    outputStream.close();
                    inputStream.close();
                    tempFile.delete();
                    return;
                }

                outputStream.write(buffer, 0, bytesRead);
                totalRead += bytesRead;

                if (fileSize > 0) {
                    int progress = (int) (totalRead * 100 / fileSize);
                    String sizeText = formatSize(totalRead) + " / " + formatSize(fileSize);
                    mainHandler.post(() -> callback.onProgressUpdate(progress, sizeText));
                } else {
                    String sizeText = formatSize(totalRead);
                    mainHandler.post(() -> callback.onProgressUpdate(0, sizeText));
                }
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // A known length that was not reached throws before the previous file is deleted, so
            // an old copy survives a short download.
            if (fileSize > 0 && totalRead < fileSize) {
                throw new Exception("دانلود ناقص ماند");
            }

            // اگر فایل مقصد وجود داره، حذف کن (دانلود مجدد)
            if (outputFile.exists()) {
                outputFile.delete();
            }

            // تلاش mv ساده
            if (!tempFile.renameTo(outputFile)) {
                // اگر ناموفق بود، کپی کن
                copyFile(tempFile, outputFile);
                tempFile.delete();
            }
        } catch (Exception e) {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * کپی فایل - وقتی renameTo ناموفق باشد
     */
    private static void copyFile(File source, File dest) throws Exception {
        // Called only after renameTo fails; reads the source to its end and writes it to dest,
        // whose earlier content FileOutputStream discards on open.
        InputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(dest);

        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }

        out.close();
        in.close();
    }

    public static String sanitizeFileName(String fileName) {
        // Null gives "file"; otherwise each space and each of / \ : * ? " < > | becomes an
        // underscore, so "grade 10: set?" becomes "grade_10__set_". The same input always yields
        // the same name, which lets lookups and deletes find what a download wrote.
        if (fileName == null) return "file";
        return fileName
            .replace(' ', '_')
            .replace('/', '_')
            .replace('\\', '_')
            .replace(':', '_')
            .replace('*', '_')
            .replace('?', '_')
            .replace('"', '_')
            .replace('<', '_')
            .replace('>', '_')
            .replace('|', '_');
    }

    private static String formatSize(long bytes) {
        // Examples: 512 gives "512 B", 1536 gives "1.5 KB", 3,145,728 gives "3.00 MB";
        // Locale.ENGLISH keeps a dot separator and Latin digits whatever the device locale.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0);
        } else {
            return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * بررسی آیا فایل خراب است یا نه (وجود دارد ولی نامعتبر است)
     */
    public static boolean hasCorruptedFile(String fileName) {
        // findAnyExistingFile returns the first file that exists, and isValidFile deletes it when
        // it fails, so a true result also means that copy is now gone; later locations are not
        // examined.
        File file = findAnyExistingFile(fileName);
        return file != null && !isValidFile(file);
    }
}
