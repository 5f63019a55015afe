// Stand-in for android-pdfview's FileNotFoundException (native library, not served).
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {
    public FileNotFoundException(String message) {
        super(message);
    }
}
