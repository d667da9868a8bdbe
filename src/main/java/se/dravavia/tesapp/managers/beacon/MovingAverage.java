/*
 * Averages the three most recent values in a fixed ring buffer, overwriting the oldest slot once
 * it is full.
 */
package se.dravavia.tesapp.managers.beacon;

public final class MovingAverage {
    private final double[] samples;
    private final int size;
    private int count = 0;

    private MovingAverage(byte size) {
        // The window is three regardless of the argument passed.
        this.size = 3;
        samples = new double[this.size];
    }

    public MovingAverage() {
        this((byte) 0);
    }

    public final void add(double d) {
        // Example: adding 1, 2, 3, 4 leaves slots [4, 2, 3], averaging 3.0.
        samples[count % size] = d;
        count++;
    }

    public final double average() {
        // Before three samples only the filled slots count; with no samples n is 0 and the result
        // is NaN.
        int n = count < size ? count : size;
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            sum += samples[i];
        }
        return sum / n;
    }
}
