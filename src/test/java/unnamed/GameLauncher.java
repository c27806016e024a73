/*
 * Drives the game from a text script inside a Robolectric test. `play` reads the script named by
 * -Dscript and copies the saved database into the app's database path. It then feeds each line to
 * a GameHost and prints any activities the app started. Saved data flows in on entry and back out
 * through `keep` on exit, so a later run sees what this one wrote. A relaunch line stops this run,
 * writes the remaining lines to a temporary script and hands it to `relaunch`, which runs this
 * same test in a child JVM.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in its host and plays a script (see README): key NAME [ms], tap x y,
 * drag x1 y1 x2 y2, trackball dx dy|press, focus off|on, rotate, wait ms, shot file.png, relaunch. A relaunch starts the
 * game again in a new process on the same saved data (-Dgame.data, default target/game-data).
 * After each line it prints the activities the app started; once the app ends, the script stops.
 * Run: mvn -q test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {

	@Test
	public void play() throws Exception {
		// The script path has no default; without -Dscript `getProperty` returns null and the File
		// constructor throws a NullPointerException.
		List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
		File data = new File(System.getProperty("game.data", "target/game-data"));
		// The locale is set before the GameHost is created, as LanguageFirstRunTest also does, and
		// `relaunch` passes the same property on to the child.
		if (System.getProperty("game.locale") != null) {
			java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("game.locale")));
		}
		// Copying the saved file over the app's "rms" database before the host starts makes the
		// game open on the earlier run's data; on a first run, with no saved file, nothing is
		// copied.
		File database = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("rms");
		File saved = new File(data, "rms");
		if (saved.exists()) {
			// Files.copy does not create missing parent directories, so the databases directory is
			// made first.
			database.getParentFile().mkdirs();
			Files.copy(saved.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		GameHost host = new GameHost();
		for (int i = 0; i < lines.size(); i++) {
			// After trim and a split on runs of whitespace, the command is w[0] and its arguments
			// follow it; a blank line gives one empty word, which, like any unknown command, falls
			// to default and is ignored.
			String[] w = lines.get(i).trim().split("\\s+");
			System.out.println("> " + lines.get(i).trim());
			switch (w[0]) {
			case "key":
				// The hold time defaults to 150 ms, so "key DPAD_DOWN" is the same as "key
				// DPAD_DOWN 150".
				host.key(w[1], w.length > 2 ? Long.parseLong(w[2]) : 150);
				break;
			case "tap":
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "trackball":
				// For "trackball press" both deltas are 0 and w[2] is never read; otherwise w[1]
				// and w[2] are parsed as the two deltas.
				host.trackball(w[1].equals("press") ? 0 : Float.parseFloat(w[1]), w[1].equals("press") ? 0 : Float.parseFloat(w[2]));
				break;
			case "focus":
				// Any word other than "on" turns focus off.
				host.focus(w[1].equals("on"));
				break;
			case "rotate":
				host.rotate();
				break;
			case "wait":
				host.waitMs(Long.parseLong(w[1]));
				break;
			case "shot":
				host.shot(w[1]);
				break;
			case "relaunch":
				// The activity is taken through pause, stop and destroy before `keep` copies the
				// database, so the copy is taken after the game's lifecycle has ended.
				host.controller.pause().stop().destroy();
				keep(database, saved);
				// The lines after this one become the child's script; if there are none, the child
				// runs no commands and only saves the data.
				File rest = File.createTempFile("script", ".txt");
				Files.write(rest.toPath(), lines.subList(i + 1, lines.size()));
				relaunch(rest, data);
				// The method returns instead of breaking so the final `keep` below does not run
				// here afterwards and overwrite the saved data the child has just written with
				// this process's older copy.
				return;
			default:
				break;
			}
			// Every intent queued since the previous line is drained, so each started activity is
			// printed once, under the line that caused it.
			for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null;) {
				System.out.println("* the app started " + started.getAction() + " " + started.getDataString());
			}
			// Once the activity is finishing, the remaining lines are skipped and the loop falls
			// through to save the data.
			if (host.activity.isFinishing()) {
				System.out.println("* the app has ended");
				break;
			}
		}
		keep(database, saved);
	}

	/**
	 * Copies the game's database, when it has one, to the saved data a relaunch starts on.
	 */
	private static void keep(File database, File saved) throws java.io.IOException {
		// If the game never created its database, nothing is copied and any earlier saved file
		// stays as it was.
		if (database.exists()) {
			saved.getParentFile().mkdirs();
			Files.copy(database.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Runs the rest of the script in a new JVM on the same class path and saved data, and prints
	 * its output.
	 */
	private static void relaunch(File script, File data) throws Exception {
		// The child uses the same Java installation and turns pre-instrumented jars off; it gets
		// the rest script and the same data directory, so it starts from what `keep` has just
		// written.
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dscript=" + script, "-Dgame.data=" + data));
		if (System.getProperty("game.locale") != null) {
			command.add("-Dgame.locale=" + System.getProperty("game.locale"));
		}
		// JUnitCore runs this class again in the child, whose `play` then reads the rest script
		// through -Dscript.
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
				"org.junit.runner.JUnitCore", GameLauncher.class.getName()));
		// Merging stderr into stdout lets one reader drain all of the child's output; reading it
		// to the end before `waitFor` keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			output.lines().forEach(System.out::println);
		}
		int code = process.waitFor();
		// JUnitCore exits non-zero when a test fails, so a failure in the child fails this test
		// too.
		if (code != 0) {
			throw new AssertionError("relaunched game ended with " + code);
		}
	}
}
