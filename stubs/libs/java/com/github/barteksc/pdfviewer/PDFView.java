// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, whose pdfium natives can't load on this JVM):
// shows the PDF file's name and page count instead of rendering it.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The library's view renders each page with pdfium and loads the file on a background task; this
 * stub only reads the whole file on the calling thread and shows its name and a count of Page
 * objects as text.
 */
public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public void load() {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                String text = new String(data, "ISO-8859-1");
                if (!text.startsWith("%PDF-"))
                    throw new IOException("not a PDF: " + file);
                Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
                int pages = 0;
                while (m.find())
                    pages++;
                setText(file.getName() + "\n" + pages + " صفحه");
            } catch (IOException e) {
                onErrorListener.onError(e);
            }
        }
    }
}
