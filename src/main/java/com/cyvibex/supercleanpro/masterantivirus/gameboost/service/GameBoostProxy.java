package com.cyvibex.supercleanpro.masterantivirus.gameboost.service;

/**
 * Callbacks from GameBoostService. GameBoostStart comes once per onCreate; GameBoostFinish comes
 * only if every round ran without StopBoost.
 */
public interface GameBoostProxy {

    /**
     * callback when service start, use availMem as initial memory info
     */
    void GameBoostStart(long availMem);
    /**
     * callback when boost is finish
     * use availMem as final memory info and further use cases
     */
    void GameBoostFinish(long availMem);
}
