/*
 * Slides a widget in a straight line by (deltaX, deltaY) from where it stood when the animation
 * was created, over duration ms after a wait of delay ms. Each update call moves it. On finishing,
 * update snaps the widget to the end point, removes itself from MenuManager and may trigger a menu
 * action.
 */
package unnamed;

public final class MoveAnimation
{
    public long startTime;
    public int duration;
    public int delay;
    public Widget target;
    public int soundId;
    public int startX;
    public int startY;
    public int deltaX;
    public int deltaY;

    public MoveAnimation(int delay, int duration, Widget target, int soundId, int deltaX, int deltaY)
    {
        this.delay = delay;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        this.target = target;
        this.soundId = soundId;
        this.startX = this.target.bounds.x;
        this.startY = this.target.bounds.y;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public final void update()
    {
        int elapsed;
        // Example: delay 200, duration 500, deltaX 100; 450 ms after creation elapsed is 250, so x
        // = startX + 50. While elapsed is 0 or less the widget is not moved.
        if ((elapsed = (int)(System.currentTimeMillis() - this.startTime) - this.delay) > this.duration) {
            // Only a positive soundId is passed on to MenuManager.current.handleMenuAction.
            if (this.soundId > 0) {
                MenuManager.current.handleMenuAction(this.soundId);
            }
            MenuManager.removeEffect(this);
            this.target.bounds.x = (short)(this.startX + this.deltaX);
            this.target.bounds.y = (short)(this.startY + this.deltaY);
        }
        else if (elapsed > 0)
        {
            this.target.bounds.x = (short)(this.startX + elapsed * this.deltaX / this.duration);
            this.target.bounds.y = (short)(this.startY + elapsed * this.deltaY / this.duration);
        }
    }

}
