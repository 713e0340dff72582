package me.lannolio.PremiumClans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The jobs of JOBS.md, played on the stand-in server with the built plug-in in plugins/. */
public class PremiumClansTest {
	/** alice owns the clan Wolf, bob has joined it; carol is online and in no clan. */
	static final String WOLF = "join alice\njoin bob\njoin carol\nchat alice /clan erstellen Wolf &cWOLF\n"
			+ "chat alice /clan einladen bob\nchat bob /c annehmen";

	@BeforeClass
	public static void installPlugin() throws IOException {
		Files.createDirectories(Path.of("plugins"));
		Files.copy(Path.of("../PremiumClans.jar"), Path.of("plugins/PremiumClans.jar"), StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(Path.of("plugins/PremiumClans/clans.yml"));
	}

	@Before
	public void forgetClans() {
		ClanClass.cfg.set("users", null);
		ClanClass.cfg.set("clans", null);
	}

	/** Runs the server with these console lines and returns what it printed. */
	static String run(String... lines) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			StandInServer.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static void assertSaid(String out, String... expected) {
		for (String line : expected) {
			assertTrue("missing: " + line + "\n" + out, out.contains(line));
		}
	}

	@Test
	public void startEnablesThePlugInAndStopDisablesIt() throws IOException {
		String out = run("stop");
		assertEquals(2, out.split("PREMIUM CLANS", -1).length - 1);
	}

	@Test
	public void sidebarComesAfterOneSecondThenEveryEightSeconds() throws IOException {
		String out = run("join alice", "tick 19", "board alice", "tick 1", "board alice", "join bob", "tick 159", "board bob",
				"tick 1", "board bob");
		assertEquals(2, out.split("ＣＬＡＮＳ ２．０", -1).length - 1);
		assertSaid(out, "[board alice] §c● §9§lＣＬＡＮＳ ２．０ §c●\n4 §7Aktuell: §2✔\n3 §7Clan:\n2 §3Coming Soon\n1 §7Version: §31.1\n[board bob]");
	}

	@Test
	public void clanListsTheCommands() throws IOException {
		assertSaid(run("join alice", "chat alice /clan"), "[to alice] §3/clan Erstellen <ClanName> <Tag> §cErstellt einen Clan",
				"[to alice] §3/clan Owner <SpielerName> §cOwner setzen");
	}

	@Test
	public void levelShowsTheTable() throws IOException {
		assertSaid(run("join alice", "chat alice /clan level"), "[to alice] §4Level 5 §8§l┃ §7mehr als 1000 §cClan Kills §7= §7[§4§lCLAN§7]");
	}
}
