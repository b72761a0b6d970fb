/*
 * Lets a signed-in user suggest a song by entering a title and a description and attaching an
 * image, then uploads them. Tapping the image area checks storage permission and opens a system
 * chooser. The result handler stores both the resolved file path and a decoded bitmap for the
 * preview. The submit button checks title, description and image in that order, then either asks
 * the user to log in or calls submitSuggestion, which runs an UploadTask built from the form
 * fields. On a result of "1" the form is cleared so a fresh suggestion can start.
 */
package com.renvinex.thbmmbod;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;

import app.ui.tasks.UploadTask;
import app.data.callbacks.ApiCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class SuggestionActivity extends AppCompatActivity {
    AppHelper helper;
    ImageView songImage;
    TextView descText;
    TextView titleText;
    Button submitButton;
    LinearLayout songImageLayout;
    Toolbar toolbar;
    /**
     * An empty string means no image has been chosen; the submit check tests for exactly this
     * value, and a successful upload resets it.
     */
    String imagePath = "";
    /**
     * Tags the chooser request so onActivityResult can recognise its own result.
     */
    private int imageRequestCode = 1;
    /**
     * Used only for the on-screen preview; the upload sends the file at imagePath, not this
     * bitmap.
     */
    Bitmap selectedBitmap;
    ProgressDialog progressDialog;

    /**
     * Returns true only when the needed permission is already held; otherwise it starts a
     * permission request with code 102 and returns false.
     */
    private Boolean checkStoragePermission() {
        // From Android Q on, read access is checked; on older versions, write access is checked
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            } else {

                return true;
            }
        } else {
            // The SDK check sends versions below Marshmallow, which grant permissions at install
            // time, to the else branch, so they return true.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            } else {

                return true;
            }
        }
        // Reached only after a request was issued, so the tap that caused it does not open the
        // picker; the user has to tap again once permission is granted.
        return false;
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that can supply an image, and its result comes
        // back tagged with imageRequestCode.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips cancelled picks and results without a URI, so getData is non-null inside the
        // block.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            // This path is what the submit check validates and what the upload File is built from,
            // so it is set before the bitmap is decoded.
            imagePath = helper.getFilePath(imageUri);
            try {
                // If decoding fails, only the stack trace is printed; imagePath is already set, so
                // the form can still be submitted without a preview.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                selectedBitmap = bitmap;
                songImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(msg);
        // The button's listener is empty, so pressing it just closes the dialog.
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Reads the title, description and imagePath at call time, so they must already have passed
     * the checks in the submit listener.
     */
    public void submitSuggestion() {
        if (helper.isNetworkAvailable()) {
            // The request uses the "song_suggest" action and carries the title, the session user
            // id, the description and the image file, with empty strings in the unused slots.
            new UploadTask(new ApiCallback() {
                @Override
                public void onStart() {
                    // Shows the dialog created in onCreate; onResult dismisses it whatever the
                    // outcome.
                    progressDialog.show();
                }

                @Override
                public void onResult(String sendResult, String result, String resultMessage) {
                    progressDialog.dismiss();
                    // "1" means success, "-1" means unauthorised access, and any other code shows
                    // a generic server-error toast.
                    switch (result) {
                        case "1":
                            // Clearing the path puts the form back to its no-image state, so the
                            // next submission needs a new image.
                            imagePath = "";
                            selectedBitmap = null;
                            titleText.setText("");
                            descText.setText("");
                            songImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_song));
                            showSuccessDialog(resultMessage);
                            break;
                        case "-1":
                            helper.showErrorDialog(getString(R.string.error_unauth_access), resultMessage);
                            break;
                        default:
                            Toast.makeText(SuggestionActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, helper.getAPIRequest("song_suggest", 0, "", "", "", "", "", "", "", "", "", "", "", titleText.getText().toString(), "", AppConfig.session.getUserId(), descText.getText().toString(), new File(imagePath))
            ).execute();
        } else {
            // Without a network connection, nothing is sent and the form keeps its contents.
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // The helper must exist before any click or result handler runs, because both use it.
        helper = new AppHelper(this);
        helper.applyWindowStyle(getWindow());
        helper.applyWindowTheme(getWindow());
        // A single progress dialog is created here and reused for every upload.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        toolbar = (Toolbar) findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songImageLayout = (LinearLayout) findViewById(R.id.ll_sugg);
        submitButton = (Button) findViewById(R.id.button_sugg_submit);
        songImage = (ImageView) findViewById(R.id.iv_sugg_song);
        descText = (TextView) findViewById(R.id.et_sugg_desc);
        titleText = (TextView) findViewById(R.id.et_sugg_title);

        submitButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.primary)));

        songImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    openImagePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and only the first failure shows a toast; for example,
                // an empty title with an empty description reports only the title.
                if (titleText.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_title), Toast.LENGTH_SHORT).show();
                } else if (descText.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_desc), Toast.LENGTH_SHORT).show();
                } else if (imagePath != null && imagePath.equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.select_song_image), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isLoggedIn) {
                    submitSuggestion();
                } else {
                    helper.showLoginDialog();
                }

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button; the call still falls through to
        // super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
