/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView and its Configurator, from a PDF library
 * that no registry here serves and that renders natively. It renders nothing: load() reads the
 * page count from the file and calls the app's listeners in the order the library calls them
 * (load complete, page scroll and change, initial render, then a draw of the shown page).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps page state in the view and in the Configurator stored as loaded, both of which recycle()
 * clears. Every page is treated as filling the view, so page sizes and offsets come from the
 * view's own size, not from the document. The page count comes from a regex run over the whole
 * file after it is read into memory.
 */
public class PDFView extends View {
    /** A page object; the page tree's "/Type /Pages" nodes do not match. */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /** The configuration of the loaded document, null until it has loaded. */
    private Configurator loaded;
    /** A load asked for before the view had a size; the library waits for one, as here. */
    private Configurator waiting;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void jumpTo(int page, boolean withAnimation) {
        if (loaded == null) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (loaded.onPageScroll != null) {
            loaded.onPageScroll.onPageScrolled(currentPage, pageCount > 1 ? currentPage / (pageCount - 1f) : 0);
        }
        if (loaded.onPageChange != null) {
            loaded.onPageChange.onPageChanged(currentPage, pageCount);
        }
        if (loaded.onDraw != null) {
            // The library hands onDraw the view's own canvas and the page's size while drawing.
            // Here the listener gets a blank bitmap the size of the view, so anything it draws is
            // never shown.
            Bitmap pageBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            loaded.onDraw.onLayerDrawn(new Canvas(pageBitmap), pageBitmap.getWidth(), pageBitmap.getHeight(), currentPage);
        }
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    public void recycle() {
        waiting = null;
        loaded = null;
        pageCount = 0;
        currentPage = 0;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Each page fills the view here, so a horizontal strip is offset by whole view widths. */
    public float getCurrentXOffset() {
        return loaded != null && loaded.swipeHorizontal ? -currentPage * getWidth() : 0;
    }

    public SizeF getPageSize(int pageIndex) {
        return loaded == null ? new SizeF(0, 0) : new SizeF(getWidth(), getHeight());
    }

    public int getPageAtPositionOffset(float positionOffset) {
        return Math.min(pageCount - 1, (int) (positionOffset * pageCount));
    }

    /** Zoom and quality only shape the rendering, which the stand-in does not do. */
    public void setMinZoom(float minZoom) {
    }

    public void setMidZoom(float midZoom) {
    }

    public void setMaxZoom(float maxZoom) {
    }

    public void useBestQuality(boolean bestQuality) {
    }

    public void enableRenderDuringScale(boolean renderDuringScale) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (waiting != null && w > 0 && h > 0) {
            waiting.load();
        }
    }

    /** A single tap goes to the tap listener, as the library's gesture handler passes it on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library reports only a confirmed single tap. Here every finger lift counts,
        // including the end of a drag or either tap of a double tap.
        if (event.getAction() == MotionEvent.ACTION_UP && loaded != null && loaded.onTap != null) {
            loaded.onTap.onTap(event);
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;
        private OnPageScrollListener onPageScroll;
        private OnRenderListener onRender;
        private OnTapListener onTap;
        private int defaultPage;
        private boolean swipeHorizontal;
        private String password;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            onDraw = onDrawListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            onLoad = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            onPageScroll = onPageScrollListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            onError = onErrorListener;
            return this;
        }

        /** Pages are never rendered here, so no page can fail. */
        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            onPageChange = onPageChangeListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            onRender = onRenderListener;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            onTap = onTapListener;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            return this;
        }

        /**
         * Counts the page objects of the file. A file that cannot be read or has no page, or an
         * encrypted one opened without a password, goes to the error listener.
         */
        public void load() {
            if (getWidth() == 0 || getHeight() == 0) {
                waiting = this;
                return;
            }
            recycle();
            int count = 0;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                String text = new String(bytes, "ISO-8859-1");
                for (Matcher m = PAGE.matcher(text); m.find(); ) {
                    count++;
                }
                // Any non-empty password passes here, while the library decrypts with it and
                // reports a wrong one as an error. The check only looks for the text /Encrypt
                // anywhere in the file.
                if (count == 0 || (text.contains("/Encrypt") && (password == null || password.isEmpty()))) {
                    throw new IOException("Cannot open " + file);
                }
            } catch (IOException e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            loaded = this;
            pageCount = count;
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
            jumpTo(defaultPage, false);
            if (onRender != null) {
                onRender.onInitiallyRendered(pageCount);
            }
        }
    }
}
