/*
 * Forwards taps on the torch icon from IDnowLottieFlashLight to the capture fragment's host
 * activity.
 */
package de.valvidex.core.ui.main;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;

final class FlashLightListener implements IDnowLottieFlashLight.OnFlashLightClickListener {

  final DocumentCaptureFragment fragment;

  FlashLightListener(DocumentCaptureFragment documentCaptureFragment) {
    fragment = documentCaptureFragment;
  }

  /**
   * Passes the torch view's flashLightOn state to setTorchEnabled; the host must be an
   * IDnowActivity.
   */
  @Override  // de.valvidex.core.ui.component.IDnowLottieFlashLight.OnFlashLightClickListener
  public final void onFlashLightClick() {
    ((IDnowActivity) fragment.getActivity()).setTorchEnabled(fragment.flashLight.flashLightOn);
  }
}
