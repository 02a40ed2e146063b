/*
 * Shows a document's attachment pages, one per row. Each page appears as HTML in a WebView, as an
 * image in a zoomable PhotoView, or as a PDF in a PDFView, with a page counter and file name. The
 * caller-set pages list drives both the count and the binding. showLinkCheckBox and
 * showDeleteButton are read on each bind, so a change appears once rows are rebound. Taps on the
 * delete button or link check box go to the DocumentActions callback with the attachment at that
 * row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.utils.photoview.PhotoView;

import app.model.Attachment;

import app.callbacks.DocumentActions;

import java.util.ArrayList;

public class DocumentPagesAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final DocumentActions actions;

    public boolean showLinkCheckBox = true;

    public boolean showDeleteButton = true;

    /**
     * Left null until the caller sets it; getItemCount and getItem treat null as an empty list.
     */
    public ArrayList<Attachment> pages;

    public DocumentPagesAdapter(Activity activity, DocumentActions actions) {
        this.activity = activity;
        this.actions = actions;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the XML layout params while
        // leaving RecyclerView to attach the row.
        View row = LayoutInflater.from(activity).inflate(R.layout.doc_fragment_, parent, false);
        return new DocumentPageViewHolder(row);
    }


    public class DocumentPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public PDFView pdfView;
        public WebView webView;
        public PhotoView photoView;

        public TextView pageCounterView;
        public ImageView deleteButton;

        public TextView fileNameView;
        public CheckBox linkCheckBox;

        @SuppressLint("SetJavaScriptEnabled")
        public DocumentPageViewHolder(View view) {
            super(view);

            pageCounterView = (TextView)view.findViewById(R.id.total_docs);
            photoView = (PhotoView)view.findViewById(R.id.doc_image);
            fileNameView = (TextView)view.findViewById(R.id.file_name);
            deleteButton = (ImageView)view.findViewById(R.id.image_delete);
            linkCheckBox = (CheckBox)view.findViewById(R.id.link_image);
            linkCheckBox.setOnClickListener(this);

            deleteButton.setOnClickListener(this);

            photoView.setZoomable(true);
            photoView.setImageBitmap(null);


            pdfView = (PDFView)view.findViewById(R.id.pdfView);

            // set html view configuration
            webView = (WebView)view.findViewById(R.id.invoice_webview);
            // Renders HTML at 100% scale with wide-viewport layout and pinch zoom but no on-screen
            // zoom buttons. A minimum font size of 18 stops small text from shrinking below that.
            webView.setInitialScale(100);
            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);
            set.setSupportZoom(true);
            set.setBuiltInZoomControls(true);
            set.setDisplayZoomControls(false);
            set.setUseWideViewPort(true);
            set.setMinimumFontSize(18);
            // Setting any WebViewClient keeps link navigation inside this WebView; the two
            // overrides add no behaviour of their own.
            webView.setWebViewClient(new WebViewClient() {
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                public void onPageFinished(WebView view, String url) {
                }
            });
        }

        @Override
        public void onClick(View v) {
            // A row already taken out of the list has no page left to act on.
            if (getItem(getAdapterPosition()) == null) return;
            // The delete action carries the row position as its third argument. The link action
            // carries the check box state after the tap, which has already toggled by the time
            // onClick runs.
            if (v.getId() == R.id.image_delete) {
                actions.onAction("deleteImage", getItem(getAdapterPosition()), getAdapterPosition());

            }
            else if (v.getId() == R.id.link_image) {
                actions.onAction("linkUnlink", getItem(getAdapterPosition()), linkCheckBox.isChecked());
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentPageViewHolder viewHolder = (DocumentPageViewHolder)holder;
        if (getItemCount() > position) {
            // Example: an attachment with empty html and a frame holding both a bitmap and
            // pdfBytes is shown as the image, and the PDF view stays hidden.
            Attachment attachment = getItem(position);
            // A non-empty html wins over frame. Within frame, bitmap wins over pdfBytes.
            if (attachment.html != null && !attachment.html.isEmpty()) {
                // Each branch hides the other viewers, because a recycled holder may still show
                // the viewer an earlier row used.
                viewHolder.pdfView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.webView.setVisibility(View.VISIBLE);
                viewHolder.pageCounterView.setText("1/1");
                try {
                    // Empty base URL and history URL; the html string itself is loaded as UTF-8
                    // text.
                    viewHolder.webView.loadDataWithBaseURL("", attachment.html, "text/html; charset=UTF-8", "utf-8", "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ex.getMessage();
                }
            }
            else if (attachment.frame != null) {
                viewHolder.webView.setVisibility(View.GONE);
                if (attachment.frame.bitmap != null) {
                    viewHolder.pdfView.setVisibility(View.GONE);
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                    viewHolder.photoView.setZoomable(true);
                    viewHolder.photoView.setImageBitmap(attachment.frame.bitmap);
                }
                else if (attachment.frame.pdfBytes != null) {
                    viewHolder.photoView.setVisibility(View.GONE);
                    viewHolder.pdfView.setVisibility(View.VISIBLE);
                    // Clears the previous document first, since a recycled holder may still hold
                    // another row's PDF.
                    viewHolder.pdfView.recycle();
                    viewHolder.pdfView.fromBytes(attachment.frame.pdfBytes).load();
                }
            }
            // Example: position 1 of three pages shows "2/3"; this replaces the "1/1" set in the
            // HTML branch.
            viewHolder.pageCounterView.setText((position + 1) + "/" + getItemCount());
            viewHolder.fileNameView.setText(attachment.fileName);
            // Visibility is set both ways on every bind, so a recycled holder picks up the current
            // flag.
            if (!showLinkCheckBox) viewHolder.linkCheckBox.setVisibility(View.GONE);
            else viewHolder.linkCheckBox.setVisibility(View.VISIBLE);
            if (!showDeleteButton) viewHolder.deleteButton.setVisibility(View.GONE);
            else viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (pages == null || pages.size() == 0) return 0;
        return pages.size();
    }

    public Attachment getItem(int position) {
        if (position < 0) return null;
        if (pages == null || pages.size() <= position) return null;
        return pages.get(position);
    }
}
