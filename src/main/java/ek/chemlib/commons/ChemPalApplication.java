/*
 * At startup, sets the shared ViewOwner app id and premium flag from the package name, and outside
 * debug mode installs ACRA crash reporting with a custom sender. The sender copies every report
 * field into one static web query builder and builds it. The builder is created before ACRA is
 * initialized, so it exists by the time a report is sent.
 */
package ek.chemlib.commons;

import android.app.Application;
import android.util.Log;

import com.ralvafen.droidtools.net.EKWebQuery;
import com.ralvafen.droidtools.util.EKActivityUtils;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

@ReportsCrashes(formKey = "")
public class ChemPalApplication extends Application
{
    private static EKWebQuery.Builder sReportQuery;


    @Override
    public void onCreate()
    {
        super.onCreate();

        ViewOwner.appId = this.getPackageName();
        // Premium is decided only by the package name containing "donate".
        ViewOwner.isPremium = ViewOwner.appId.contains("donate");

        if (!EKActivityUtils.isDebugMode(this))
        {
            sReportQuery = new EKWebQuery.Builder()
                . setUrl("https://reports.example/?view=acra&action=save");
            ACRA.init(this);
            ACRA.getErrorReporter().setReportSender(new K4AcraSender());
            // Called after the custom sender is set, so any pending reports ACRA finds at startup
            // go through K4AcraSender.
            ACRA.getErrorReporter().checkReportsOnApplicationStart();
        }
    }

    /********************************************************************************/

    /** Simple sender that sends ACRA reports (errors) to the website. */
    private class K4AcraSender implements ReportSender
    {
        private boolean mHasSentReport = false;
        // Callback for when we receive results
        private EKWebQuery.ResultCallback mOnResults = new EKWebQuery.ResultCallback()
        {
            @Override
            public void onError(EKWebQuery.Signature signature)
            { Log.w("ChemPal", "Error with ACRA query: " + signature.url); }


            @Override
            public void onResult(EKWebQuery.Signature signature, String result)
            { Log.w("ChemPal", "Response from ACRA query: " + result); }
        };

        @Override
        public void send(CrashReportData report) throws ReportSenderException
        {
            // Only the first report is sent.
            if (!mHasSentReport)
            {
                mHasSentReport = true;

                // Gather the data
                for (ReportField field : report.keySet())
                    sReportQuery.setDataValue(field.toString(), report.get(field));

                // The logging callback is attached only when debug mode is reported; otherwise the
                // query's outcome is never observed.
                if (EKActivityUtils.isDebugMode(ChemPalApplication.this))
                    sReportQuery.setResultCallback(mOnResults);

                sReportQuery.build();
            }
        }
    }
}
