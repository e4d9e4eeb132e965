/*
 * Callback that receives a primary frame together with an alternative frame.
 */
package de.valvidex.core.data;

public interface SecurityFrameListener {
    void onSecurityFrameAvailable(Frame primary, Frame alternative);
}
