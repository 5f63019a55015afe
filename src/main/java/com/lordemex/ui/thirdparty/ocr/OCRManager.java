/*
 * Holds a lazily created shared instance whose initOCR starts background activation of the
 * STService OCR SDK for the application context, using the class's fixed app id and secret.
 */
package com.lordemex.ui.thirdparty.ocr;

import com.sensetime.service.STService;
import com.lordemex.ui.app.App;

public class OCRManager {

	private static final String APP_ID = "YOUR_SENSETIME_APP_ID";

	private static final String APP_SECRET = "YOUR_SENSETIME_APP_SECRET";

	private static OCRManager ocrManager;

	public void initOCR() {
		STService.getInstance(App.getsInstance()).activateInBackground(APP_ID, APP_SECRET);
	}

	public static synchronized OCRManager getOCRManager() {
		if (ocrManager == null){
			ocrManager = new OCRManager();
		}
		return ocrManager;
	}

}
