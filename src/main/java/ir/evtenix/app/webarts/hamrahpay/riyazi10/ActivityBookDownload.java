package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class ActivityBookDownload extends AppCompatActivity {
    ImageView imgBookList;
    ImageView imgCloseDialog;
    Button btnDownloadBook;
    TextView txtTitleListItemBook;
    Animation rotate180;
    ImageView imgMoon;
    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
        // Actualiza el botón cada vez que el usuario regresa a esta pantalla
        updateButtonText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_download);

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        btnDownloadBook = findViewById(R.id.btnDownloadBook);
        txtTitleListItemBook = findViewById(R.id.txtTitleListItemBook);
        imgBookList = findViewById(R.id.imgBookList);
        imgCloseDialog = findViewById(R.id.imgCloseDialog);

        txtTitleListItemBook.setTypeface(G.iranSansXMedium);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5)
                .oval(false)
                .build();
        Picasso.with(G.currentActivity)
                .load(ActivityChapterList.bookAddress)
                .transform(transformation)
                .into(imgBookList);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitleListItemBook.setText(ActivityChapterList.bookName);
        Animate();
        btnDownloadBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              startBook();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("NEED_AGAIN_DOWNLOAD"))
            startBook();
    }

    private void Animate() {
        imgMoon = findViewById(R.id.imgMoon);
        // load the animation
        rotate180 = AnimationUtils.loadAnimation(this,
                R.anim.rotate);
        // apply animation to image view
        imgMoon.startAnimation(rotate180);
    }

    /**
     * Actualiza el texto del botón según si el archivo PDF existe o no
     */
    private void updateButtonText() {
        // The corrupt check goes first and runs once (from onResume): finding a corrupt file deletes it
        if (FileDownloadHelper.hasCorruptedFile(G.book_id + "")) {
            btnDownloadBook.setText("دانلود مجدد متن کتاب");
        } else if (FileDownloadHelper.findExistingBookFile(G.book_id + "") != null) {
            btnDownloadBook.setText("مشاهده متن کتاب درسی");
        } else {
            btnDownloadBook.setText("دانلود متن کتاب درسی");
        }
    }

    public void startBook(){
        // Verificar si el archivo PDF ya existe
        File existingFile = FileDownloadHelper.findExistingBookFile(G.book_id + "");
        
        if (existingFile != null && existingFile.exists()) {
            // El archivo ya existe, abrirlo directamente
            G.goPDF(existingFile.getAbsolutePath());
        } else {
            // Verificar conectividad primero
            if (!G.isNetworkAvailableWithToast(G.currentActivity)) {
                return; // No continuar si no hay conectividad
            }
            
            // Limpiar archivos corruptos antes de descargar
            FileDownloadHelper.deleteCorruptedFile(G.book_id + "");
            
            // El archivo no existe, proceder con la descarga
            G.goDownloadBook("https://download-a.example/uploads/book/" + G.book_id + ".pdf",
                  "https://download-b.example/uploads/book/" + G.book_id + ".pdf",
                    G.book_id + "");
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
