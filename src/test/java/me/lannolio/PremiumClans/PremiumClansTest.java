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
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The jobs of JOBS.md, played on the stand-in server with the built plug-in in plugins/. */
public class PremiumClansTest {
	/** alice owns the clan Wolf, bob has joined it; carol is online and in no clan. */
	static final String WOLF = "join alice\njoin bob\njoin carol\nchat alice /clan erstellen Wolf &cWOLF\n"
			+ "chat alice /clan einladen bob\nchat bob /c annehmen";

	/**
	 * Static so UpdaterTest reuses it; removing clans.yml keeps clans saved by an earlier test run
	 * from loading.
	 */
	@BeforeClass
	public static void installPlugin() throws IOException {
		Files.createDirectories(Path.of("plugins"));
		Files.copy(Path.of("../PremiumClans.jar"), Path.of("plugins/PremiumClans.jar"), StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(Path.of("plugins/PremiumClans/clans.yml"));
	}

	@Before
	public void forgetClans() {
		// Needed because ClanClass.cfg is static and keeps clans and kill counts between runs in
		// one JVM.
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

	static int count(String out, String text) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end counts: "a,b," split on
		// "," gives three pieces, hence 2. Pattern.quote keeps "[" and "." literal.
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void startEnablesThePlugInAndStopDisablesIt() throws IOException {
		String out = run("stop");
		// One banner on enable and one on disable.
		assertEquals(2, count(out, "PREMIUM CLANS"));
	}

	@Test
	public void sidebarComesAfterOneSecondThenEveryEightSeconds() throws IOException {
		// The first run is expected at tick 20 and the next at tick 180, 160 later. Ticks 19 and
		// 179 therefore find no board while ticks 20 and 180 do, so the title appears once per
		// player, two in all.
		String out = run("join alice", "tick 19", "board alice", "tick 1", "board alice", "join bob", "tick 159", "board bob",
				"tick 1", "board bob");
		assertEquals(2, count(out, "ＣＬＡＮＳ ２．０"));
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

	@Test
	public void erstellenMakesTheClanAndRefusesBadNamesTagsAndMembers() throws IOException {
		// dave's tries in order: a dot in the name, then "wolf" matching Wolf regardless of case,
		// then tag "&cwolf" matching "&cWOLF" likewise. Next come seven characters, then
		// "&a&lABCDEF", which passes because the colour codes do not count toward the six. Last, a
		// second clan is refused since he is already in Bär.
		String out = run(WOLF, "join dave", "chat dave /clan erstellen W.olf WOLF2", "chat dave /clan erstellen wolf WOLF2",
				"chat dave /clan erstellen Bär &cwolf", "chat dave /clan erstellen Bär ABCDEFG", "chat dave /clan erstellen Bär &a&lABCDEF",
				"chat dave /clan erstellen Fuchs FUCHS");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §aDer Clan wurde Erfolgreich erstellt!",
				"[to dave] §7[§3Clans 2.0§7] §aDer ClanName darf das Zeichen §6. §anicht enthalten!",
				"[to dave] §7[§3Clans 2.0§7] §aDer ClanName exestiert leider schon!",
				"[to dave] §7[§3Clans 2.0§7] §aDer ClanTag exestiert leider schon!",
				"[to dave] §7[§3Clans 2.0§7] §aDer ClanTag darf nur 6 Buchstaben(Zeichen) lang sein!",
				"[to dave] §7[§3Clans 2.0§7] §aDer Clan wurde Erfolgreich erstellt!",
				"[to dave] §7[§3Clans 2.0§7] §aDu bist schon in einen Clan!");
		assertEquals("Bär", ClanClass.getClan("dave"));
	}

	@Test
	public void einladenInvitesAnOnlinePlayerNotInTheClan() throws IOException {
		// zoe never joined, so she is not online; bob is already in Wolf.
		String out = run(WOLF, "chat alice /clan einladen zoe", "chat alice /clan einladen bob");
		assertSaid(out, "[to bob] §7[§3Clans 2.0§7] §aDer Clan Wolf §amöchte dich in den §6Clan §aeinladen\n[to bob] §7[§3Clans 2.0§7] §2Annehmen: §a/c annehmen",
				"[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist nicht online!", "[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist schon in einem §6Clan!");
	}

	@Test
	public void annehmenJoinsTheInvitingClan() throws IOException {
		// bob's join is the one WOLF performs; carol was never invited.
		String out = run(WOLF, "chat carol /c annehmen");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §6bob §aist dem §6Clan §abeigetreten!", "[to bob] §7[§3Clans 2.0§7] §6bob",
				"[to carol] §7[§3Clans 2.0§7] §aDu wurdest von keinem §6Clan §aeingeladen!");
		assertEquals("Wolf", ClanClass.getClan("bob"));
	}

	@Test
	public void ablehnenDropsTheInvitation() throws IOException {
		// After the first ablehnen, annehmen and ablehnen each give their own no-invitation reply.
		String out = run(WOLF, "chat alice /clan einladen carol", "chat carol /c ablehnen", "chat carol /c annehmen", "chat carol /c ablehnen");
		assertSaid(out, "[to carol] §7[§3Clans 2.0§7] §aDu hast die Einladung §6abgelehnt!",
				"[to carol] §7[§3Clans 2.0§7] §aDu wurdest von keinem §6Clan §aeingeladen!",
				"[to carol] §7[§3Clans 2.0§7] §aDu wurdest noch von keinem §6Clan §aeingeladen!");
		assertEquals(null, ClanClass.getClan("carol"));
	}

	@Test
	public void kickenRemovesAMember() throws IOException {
		// "Bob" removes bob, so names match regardless of case.
		String out = run(WOLF, "chat alice /clan kicken carol", "chat alice /clan kicken Bob");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist nicht im Clan!", "[to bob] §7[§3Clans 2.0§7] §aDu wurdest aus dem §6Clan Wolf herausgeworfen.");
		assertEquals(null, ClanClass.getClan("bob"));
	}

	@Test
	public void verlassenLeavesTheClanAndItsRanksAndTheSoleOwnerDeletesIt() throws IOException {
		String rejoin = "chat alice /clan einladen Dave\nchat Dave /c annehmen\n";
		// rejoin brings Dave back each time. He leaves once as moderator and once as owner, and
		// both later stats list him only as Spieler, so leaving drops the rank. Then bob leaves,
		// alice as sole owner deletes the clan, and no clans. key may remain.
		String out = run(WOLF, "join Dave", rejoin + "chat alice /clan moderator dave", "chat Dave /clan Verlassen", rejoin + "chat alice /clan stats",
				"chat alice /clan owner dave", "chat Dave /clan verlassen", rejoin + "chat bob /clan verlassen", "chat alice /clan stats",
				"chat alice /clan ranking", "chat alice /clan verlassen");
		assertEquals(2, count(out, "[to alice] §9Spieler: §8dave"));
		assertSaid(out, "[to alice] §6Owner: §8alice\n[to alice] §9Spieler: §8dave", "[to alice] §7[§3Clans 2.0§7] §aDu hast den §6Clan §averlassen!",
				"[to alice] §7[§3Clans 2.0§7] §aDu hast den §6Clan §agelöscht!");
		assertFalse(out, out.contains("§anull "));
		assertEquals(null, ClanClass.getClan("dave"));
		assertFalse(ClanClass.cfg.getKeys(true).toString().contains("clans."));
	}

	@Test
	public void loeschenDeletesTheClanOfItsOwner() throws IOException {
		// bob is a plain member at first; after alice deletes Wolf, bob is in no clan at all.
		String out = run(WOLF, "chat bob /clan löschen", "chat alice /clan löschen", "chat bob /clan löschen");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §aDu hast den §6Clan §agelöscht!", "[to bob] §7[§3Clans 2.0§7] §aDu bist in keinen §6Clan!");
		assertEquals(null, ClanClass.getClanTag("Wolf"));
	}

	@Test
	public void statsShowsKillsDeathsKdrAndRanks() throws IOException {
		// kill takes victim then killer. bob's clan gets one kill from alice, two from bob and one
		// death from dave, so 3, 1 and KD/R 3/1 = 3.000.
		String out = run(WOLF, "chat alice /clan einladen carol", "chat carol /c annehmen", "chat alice /clan moderator carol", "join dave",
				"kill dave alice", "kill dave bob", "kill dave bob", "kill bob dave", "chat bob /clan stats");
		assertSaid(out, "[to bob] §a[§6-§a]§a--§a[§6Infos§a]§a--§a[§6-§a]\n[to bob] §6Kills: §63\n[to bob] §4Tode: §61\n[to bob] §7KD/R: §83.000\n"
				+ "[to bob] §6Owner: §8alice\n[to bob] §9Spieler: §8bob\n[to bob] §5Moderator: §8carol");
	}

	@Test
	public void rankingListsTheClansBestKdrFirst() throws IOException {
		// Under a German default locale a plain %.3f would print 2,000, so the expected 2.000
		// checks that the output ignores the locale. Bär has 2 kills and 1 death (2.000) and Wolf
		// 1 and 2 (0.500), so Bär ranks first.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		String out;
		try {
			out = run(WOLF, "chat carol /clan erstellen Bär BÄR", "kill alice carol", "kill bob carol", "kill carol alice", "chat alice /clan ranking");
		} finally {
			Locale.setDefault(locale);
		}
		assertSaid(out, "[to alice] §5§lRanking:\n[to alice] §aBär §6Kills: 2 §4Deaths: 1 §9KDR: 2.000 §aPlatz: 1\n"
				+ "[to alice] §aWolf §6Kills: 1 §4Deaths: 2 §9KDR: 0.500 §aPlatz: 2\n");
	}

	@Test
	public void sbSetsTheBaseAndBaseTeleportsThere() throws IOException {
		// bob asks before any base exists, then tries sb as a plain member and gets no success
		// message, as the final assertFalse checks. alice's sb stores her nether 1 2 3 spot, where
		// bob is then teleported.
		String out = run(WOLF, "chat bob /clan base", "move alice nether 1 2 3", "chat bob /clan sb", "chat alice /clan sb", "chat bob /clan base");
		assertSaid(out, "[to bob] §7[§3Clans 2.0§7] §aDie §6ClanBase §awurde noch nicht gesetzt", "[to alice] §7[§3Clans 2.0§7] §aDu hast die §6ClanBase §agesetzt!",
				"[tp] bob nether 1.0 2.0 3.0\n[to bob] §7[§3Clans 2.0§7] §aDu wurdest zur §6ClanBase §aTeleportiert");
		assertFalse(out, out.contains("[to bob] §7[§3Clans 2.0§7] §aDu hast die"));
	}

	@Test
	public void moderatorPromotesAMember() throws IOException {
		// carol is no member; "Bob" is promoted under the name as typed, and lowercase bob then
		// reads as already moderator.
		String out = run(WOLF, "chat alice /clan moderator carol", "chat alice /clan moderator Bob", "chat alice /clan moderator bob");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist nicht im Clan!", "[to alice] §7[§3Clans 2.0§7] §aDer Spieler §6Bob §awurde zum §5Moderator §abefördert!",
				"[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist bereits §5Moderator!");
		assertTrue(ClanClass.isMod("bob"));
	}

	@Test
	public void ownerPromotesAMember() throws IOException {
		// Promotion to owner also clears bob's moderator rank, as the final assertion checks.
		String out = run(WOLF, "chat alice /clan moderator bob", "chat alice /clan owner carol", "chat alice /clan owner bob", "chat alice /clan owner bob");
		assertSaid(out, "[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist nicht im Clan!", "[to alice] §aDer Spieler §6bob §awurde zum §6Owner §abefördert!",
				"[to alice] §7[§3Clans 2.0§7] §aDer Spieler ist bereits §6Owner");
		assertTrue(ClanClass.isLeader("bob") && !ClanClass.isMod("bob"));
	}

	@Test
	public void clanChatReachesTheOnlineMembers() throws IOException {
		String out = run(WOLF, "chat bob /= Hallo zusammen");
		// The sender gets his own message; carol, in no clan, gets none.
		assertSaid(out, "[to alice] §b§l[CLAN-CHAT] §n§6bob:§r Hallo zusammen", "[to bob] §b§l[CLAN-CHAT] §n§6bob:§r Hallo zusammen");
		assertFalse(out, out.contains("[to carol]"));
	}

	@Test
	public void onlyDeathsAtAPlayersHandCount() throws IOException {
		// kill alice bob credits bob and counts alice's death; kill bob with no killer adds no
		// death at all.
		run(WOLF, "kill alice bob", "kill bob");
		assertEquals(1, ClanClass.cfg.getInt("users.alice.deaths"));
		assertEquals(1, ClanClass.cfg.getInt("users.bob.kills"));
		assertEquals(0, ClanClass.cfg.getInt("users.bob.deaths"));
	}

	@Test
	public void hitsFromClanMatesAreCancelled() throws IOException {
		// hit takes attacker then victim: bob on alice, clan-mates, is cancelled; carol on alice
		// hurts.
		assertSaid(run(WOLF, "hit bob alice", "hit carol alice"), "[hit] cancelled\n[hit] alice hurt");
	}

	@Test
	public void harmfulSplashesSpareClanMatesOnly() throws IOException {
		// In the first splash only bob, alice's clan-mate, drops to 0.0, while alice herself and
		// carol keep 1.0; the second potion leaves bob at 1.0.
		String out = run(WOLF, "splash alice SLOW:1351:0,HARM:1:1 alice bob carol", "splash alice HARM:2:0 bob");
		assertSaid(out, "[splash] alice 1.0\n[splash] bob 0.0\n[splash] carol 1.0\n[splash] bob 1.0");
	}

	@Test
	public void chatShowsTheTagColouredByKillsAndThePrefix() throws IOException {
		Files.createDirectories(Path.of("plugins/PermissionsEx"));
		Files.writeString(Path.of("plugins/PermissionsEx/permissions.yml"), "users:\n  alice:\n    prefix: '&4[Admin] '\n");
		// The PermissionsEx file gives alice a prefix. Fifty kills by bob turn the tag colour from
		// §3 to §a, and carol, clanless, keeps the default <name> format.
		String out = run(WOLF, "chat alice Hallo", "kill carol bob\n".repeat(50), "chat bob Na", "chat carol Hi");
		assertSaid(out, "[chat] §7[§3§l&cWOLF§7] §4[Admin] alice: §fHallo", "[chat] §7[§a§l&cWOLF§7] bob: §fNa", "[chat] <carol> Hi");
	}

	@Test
	public void getClanTagAnswersForANewClan() throws IOException {
		run(WOLF);
		// The tag comes back as stored, with its & code untranslated.
		assertEquals("&cWOLF", Main.getClanTag("Wolf"));
	}
}
