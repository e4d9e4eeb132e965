/*
 * Handles the client-info reply that starts an ident. A valid reply is stored on the orchestrator
 * and in IDnowSessionStore, and its client setting supplies the signing flow, custom log data and
 * insights setup. For auto-ident clients, the orchestrator's font and flow flags are reset and the
 * start request is sent. A successful start stores the session key and hands over to
 * requestResources. Each failure turns the kind of response and its HTTP status into an error code
 * for reportError.
 */
package de.valvidex.core;

import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowClientInfoSetting;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ApiRequests;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.InsightsTracker;

final class ClientInfoCallback implements ApiRequests.ApiCallback {
    final IDnowOrchestrator orchestrator;

    ClientInfoCallback(IDnowOrchestrator orchestrator) {
        this.orchestrator = orchestrator;
    }

    @Override
    public final void onSuccess(Object res) {
        // The cast expects ApiRequests to deliver an IDnowClientInfo for this request; any other
        // type throws ClassCastException.
        IDnowClientInfo clientInfo = (IDnowClientInfo) res;

        if (CollectionUtils.isValid(clientInfo)) {
            orchestrator.clientInfo = clientInfo;
            // The session store gets the same client info object as the orchestrator, so both hold
            // one instance.
            IDnowSessionStore.getInstance().clientInfo = orchestrator.clientInfo;
            orchestrator.shortName = clientInfo.getShortname();

            IDnowClientInfoSetting clientSetting = clientInfo.getClientSetting();
            // A null setting or a null Boolean from isAutoIdent gives false rather than a
            // NullPointerException from unboxing. Only an explicit true turns auto ident on.
            orchestrator.autoIdent = clientSetting != null && clientSetting.isAutoIdent() != null && clientSetting.isAutoIdent();

            // signingFlow is overwritten only when the full signing-flow path is present;
            // otherwise the earlier value stays.
            if (CollectionUtils.isValid(clientSetting) && CollectionUtils.isValid(clientSetting.getIDnowData()) && CollectionUtils.isValid(clientSetting.getIDnowData().getAutoidentData())) {
                IDnowSessionStore.getInstance().signingFlow = clientSetting.getIDnowData().getAutoidentData().getSigningFlow();
            }

            if (CollectionUtils.isValid(clientSetting)) {
                // customLogData is replaced even when getCustomLog returns null. Insights start
                // only once initialize has stored an activity, because its Application is needed.
                IDnowSessionStore.getInstance().customLogData = clientSetting.getCustomLog();
                if (orchestrator.activity != null) {
                    CrashHandler crasHandler = orchestrator.appLifecycle;
                    InsightsTracker.initInsights(orchestrator.activity.getApplication());
                }
            }

            if (orchestrator.autoIdent) {
                // These resets let the chain after the start request run again. Without them,
                // fontsRequested and bodyStarted left true by an earlier start would make
                // downloadFonts and continueFlow return at once, and the counters would be
                // compared with totals from before.
                orchestrator.fontsDownloaded = 0;
                orchestrator.fontsRequested = false;
                orchestrator.bodyStarted.set(false);
                orchestrator.fontError.set(false);
                orchestrator.fontCounter.set(0);

                IDnowOrchestrator.lastStartTime = System.currentTimeMillis();
                final StartBodyRequest startBody = orchestrator.buildStartBody();

                ApiRequests.startIdent(IDnowOrchestrator.config.identToken, orchestrator.shortName, startBody, new ApiRequests.ApiCallback() {
                    @Override
                    public final void onSuccess(Object startObj) {
                        IDnowStartResponse server = (IDnowStartResponse) startObj;
                        if (CollectionUtils.isValid(server)) {
                            orchestrator.sessionKey = server.getSessionKey();
                            IDnowOrchestrator.session.token = orchestrator.sessionKey;

                            // The empty key has already been written to both fields above. No
                            // resources are requested after E152.
                            if (CollectionUtils.isNullOrEmpty(orchestrator.sessionKey)) {
                                if ((IDnowOrchestrator.getContext()) != null) {
                                    orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E152"));
                                }
                                return;
                            }

                            // Resetting the stage to 0 makes requestResources begin its fallback
                            // from the configured language, even if an earlier start left the
                            // stage at 1 or 2.
                            orchestrator.resourcesStage = 0;
                            String lang = IDnowOrchestrator.config.language;
                            orchestrator.requestResources(IDnowOrchestrator.config.language, orchestrator.sessionKey);
                            IDnowSessionStore.getInstance().userMobile = server.getEmail();
                            IDnowSessionStore.getInstance().userPhone = server.getMobile();
                            return;
                        }

                        if ((IDnowOrchestrator.getContext()) != null) {
                            orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E150"));
                        }
                    }

                    @Override
                    public final void onNetworkFailure() {
                        if ((IDnowOrchestrator.getContext()) != null) {
                            orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E151"));
                        }
                    }

                    @Override
                    public final void onHttpError(int httpcode) {
                        // Status 412 gives E103. Any other status gives E150, the same code as an
                        // invalid start response.
                        if (httpcode == 412) {
                            if ((IDnowOrchestrator.getContext()) != null) {
                                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E103"));
                            }
                        } else {
                            if ((IDnowOrchestrator.getContext()) != null) {
                                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E150"));
                            }
                        }
                    }
                });
            } else {
                // A client whose setting does not turn on auto ident never sends a start request
                // and ends here with E153, without the getContext guard.
                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E153"));
            }
        } else {
            // If the application context is missing, getContext itself reports E180, so this guard
            // trades E110 for E180 rather than staying silent.
            if ((IDnowOrchestrator.getContext()) != null) {
                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E110"));
            }
        }
    }

    @Override
    public final void onNetworkFailure() {
        if ((IDnowOrchestrator.getContext()) != null) {
            orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E111"));
        }
    }

    @Override
    public final void onHttpError(int httpcode) {
        // Status 404 gives E101, 410 gives E102, and any other status gives E110, the same code as
        // an invalid reply.
        if (httpcode != 404) {
            if (httpcode != 410) {
                if ((IDnowOrchestrator.getContext()) != null) {
                    orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E110"));
                }
            } else {
                if ((IDnowOrchestrator.getContext()) != null) {
                    orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E102"));
                }
            }
        } else {
            if ((IDnowOrchestrator.getContext()) != null) {
                orchestrator.reportError(null, new IDnowResult(IDnowResult.ResultType.ERROR, "E101"));
            }
        }
    }
}
