/*
 * Keeps a smoothed running average of samples by blending them in log space, so the result is a
 * weighted geometric mean rather than an arithmetic one. Callers build it with a smoothing factor,
 * feed values through addSample, read getAverage, and call reset to start over.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass;

class MovingAverage {
    private double average;
    private final int windowSize;
    private final double smoothingFactor;
    private int sampleCount;

    public MovingAverage(double smoothingFactor) {
        this.average = 0.0;
        this.smoothingFactor = smoothingFactor;
        // Sets how many samples get warm-up weighting. For example, factor 0.05 gives ceil(20) =
        // 20 samples, and factor 0 means warm-up never ends.
        this.windowSize = smoothingFactor == 0.0 ? Integer.MAX_VALUE : (int)Math.ceil(1.0 / smoothingFactor);
    }

    public double getAverage() {
        return this.average;
    }

    public void addSample(double sample) {
        double currentFactor = 1.0 - this.smoothingFactor;
        if(this.sampleCount > this.windowSize) {
            // Past the window, each new sample takes a fixed share equal to the smoothing factor.
            this.average = Math.exp(currentFactor * Math.log(this.average) + this.smoothingFactor * Math.log(sample));
        } else if(this.sampleCount > 0) {
            // During warm-up the new sample gets extra weight. For example, with factor 0.05 and
            // one prior sample, averageWeight is 0.475.
            double averageWeight = currentFactor * (double)this.sampleCount / ((double)this.sampleCount + 1.0);
            this.average = Math.exp(averageWeight * Math.log(this.average) + (1.0 - averageWeight) * Math.log(sample));
        } else {
            // The first sample, including the first after reset, becomes the average as it is.
            this.average = sample;
        }

        ++this.sampleCount;
    }

    public void reset() {
        this.average = 0.0;
        this.sampleCount = 0;
    }
}
