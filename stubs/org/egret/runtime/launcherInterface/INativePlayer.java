// Stand-in for the Egret Native engine's player interface: only the nested handler type is used.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
