// Stand-in for android-pdfview's PDFView (native library, not served): draws nothing. load() checks
// the file, counts its pages from the PDF's page objects and reports the default page to the
// OnPageChangeListener.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends SurfaceView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /**
         * The swipe direction is ignored, as nothing is laid out or drawn.
         */
        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public void load() {
            if (!file.isFile()) throw new FileNotFoundException(file.getAbsolutePath() + " does not exist");
            int pages = 0;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
                while (m.find()) pages++;
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            // The listener is called at once inside load, on the caller's thread, where the
            // library calls it only after decoding the file in the background.
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(defaultPage, pages);
        }
    }
}
