/*
 * Draws the first page of the stored attestation PDF as one bitmap in an ImageView;
 * MyProfileActivity opens it when no external PDF viewer is available. onCreate reads the file
 * path from shared preferences and hands it to renderPdf.
 */
package fr.lanroren.maccas.ui.activity;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.AttestationActiv;

import java.io.File;
import java.io.IOException;

public class PdfActivity extends AppCompatActivity {
    private static final String TAG = "PdfActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        // Expects a stored record with a file path; MyProfileActivity only reaches this screen
        // after checking that the path is set.
        String filePath = AttestationActiv.getFromSharedPreferences(this.getApplicationContext()).getFilePath();
        renderPdf(new File(filePath));
    }

    private void renderPdf(File pdfFile) {
        try {
            // PdfRenderer exists only from API 21, so on older devices the ImageView stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The renderer closes the file descriptor it is given when it is closed.
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
                PdfRenderer.Page page = renderer.openPage(0);
                // One pixel per point at 4 bytes each, so a 612 by 792 page needs a bitmap of
                // about 1.9 MB.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                renderer.close();
                ImageView imageView = findViewById(R.id.image_view);
                imageView.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            Log.e(TAG, "renderPdf: ", e);
        }
    }
}
