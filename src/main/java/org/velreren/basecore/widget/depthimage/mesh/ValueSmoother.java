/*
 * Smooths a stream of values with a moving average over a ring buffer and damps readings that go
 * against the recent direction of movement. The first capacity values return the running mean.
 * After that, a value moving the established way passes through unchanged, while one going back is
 * pulled toward the average by smoothFactor.
 */
package org.velreren.basecore.widget.depthimage.mesh;

public class ValueSmoother
{
    int capacity;
    double[] window;

    int count;
    double sum;
    double average;

    double baseline;
    double threshold;

    int direction = 0;
    float smoothFactor = 0.5f;
    double previousAverage;

    public ValueSmoother(int capacity, float smoothFactor, double threshold)
    {
        this.capacity = capacity;
        // The window is kept at least 3 slots long.
        if(this.capacity < 3) {
            this.capacity = 3;
        }
        this.window = new double[this.capacity];
        this.smoothFactor = smoothFactor;
        this.threshold = Math.abs(threshold);
    }

    private void push(double value)
    {
        // Once count has reached capacity, count % capacity points at the oldest slot, so the sum
        // swaps that value for the new one.
        int index = count % capacity;
        sum = sum + value - window[index];
        window[index] = value;
        ++count;

        previousAverage = average;
        average = sum / capacity;
    }

    public double smooth(double value)
    {
        if (count < capacity) {
            window[count++] = value;
            sum += value;
            average = sum / count;
            return average;
        }

        if (direction == 0) { // 判断运动方向
            push(value);
            updateDirection();
            return average;
        }

        baseline = average;
        if((value > baseline) == (direction == 1)) {
            push(value);
            return value; //比较正常
        } else {
            // baseline equals average here, so average 1.0, factor 0.3 and value 0.5 give 0.85.
            // The damped value, not the raw one, enters the window.
            value = baseline + (value - average)*smoothFactor;
            push(value);
            updateDirection();
            return value;
        }
    }

    private void updateDirection()
    {
        double diff = average - previousAverage;
        // The direction changes only when the average moves by at least threshold in one step.
        // Smaller moves keep the previous direction.
        if (Math.abs(diff) >= threshold)
            direction = diff < 0 ? -1 : 1;
    }
}
