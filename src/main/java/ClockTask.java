/*
 * Advances a digit-by-digit game clock on each timer tick, skipping ticks while the app or game is
 * paused or before the clock starts.
 */
import java.util.TimerTask;

public final class ClockTask extends TimerTask {

	private final MFMain game;

	public final void run() {
		if (!MFMain.app_paused && game.start_clock) {
			if (!game.game_paused) {
				game.clocksec++;
				// Digits carry like an odometer, so 9:59 plus one tick wraps to 0:00.
				if (game.clocksec > 9) {
					game.clocksec = 0;
					game.clocktsec++;
					if (game.clocktsec > 5) {
						game.clocktsec = 0;
						game.clockmin++;
						if (game.clockmin > 9)
							game.clockmin = 0;
					}
				}
			}
		}
	}

	public ClockTask(MFMain game1) {
		game = game1;
	}
}
