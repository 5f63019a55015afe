// Stand-in for the SenseTime OCR SDK's IDCardRecognizer (native SDK, not served): only its Mode.
package com.sensetime.idcard;

public class IDCardRecognizer {
    public enum Mode {
        FRONT, BACK
    }
}
