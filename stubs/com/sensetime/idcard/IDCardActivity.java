// Stand-in for the SenseTime OCR SDK's ID-card scanner screen (native SDK, not served). There is no
// camera: it closes at once, with result 0 (cancelled), or, when a test has called
// setNextScan(card, image), with result 1 and that card and image as the scanner returns them.
package com.sensetime.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IDCardActivity extends Activity {
    private static IDCard nextCard;
    private static byte[] nextImage;

    /** Test hook: what the next scan "reads" off the card (one scan). */
    public static void setNextScan(IDCard card, byte[] image) {
        nextCard = card;
        nextImage = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextCard == null) {
            setResult(0);
        } else {
            setResult(1, new Intent().putExtra("com.sensetime.card.scanResult", nextCard)
                    .putExtra("com.sensetime.card.rectifiedImage", nextImage));
            nextCard = null;
            nextImage = null;
        }
        finish();
    }
}
