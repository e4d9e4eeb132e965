/*
 * Counts font downloads for one resources reply and calls downloadFonts when the count reaches the
 * size of the font list, or at once on any failure. Because of the fontsRequested flag, only the
 * first such call does any work.
 */
package de.valvidex.core;

import de.valvidex.core.network.ApiRequests;

import java.util.List;

import okhttp3.ResponseBody;

final class FontDownloadCallback implements ApiRequests.ApiCallback {
    final IDnowOrchestrator orchestrator;
    final String fontName;
    final List<String> fonts;

    FontDownloadCallback(IDnowOrchestrator orchestrator, String fontName, List<String> fonts) {
        this.orchestrator = orchestrator;
        this.fontName = fontName;
        this.fonts = fonts;
    }

    @Override
    public final void onSuccess(Object res) {
        // The count rises whatever saveFontFile returns. With three fonts, the third success makes
        // fontsDownloaded 3, which equals the list size and triggers downloadFonts.
        IDnowOrchestrator.saveFontFile((ResponseBody) res, fontName);
        orchestrator.fontsDownloaded++;
        if (fonts.size() == orchestrator.fontsDownloaded) {
            orchestrator.downloadFonts();
        }
    }

    // A failed font download does not stop the flow
    @Override
    public final void onHttpError(int httpcode) {
        orchestrator.downloadFonts();
    }

    @Override
    public final void onNetworkFailure() {
        orchestrator.downloadFonts();
    }
}
