/*
 * Drives the Hearts plug-in end to end: each test builds a Server in its own temporary folder,
 * whose plugins directory links to the compiled classes, then feeds it console lines and checks
 * the printed text and the per-player values in Main.hearts. start() has to come before run(),
 * since run() uses the server that start() sets and constructing that server is what enables the
 * plug-in. All output goes into one buffer that run() clears first, so each check sees only what
 * its own lines printed. Tests that call start() twice reuse the folder, so files saved by the
 * first server are what the second one loads.
 */
package hearts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in host in a temporary folder with the plug-in from target/classes and types
 * console lines, as a user does.
 */
class HeartsTest {

	/**
	 * JUnit gives each test a fresh empty folder, so config files, hearts.yml and players.yml
	 * never carry over from one test to another.
	 */
	@TempDir
	Path dir;
	/**
	 * Receives everything the server prints, through the auto-flushing PrintStream that start()
	 * wraps around it.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	/**
	 * The link is made only once per folder, because creating a symbolic link over an existing one
	 * throws; a second start(), as in the restart test, simply reuses it.
	 */
	void start() throws Exception {
		Path plugin = dir.resolve("plugins/hearts-classes");
		if(!Files.exists(plugin)) {
			Files.createDirectories(plugin.getParent());
			// The target is made absolute because a relative link target would be resolved against
			// the plugins folder, not the working directory.
			Files.createSymbolicLink(plugin, Paths.get("target/classes").toAbsolutePath());
		}
		// The constructor loads and enables the plug-in at once, so its config files already exist
		// when start() returns.
		server = new Server(dir.toFile(), new PrintStream(out, true));
	}
	/**
	 * Runs the lines in order and returns only what they printed, since the buffer is reset first.
	 */
	String run(String... lines) throws Exception {
		out.reset();
		for(String line : lines) {
			server.run(line);
		}
		return out.toString();
	}
	/**
	 * Checks each part as a plain substring, using the whole output as the failure message so a
	 * miss shows what was printed instead.
	 */
	static void expect(String output, String... parts) {
		for(String part : parts) {
			assertTrue(output.contains(part), output);
		}
	}
	/**
	 * Counts occurrences by splitting with limit -1, which keeps trailing empty pieces: "axbx"
	 * with part "x" splits into "a", "b", "" and gives 3 - 1 = 2, so a match at the very end still
	 * counts.
	 */
	static int count(String output, String part) {
		return output.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
	/**
	 * Builds the same name-based UUID that Player.getUniqueId gives, so a profile can be read even
	 * after its player has quit.
	 */
	static String id(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
	/**
	 * A player with no profile reads as 0, because getInt gives 0 for a missing path.
	 */
	static int hearts(String name) {
		return Main.hearts.getInt(id(name) + ".hearts");
	}

	@Test
	void enableWritesDefaultsAndKeepsASectionThere() throws Exception {
		// A partial config is written before the plug-in starts, so enabling must add the missing
		// defaults, keep heart-used.message and leave heartcommand out.
		Files.createDirectories(dir.resolve("plugins/Hearts"));
		Files.write(dir.resolve("plugins/Hearts/config.yml"), "heart-used:\n  message: hi\n".getBytes());
		start();
		String config = new String(Files.readAllBytes(dir.resolve("plugins/Hearts/config.yml")));
		expect(config, "time: 120", "amount: 100", "message: hi");
		assertFalse(config.contains("heartcommand"));
	}

	@Test
	void firstJoinAndReturningPlayerWithoutProfile() throws Exception {
		start();
		expect(run("join Alice"), "[to Alice] Welcome to the server, Alice!");
		assertEquals(1, hearts("Alice"));
		// The profile is cleared while Alice is still known to the server, yet the rejoin below
		// still greets her and starts her at 1 heart again.
		run("givehearts Alice 2", "cleardata Alice", "quit Alice");
		expect(run("join Alice"), "Welcome to the server, Alice!");
		assertEquals(1, hearts("Alice"));
	}

	@Test
	void playtimeCountsSecondsForProfilesOnly() throws Exception {
		start();
		run("join Alice", "join Bob", "cleardata Bob");
		// At 20 ticks a second, 40 ticks are 2 seconds of playtime for Alice; Bob's cleared
		// profile is not recreated by the timer.
		for(int i = 0; i < 40; i++) {
			Bukkit.getScheduler().tick();
		}
		assertEquals(2, Main.hearts.getInt(id("Alice") + ".playtime.time"));
		assertFalse(Main.hearts.contains(id("Bob")));
	}

	@Test
	void playtimeHeartOnJoin() throws Exception {
		start();
		run("join Alice");
		// 121 minutes is past the 120-minute bar written by default, so the next join grants one
		// heart and records one received.
		Main.hearts.set(id("Alice") + ".playtime.time", 121 * 60);
		expect(run("join Alice"), "earned a heart for playing another 120 min");
		assertEquals(2, hearts("Alice"));
		assertEquals(1, Main.hearts.getInt(id("Alice") + ".playtime.received"));
	}

	@Test
	void joinsHeartComesPastItsBar() throws Exception {
		start();
		Main.config.set("heart-receiving.joins.enabled", true);
		Main.config.set("heart-receiving.joins.amount", 2);
		// With the bar at 2, three joins still leave 1 heart; the fourth join adds one, and the
		// join counter then reads 4.
		run("join Alice", "join Alice", "join Alice");
		assertEquals(1, hearts("Alice"));
		expect(run("join Alice"), "earned a heart for  another 2 times");
		assertEquals(2, hearts("Alice"));
		assertEquals(4, Main.hearts.getInt(id("Alice") + ".joins.joins"));
	}

	@Test
	void giveHeartsFromConsoleAndPlayer() throws Exception {
		start();
		run("join Alice", "join Bob", "op Bob");
		// Bob is made op first, since a non-op is refused givehearts in the permission test; Alice
		// goes 1 + 3 + 1 = 5.
		expect(run("givehearts Alice 3"), "[to Alice] The console has sent you 3 hearts!", "[sound Alice] LAVA_POP", "Alice just received 3 hearts from you!");
		expect(run("as Bob givehearts Alice 1"), "[to Alice] Bob has sent you 1 hearts!", "[to Bob] Alice just received 1 hearts from you!");
		assertEquals(5, hearts("Alice"));
	}

	@Test
	void takeHeartsClampsToZero() throws Exception {
		start();
		run("join Alice", "givehearts Alice 4");
		// Alice has 1 + 4 = 5, so taking 2 leaves 3; taking 9 of 3 stops at 0 and uses the "all"
		// wording.
		expect(run("takehearts Alice 2"), "[to Alice] The Console took 2 hearts off you!", "Took off 2 hearts from Alice!");
		assertEquals(3, hearts("Alice"));
		expect(run("takehearts Alice 9"), "[to Alice] The Console took all you hearts!", "Took all hearts from Alice");
		assertEquals(0, hearts("Alice"));
	}

	@Test
	void giveHeartMovesOne() throws Exception {
		start();
		run("join Alice", "join Bob");
		// Exactly one heart moves: Alice goes 1 to 0 and Bob 1 to 2.
		expect(run("as Alice giveheart Bob"), "[to Bob] You have just received a heart from Alice!", "[sound Bob] CHICKEN_EGG_POP", "[to Alice] You sent a heart to Bob!");
		assertEquals(0, hearts("Alice"));
		assertEquals(2, hearts("Bob"));
	}

	@Test
	void useHeartGivesItemsOrRunsTheCommand() throws Exception {
		start();
		run("join Alice");
		// Under the default config, using a heart gives 10 diamonds and spends Alice's only heart.
		expect(run("as Alice useheart"), "[inventory Alice] +10 DIAMOND", "[to Alice] You have used up a heart and received 10 diamonds!");
		assertEquals(0, hearts("Alice"));
		// With a command set, PLAYER is replaced by the user's name; the leading newline in the
		// check proves the confirmation is a whole console line rather than one starting "[to ",
		// and Alice goes 0 + 1 - 1 + 5 = 5.
		Main.config.set("heart-used.command", "givehearts PLAYER 5");
		expect(run("givehearts Alice 1", "as Alice useheart"), "\nAlice just received 5 hearts from you!");
		assertEquals(5, hearts("Alice"));
	}

	@Test
	void heartsShowsOwnOrWithAdminAnothers() throws Exception {
		start();
		run("join Alice", "join Bob", "givehearts Bob 1");
		// Without op, asking about Bob answers with Alice's own 1 heart; once op, it reports Bob's
		// 1 + 1 = 2.
		expect(run("as Alice hearts Bob"), "[to Alice] You have 1 hearts!");
		expect(run("op Alice", "as Alice hearts Bob"), "[to Alice] Bob has 2 hearts!");
	}

	@Test
	void dataShowsTheProfile() throws Exception {
		start();
		run("join Alice", "join Alice", "givehearts Alice 2");
		expect(run("data Alice"), "--- Alice ---", "Hearts: 3", "Playtime: 0s", "Joins: 0", "Received hearts: 1");
	}

	@Test
	void clearDataRemovesTheProfile() throws Exception {
		start();
		run("join Alice");
		expect(run("cleardata Alice"), "Cleared Alice's profile!");
		assertFalse(Main.hearts.contains(id("Alice")));
	}

	@Test
	void stopSavesAndRestartKeepsProfiles() throws Exception {
		start();
		// stop disables the plug-in, which must write hearts.yml; after the restart players.yml
		// still marks Alice as seen, so no welcome is sent and her 3 hearts are read back.
		run("join Alice", "givehearts Alice 2", "stop");
		expect(new String(Files.readAllBytes(dir.resolve("plugins/Hearts/hearts.yml"))), id("Alice") + ":", "hearts: 3");
		start();
		assertFalse(run("join Alice").contains("Welcome"));
		assertEquals(3, hearts("Alice"));
	}

	@Test
	void yamlStoreByRelativePath() throws Exception {
		start();
		Configurations con = Main.con;
		// Paths are relative to the plug-in's plugins/Hearts folder, and hearts.yml already exists
		// once the plug-in is enabled.
		assertTrue(con.created("hearts.yml"));
		assertTrue(con.createConfig("data/x.yml") != null && con.created("data/x.yml"));
		con.getConfig("data/x.yml").set("a.b", 1);
		con.saveAll();
		File f = new File(dir.toFile(), "plugins/Hearts/data/x.yml");
		// The saved file is overwritten directly, so reloadAll must read from disk to give 2
		// instead of 1.
		Files.write(f.toPath(), "a:\n  b: 2\n".getBytes());
		con.reloadAll();
		assertEquals(2, con.getConfig("data/x.yml").getInt("a.b"));
		// After removeConfig, getConfig gives null, and a following createConfig gives a config
		// without key c while created still reports false.
		con.removeConfig("data/x.yml");
		assertNull(con.getConfig("data/x.yml"));
		assertFalse(con.createConfig("data/x.yml").contains("c") || con.created("data/x.yml"));
		con.deleteConfig("data/x.yml");
		assertFalse(f.exists() || con.created("data/x.yml"));
	}

	@Test
	void refusesWithoutPermissionOrArguments() throws Exception {
		start();
		run("join Alice");
		// Each of the four admin commands refuses non-op Alice once, so the refusal appears
		// exactly 4 times.
		assertEquals(4, count(run("as Alice givehearts Alice 1", "as Alice takehearts Alice 1", "as Alice data Alice", "as Alice cleardata Alice"), "[to Alice] You cannot use this command!"));
		// A missing argument makes each command print its own usage line.
		expect(run("givehearts Alice", "takehearts Alice", "data", "cleardata", "as Alice giveheart"), "usage: /givehearts <Player> <amount>", "usage: /takehearts <Player> <amount>", "usage: /data <player>", "usage: /cleardata <player>", "usage: /giveheart <Player>");
	}

	@Test
	void refusesUnknownPlayersAndAmounts() throws Exception {
		start();
		run("join Alice", "join Bob", "quit Bob");
		// expect only needs each message once among the output of all six commands.
		expect(run("givehearts Bob 1", "takehearts Nobody 1", "as Alice giveheart Bob", "hearts Bob", "data Bob", "cleardata Bob"), "Player Bob not found!", "Player Nobody not found!", "[to Alice] Player Bob not found!", "Could not find Bob's profile!");
		// A non-numeric amount prints the amount help and leaves Alice at her starting 1 heart.
		expect(run("givehearts Alice x", "takehearts Alice x"), "<amount>: how many hearts to add", "<amount>: how many hearts to take");
		assertEquals(1, hearts("Alice"));
	}

	@Test
	void refusesSelfGiftsEmptyHandsAndTheConsole() throws Exception {
		start();
		run("join Alice", "join Bob");
		expect(run("as Alice giveheart Alice"), "You cannot send yourself hearts!");
		// Taking Alice's only heart leaves her at 0, so both giving and using a heart are then
		// refused.
		run("takehearts Alice 1");
		expect(run("as Alice giveheart Bob", "as Alice useheart"), "You do not have any hearts to give away!", "You don't have enough hearts to use this command!");
		// The console is refused by giveheart, useheart and hearts alike, 3 refusals in all.
		assertEquals(3, count(run("giveheart Bob", "useheart", "hearts"), "Only players can use this command!"));
	}
}
