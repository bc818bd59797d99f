package ir.evtenix.app.webarts.hamrahpay.riyazi10.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.DatabaseAccess;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.FileDownloadHelper;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.G;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.R;

import java.io.File;

public class Book extends Fragment {


    //db
    DatabaseAccess databaseAccess;

    //field
    ImageView imgBookDownload;

    //button
    Button btnDownloadBook;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_book,container,false);

        //field
        btnDownloadBook=view.findViewById(R.id.btnDownloadBook);
        imgBookDownload=view.findViewById(R.id.imgBookDownload);

        //font
        btnDownloadBook.setTypeface(G.iranSansXMedium);

        //db
        databaseAccess=DatabaseAccess.getInstance(G.context);
        databaseAccess.open();

        String img_url=databaseAccess.getBook_image(G.book_id);
        databaseAccess.close();

        //set img
        String url="file:///android_asset/imagebook/"+img_url;
        Picasso.with(G.currentActivity).load(url).into(imgBookDownload);

        // Set initial button text
        updateButtonText();

        //send to book
        btnDownloadBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBook();
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update button text when returning to this screen
        updateButtonText();
    }

    private void updateButtonText() {
        // Use the helper method to check for existing files
        File existingFile = FileDownloadHelper.findExistingBookFile("" + G.book_id);

        if (existingFile != null) {
            // File exists, show "مشاهده متن کتاب درسی"
            btnDownloadBook.setText("مشاهده متن کتاب درسی");
        } else {
            // Check if there's a corrupted file
            if (FileDownloadHelper.hasCorruptedFile("" + G.book_id)) {
                btnDownloadBook.setText("دانلود مجدد متن کتاب");
            } else {
                // No file exists, show download button
                btnDownloadBook.setText("دانلود متن کتاب درسی");
            }
        }
    }

    public void startBook() {
        // Use the helper method to check for existing files
        File existingFile = FileDownloadHelper.findExistingBookFile("" + G.book_id);

        if (existingFile != null && existingFile.exists()) {
            // File exists, open PDF viewer
            G.goPDF(existingFile.getAbsolutePath());
        } else {
            // Delete any corrupted file before downloading
            FileDownloadHelper.deleteCorruptedFile("" + G.book_id);

            // File doesn't exist or was corrupted, start download
            String url_pdf1 = "https://books-primary.example/uploads/book/" + G.book_id + ".pdf";
            String url_pdf2 = "https://books-mirror.example/uploads/book/" + G.book_id + ".pdf";

            // Start the download from the primary or mirror address
            G.goDownloadBook(url_pdf1, url_pdf2, "" + G.book_id);
        }
    }
}
