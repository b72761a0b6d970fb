/*
 * Shows a PDF that is stored encrypted on the device. onCreate reads the whole file named by the
 * "url" extra, decrypts it with AES in CTR mode using the static key and IV, and gives the
 * plaintext bytes to the PDFView. The navigation controls get their listeners only after the first
 * render. The page-change callback keeps currentPage and pageCount up to date for onClick's first,
 * last, previous and next jumps. Tapping the page chip opens a dialog listing every page; choosing
 * one calls onPageClicked, which jumps to that page and closes the dialog.
 */
package com.renvinex.thbmmbod;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.PageNumberAdapter;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.android.material.chip.Chip;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ViewDownloadedPDF extends AppCompatActivity implements View.OnClickListener, PageNumberAdapter.OnPageClickListener {
    PDFView pdfView;
    Toolbar toolbar;
    LinearLayout loadingLayout;
    Chip pageNumberChip;
    RelativeLayout pageControllerLayout;
    /**
     * Zero-based index of the shown page, written only by the page-change callback.
     */
    int currentPage;
    int pageCount;
    ImageView firstPageButton;
    ImageView lastPageButton;
    ImageView backPageButton;
    ImageView nextPageButton;
    /**
     * Stays null until onCreate builds it, and the decrypt-and-load block runs only while it is
     * still null.
     */
    Cipher cipher = null;
    /** Also the key and iv of the stored PDFs: AppHelper.downloadSong encrypts with them. */
    public static final byte[] keyBytes = "KEY_PLACEHOLDER_".getBytes();
    /**
     * Passed to IvParameterSpec in onCreate; decryption reproduces the plaintext only if these
     * bytes and keyBytes match the ones used to encrypt the file.
     */
    public static final byte[] ivBytes = "KEY_PLACEHOLDER_".getBytes();
    SecretKeySpec secretKey;
    /**
     * Set only when the page chip is tapped; onPageClicked dismisses it, so it is assigned before
     * any page can be picked from it.
     */
    AlertDialog pageDialog;
    public int selectedPage = 0;

    @Override
    public void onPageClicked(int page) {
        selectedPage = page;
        pdfView.jumpTo(selectedPage);
        pageDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Each branch returns, so one tap triggers exactly one navigation action, chosen by the
        // tapped view's id.
        if (view.getId() == R.id.firstPage) {
            pdfView.jumpTo(0);
            return;
        }
        if (view.getId() == R.id.last) {
            pdfView.jumpTo(pageCount);
            return;
        }
        if (view.getId() == R.id.backPage) {
            // On the first page (index 0) the back button does nothing.
            if (currentPage < 1) {
                return;
            }
            pdfView.jumpTo(currentPage - 1);
            return;
        }
        if (view.getId() == R.id.nextPage) {
            if (currentPage > pageCount - 1) {
                return;
            }
            pdfView.jumpTo(currentPage + 1);
            return;
        }
        if (view.getId() == R.id.pageNumber) {
            // The selection starts at the page currently shown.
            selectedPage = currentPage;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView.
            View selectorView = getLayoutInflater().inflate(R.layout.page_number_selector_layout, null);
            RecyclerView pageNumberRecyclerView = selectorView.findViewById(R.id.pageNumberList);

            ArrayList<String> pages = new ArrayList<>();
            // Labels are one-based; with a pageCount of 3 the list reads "1", "2", "3".
            for (int i = 0; i < pageCount; i++) {
                pages.add(i + 1 + "");
            }
            PageNumberAdapter pageNumberAdapter = new PageNumberAdapter(pages,this);
            pageNumberRecyclerView.setAdapter(pageNumberAdapter);
            pageNumberRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

            builder.setTitle("Please Select Page");
            builder.setCancelable(true);
            builder.setView(selectorView);
            pageDialog = builder.create();
            pageDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdfactivity);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingLayout.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        pageNumberChip = (Chip) findViewById(R.id.pageNumber);
        backPageButton = (ImageView) findViewById(R.id.backPage);
        firstPageButton = (ImageView) findViewById(R.id.firstPage);
        lastPageButton = (ImageView) findViewById(R.id.last);
        nextPageButton = (ImageView) findViewById(R.id.nextPage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        String url = getIntent().getStringExtra("url");
        pageControllerLayout = (RelativeLayout) findViewById(R.id.pageController);
        if (cipher == null) {
            secretKey = new SecretKeySpec(keyBytes, "AES");
            try {
                // The stored file is AES/CTR encrypted; decrypt it fully in memory before display
                File file = new File(url);
                // CTR with NoPadding turns the cipher into a stream, so the decrypted output has
                // the same length as the file, byte for byte.
                cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized from the file length cast to int, so the whole file and its
                // decrypted copy are both held in memory.
                byte[] inputBytes = new byte[((int) file.length())];
                in.read(inputBytes);
                byte[] outputBytes = cipher.doFinal(inputBytes);
                // The viewer reads from the decrypted bytes, so no plaintext copy of the file is
                // written to disk here.
                PDFView.Configurator pdfConfigurator = pdfView.fromBytes(outputBytes);
                pdfConfigurator.swipeHorizontal(true);
                pdfConfigurator.enableSwipe(true);
                pdfConfigurator.onLoad(new OnLoadCompleteListener() {

                    @Override
                    public void loadComplete(int nbPages) {

                    }
                });
                pdfConfigurator.onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages) {
                        // The controls are wired here, after the first render, so taps before the
                        // document appears do nothing.
                        loadingLayout.setVisibility(View.GONE);
                        pageControllerLayout.setVisibility(View.VISIBLE);
                        nextPageButton.setOnClickListener(ViewDownloadedPDF.this);
                        backPageButton.setOnClickListener(ViewDownloadedPDF.this);
                        firstPageButton.setOnClickListener(ViewDownloadedPDF.this);
                        lastPageButton.setOnClickListener(ViewDownloadedPDF.this);
                        pageNumberChip.setOnClickListener(ViewDownloadedPDF.this);
                    }
                });
                pdfConfigurator.onDraw(new OnDrawListener() {

                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                    }
                });
                pdfConfigurator.onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Shown one-based; page 0 of a 12-page document reads "1/12".
                        pageNumberChip.setText(page + 1 + "/" + pageCount);
                        currentPage = page;
                        ViewDownloadedPDF.this.pageCount = pageCount;
                    }
                });
                pdfConfigurator.onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(getApplicationContext(), "Document Can't Open", Toast.LENGTH_SHORT).show();
                    }
                });
                pdfConfigurator.spacing(10);
                pdfConfigurator.load();
                // Closed after load is requested; by then every byte has already been copied into
                // inputBytes.
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
