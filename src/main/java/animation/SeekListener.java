package animation;

/**
 * The animation state of one group of the About list: whether it is animating and which way, the
 * first child drawn by the animated container, and the container's last height (-1 = measure).
 */
public class SeekListener {
    public boolean animating;
    public boolean expanding;
    public int firstChildPosition;
    public int startHeight;
}
