/*
 * Starts ACRA crash reporting when the application process is created; the class annotation makes
 * reports go out silently.
 */
package com.galleVio;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "feedback@mail.example", mode = ReportingInteractionMode.SILENT, resToastText = R.string.app_name)
public class GalleVio_Application extends Application {

	@Override
	public void onCreate() {

		super.onCreate();
		ACRA.init(this);
	}

}
