/*
 * Downloads the attestation PDF for the stored AttestationActiv record, saves it in the public
 * Documents folder and tells the profile screen how it went. onHandleIntent goes on only when
 * write-storage permission is granted. loadAttestationActiv then reads the record from shared
 * preferences, takes the value after "?nia=" in its URL and builds the download address from
 * CCAS_ACTIV_ATTESTATION_URL. downloadAttestationActiv runs the Retrofit call synchronously and
 * hands the result to a callback, which saves the body through savePdf, stamps the record with the
 * file path and the time, and stores it back. Once a request is made its outcome is broadcast with
 * a success flag, while the early returns before that send nothing.
 */
package fr.lanroren.maccas.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import fr.lanroren.maccas.model.AttestationActiv;
import fr.lanroren.maccas.network.interfaces.PdfActiv;
import fr.lanroren.maccas.network.retrofit.Activ;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.activity.MyProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Le service se charge de télécharger le pdf attestation Activ et de le stocker
 * dans le dossier Documents.
 */
public class AttestationActivService extends IntentService {

    private static final String TAG = "AttestationActivService";

    /**
     * Set in loadAttestationActiv and read later in the response callback, so the same object is
     * updated and written back.
     */
    private AttestationActiv attestationActiv;
    /**
     * Holds the PDF saved by the last response, or null when saving failed.
     */
    private File file;

    /**
     * The name given to super names the IntentService worker thread.
     */
    public AttestationActivService() {
        super("AttestationActivService");
        attestationActiv = null;
        file = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent carries no data the service reads, so only a null one is filtered out.
        if (intent == null)
            return;

        // Without the permission the service ends silently with no broadcast.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadAttestationActiv();
        }
    }

    private void loadAttestationActiv() {
        attestationActiv = AttestationActiv.getFromSharedPreferences(this);

        // With no record or no URL there is nothing to download, and no broadcast is sent.
        if (attestationActiv == null || attestationActiv.getUrl() == null)
            return;

        // For a stored URL like "…/attestationpdf?nia=123" the split gives ["…/attestationpdf",
        // "123"], and index 1 fills the %s of CCAS_ACTIV_ATTESTATION_URL; text after a second
        // "?nia=" would land in index 2 and be dropped.
        String urlExploded[] = attestationActiv.getUrl().split("\\?nia=");

        // A URL without "?nia=" gives one element, so no request is made.
        if (urlExploded.length > 1) {
            String url = String.format(Locale.getDefault(), MaCcasApplication.CCAS_ACTIV_ATTESTATION_URL, urlExploded[1]);
            Log.d(TAG, "loadAttestationActiv: url " + url);
            downloadAttestationActiv(url);
        }
    }

    private void downloadAttestationActiv(String url) {
        // downloadWithUrl receives the full URL built by loadAttestationActiv.
        Call<ResponseBody> call = Activ.getClient()
                .create(PdfActiv.class)
                .downloadWithUrl(url);

        // The call runs on the service's worker thread, so onHandleIntent returns, and the service
        // stops itself, only once the file, the stored record and the broadcast are done.
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Only 2xx codes count as success; any other code is logged and broadcast as a
                // failure.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: " + response.code());

                    // If saving fails, nothing is stored and a failure is broadcast.
                    file = savePdf(response.body());

                    if (file != null) {
                        attestationActiv.setLastUpdate(getCurrentDate());
                        attestationActiv.setFilePath(file.getAbsolutePath());
                        // Writing the record back keeps the new path and date after the service
                        // stops.
                        AttestationActiv.setToSharedPreferences(attestationActiv, AttestationActivService.this);
                        Log.d(TAG, "onResponse: attestationActiv " + attestationActiv);
                        sendBroadcastToMyProfile(true);
                    } else {
                        sendBroadcastToMyProfile(false);
                    }
                } else {
                    Log.d(TAG, "onResponse: " + response.code());
                    sendBroadcastToMyProfile(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                sendBroadcastToMyProfile(false);
            }
        };
        try {
            // execute blocks until the response arrives, so savePdf streams the body inside
            // onResponse, still on this thread.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            // An I/O failure of execute takes the same failure path, which broadcasts false.
            callback.onFailure(call, e);
        }
    }

    private File savePdf(ResponseBody responseBody) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File outputFile = null;

        File targetDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        // If the folder cannot be made, opening the FileOutputStream below throws and the method
        // returns null.
        if (!targetDirectory.isDirectory()){
            Log.d(TAG, "savePdf: is not directory " + Environment.DIRECTORY_DOCUMENTS);
            targetDirectory.mkdirs();
        } else {
            Log.d(TAG, "savePdf: is directory " + Environment.DIRECTORY_DOCUMENTS);
        }

        // The file name is fixed, so each download overwrites the previous attestation.
        outputFile = new File(targetDirectory, "attestation_activ.pdf");

        try {
            // Copies in 4096-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read are written.
            byte[] fileReader = new byte[4096];
            inputStream = responseBody.byteStream();
            outputStream = new FileOutputStream(outputFile);

            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "savePdf: ", e);
            // On a copy error any partly written file stays on disk, but null is returned, so the
            // record is not updated.
            return null;
        } finally {
            // Both streams are closed whether the copy worked or not; close errors are only logged
            // and do not change the returned value.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "savePdf: ", e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "savePdf: ", e);
                }
            }
        }
        return outputFile;
    }

    @SuppressWarnings("deprecation")
    private String getCurrentDate() {
        Date date = new Date();
        // android.icu SimpleDateFormat exists from API 24 (N); older devices use java.text. Both
        // give day/month/year and 24-hour hours:minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new android.icu.text.SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
        } else {
            return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
        }
    }

    private void sendBroadcastToMyProfile(Boolean success) {

        // setAction replaces "MY_CUSTOM_ACTION", so receivers must filter on
        // AttestationBroadcastReceiver.ACTION_SUCCESS.
        Intent intent = new Intent("MY_CUSTOM_ACTION");
        intent.setAction(MyProfileActivity.AttestationBroadcastReceiver.ACTION_SUCCESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The flag goes in as a Boolean extra under the key "success".
        intent.putExtra("success", success);
        sendBroadcast(intent);
    }
}
