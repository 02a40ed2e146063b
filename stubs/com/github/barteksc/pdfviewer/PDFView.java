// Stand-in for com.github.barteksc:android-pdf-viewer (PDFView): not served here, and it is a
// renderer. It keeps the exact bytes it was given and shows one plain placeholder page for each
// page a PDF declares; the pages themselves are not drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PDF view: fromBytes(bytes).load() records the bytes and lists "Page i / n" placeholders.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern PAGE_MARKER = Pattern.compile("/Type\\s*/Page(?!s)");

    /** The bytes of the last load, null when nothing is loaded. */
    byte[] bytes;

    private int pageCount;

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public void recycle() {
        bytes = null;
        pageCount = 0;
        pages.removeAllViews();
    }

    public int getPageCount() {
        return pageCount;
    }

    private void show(byte[] data) {
        recycle();
        bytes = data;
        if (data == null)
            return;
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-"))
            return;
        int count = 0;
        Matcher matcher = PAGE_MARKER.matcher(text);
        while (matcher.find())
            count++;
        pageCount = Math.max(count, 1);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        for (int i = 1; i <= pageCount; i++) {
            TextView page = new TextView(getContext());
            page.setText("Page " + i + " / " + pageCount);
            page.setGravity(Gravity.CENTER);
            page.setTextColor(Color.DKGRAY);
            page.setPadding(pad, pad * 4, pad, pad * 4);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            frame.setStroke((int) Math.max(1, density), Color.GRAY);
            page.setBackground(frame);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            pages.addView(page, params);
        }
    }

    /**
     * Load settings for one source; only load() is used.
     */
    public class Configurator {

        private final byte[] source;

        private Configurator(byte[] source) {
            this.source = source;
        }

        public void load() {
            show(source);
        }
    }
}
