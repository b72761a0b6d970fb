/*
 * Downloads a PDF from the URL in the "url" extra and shows it with the same page controls as
 * ViewDownloadedPDF. onCreate reads the extras and starts PdfLoadTask. On a background thread, the
 * task may first post a view-count request for the document, then opens an HTTP connection and
 * returns a buffered stream only when the response is 200. onPostExecute, on the UI thread, gives
 * that stream to the PDFView and registers the listeners: the controls are wired after the first
 * render, and page changes update currentPage and pageCount for onClick and the page dialog.
 */
package com.renvinex.thbmmbod;

import android.graphics.Canvas;
import android.os.AsyncTask;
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
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;
import com.renvinex.utils.RequestSender;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ViewPDFActivity extends AppCompatActivity implements View.OnClickListener, PageNumberAdapter.OnPageClickListener {
    PDFView pdfView;
    Toolbar toolbar;
    LinearLayout loadingLayout;
    AlertDialog pageDialog;
    int currentPage;
    int pageCount;
    ImageView firstPageButton;
    /**
     * Comes from the "id" extra and is sent with the view-count request.
     */
    String documentId;
    ImageView lastPageButton;
    /**
     * Built from the application context in onCreate; PdfLoadTask uses it off the main thread to
     * build the request.
     */
    AppHelper helper;
    ImageView backPageButton;
    ImageView nextPageButton;
    Chip pageNumberChip;
    RelativeLayout pageControllerLayout;
    public int selectedPage = 0;

    @Override
    public void onPageClicked(int page) {
        selectedPage = page;
        pdfView.jumpTo(selectedPage);
        pageDialog.dismiss();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.firstPage) {
            pdfView.jumpTo(0);
            return;
        }
        if (view.getId() == R.id.last) {
            pdfView.jumpTo(pageCount);
            return;
        }
        if (view.getId() == R.id.backPage) {
            // Back is ignored on page index 0.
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
            selectedPage = currentPage;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View selectorView = getLayoutInflater().inflate(R.layout.page_number_selector_layout, null);
            RecyclerView pageNumberRecyclerView = selectorView.findViewById(R.id.pageNumberList);

            ArrayList<String> pages = new ArrayList<>();
            // Builds one label per page, from "1" up to pageCount.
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

    class PdfLoadTask extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            // Runs only when AppConfig.isUpdateViews is set; it posts a "single_song" request with
            // documentId and the device user id, and the response is not used.
            if (AppConfig.isUpdateViews) {
                RequestSender.post(AppConfig.serverUrl, helper.getAPIRequest("single_song", 0, "", documentId, "", "", "", "", "", "", "", "", "", "", "", new DeviceInfo(getApplicationContext()).getUserId(), "", null));
            }
            // Stays null when the server answers with any code other than 200 or when an
            // IOException is thrown.
            InputStream inputStream = null;
            try {
                // The cast holds for both http and https URLs, because HttpsURLConnection extends
                // HttpURLConnection.
                HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
                // getResponseCode sends the request and waits for the status before the body
                // stream is opened.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is returned unread; PDFView consumes it after onPostExecute hands it
            // over.
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream input) {
            // onPostExecute runs on the UI thread, so it can configure the view and later touch
            // the loading and control layouts.
            PDFView.Configurator pdfConfigurator = pdfView.fromStream(input);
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
                    // Hides the spinner and shows the controls only once the first page has been
                    // drawn.
                    loadingLayout.setVisibility(View.GONE);
                    pageControllerLayout.setVisibility(View.VISIBLE);
                    nextPageButton.setOnClickListener(ViewPDFActivity.this);
                    backPageButton.setOnClickListener(ViewPDFActivity.this);
                    firstPageButton.setOnClickListener(ViewPDFActivity.this);
                    lastPageButton.setOnClickListener(ViewPDFActivity.this);
                    pageNumberChip.setOnClickListener(ViewPDFActivity.this);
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
                    // Keeps the chip text and the navigation state in step; for example, page 4 of
                    // 10 shows "5/10" and sets currentPage to 4.
                    pageNumberChip.setText(page + 1 + "/" + pageCount);
                    currentPage = page;
                    ViewPDFActivity.this.pageCount = pageCount;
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
        }
        /**
         * Adds nothing beyond the superclass.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdfactivity);
        helper = new AppHelper(getApplicationContext());
        pdfView = (PDFView) findViewById(R.id.pdfView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        documentId = getIntent().getStringExtra("id");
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
        // The URL is passed in as strings[0] of doInBackground.
        new PdfLoadTask().execute(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
