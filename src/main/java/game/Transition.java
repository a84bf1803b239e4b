package game;

/**
 * Linear slide of a widget from its position at construction by (deltaX, deltaY), starting delay
 * ms after construction and lasting duration ms. With no target it is a plain timer; on finishing
 * it hands eventId (when above 0) to its screen's onCommand.
 */
public final class Transition
{
    public long startTime;
    public int duration;
    public int delay;
    public Widget target;
    public int eventId;
    public int startX;
    public int startY;
    public int deltaX;
    public int deltaY;

    public Transition(int delay, int duration, Widget target, int eventId, int deltaX, int deltaY)
    {
        this.delay = delay;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        this.target = target;
        this.eventId = eventId;
        if (this.target != null) {
            // The start is taken at construction, so moves of the target during the delay are
            // overwritten once the slide begins.
            this.startX = this.target.bounds.x;
            this.startY = this.target.bounds.y;
        }
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    /** Moves the target; returns true once finished, with the target snapped to its end point. */
    public final boolean update()
    {
        int elapsed;
        // Elapsed counts from the end of the delay and is negative during it; with duration 0 any
        // positive elapsed lands here, so the divisions below never see 0.
        if ((elapsed = (int)(System.currentTimeMillis() - this.startTime) - this.delay) > this.duration) {
            if (this.target != null) {
                this.target.bounds.x = (short)(this.startX + this.deltaX);
                this.target.bounds.y = (short)(this.startY + this.deltaY);
            }
            return true;
        }
        else if (elapsed > 0 && this.target != null)
        {
            // A delta of 100 over 500 ms at elapsed 250 moves the target 50.
            this.target.bounds.x = (short)(this.startX + elapsed * this.deltaX / this.duration);
            this.target.bounds.y = (short)(this.startY + elapsed * this.deltaY / this.duration);
        }
        return false;
    }

    /** Progress in 16.16, 0 before the start and 65536 at the end. */
    public final int progress()
    {
        final int elapsed = (int)(System.currentTimeMillis() - this.startTime) - this.delay;
        if (elapsed <= 0) {
            return 0;
        }
        if (elapsed >= this.duration) {
            return 65536;
        }
        // Shifting as a long keeps elapsed values above 32767 from overflowing; 250 of 1000 ms
        // gives 16384.
        return (int)(((long)elapsed << 16) / this.duration);
    }
}
