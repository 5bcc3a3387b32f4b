package jp.co.dradania.gshock.activity.watch;

/**
 * Stopwatch. Not written yet: the screen still lacks its count.
 */
public class W1SWStopWatchActivity extends WatchBaseActivity {
}
