/*
 * Package-private holder that keeps one ActivityBridge in a final field.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

class ActivityBridgeCapture {
    final ActivityBridge bridge;

    ActivityBridgeCapture(ActivityBridge bridge) {
        this.bridge = bridge;
    }
}
