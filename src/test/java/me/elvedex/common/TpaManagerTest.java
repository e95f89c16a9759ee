/*
 * Tests TpaManager on its own: how long a request stays live, which request comes back as the
 * latest, removing and cleaning up requests, and saving the four toggle files. Expiry is shown
 * with real clock time, using short sleeps against timeouts of 0 and 1 or 60 seconds. The last
 * case shows that nothing is written before loadData is given a folder. After that, every toggle
 * rewrites the files, which a fresh TpaManager then reads back.
 */
package me.elvedex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TpaManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with a new manager and new
     * UUIDs.
     */
    private final TpaManager manager = new TpaManager();
    private final UUID ann = UUID.randomUUID();
    private final UUID ben = UUID.randomUUID();
    private final UUID target = UUID.randomUUID();

    @Test
    void aRequestIsLiveUpToItsTimeoutInSecondsAndNotAfter() throws Exception {
        // At the creation's own millisecond the request has aged 0 ms, which is not more than 0 s
        TpaManager.TpaRequest request;
        boolean expired;
        // The loop repeats until the clock still reads the request's timestamp after isExpired(0)
        // has run. That proves the check ran inside the creation millisecond. Otherwise a clock
        // tick could make the request look expired.
        do {
            request = new TpaManager.TpaRequest(ann, false);
            expired = request.isExpired(0);
        } while (System.currentTimeMillis() != request.timestamp);
        assertFalse(expired);
        // After 20 ms the request is older than 0 s, so it is expired at timeout 0, but not at
        // timeout 1 s.
        Thread.sleep(20);
        assertTrue(request.isExpired(0));
        assertFalse(request.isExpired(1));
    }

    @Test
    void theNewestLiveRequestIsReturnedAndExpiredOnesAreDropped() throws Exception {
        manager.sendRequest(ann, target, false);
        manager.sendRequest(ben, target, true);
        TpaManager.TpaRequest latest = manager.getLatestRequest(target, 60);
        // Ben sent after Ann, so Ben's tphere request is the newest one.
        assertEquals(ben, latest.sender);
        assertTrue(latest.isHere);
        Thread.sleep(20);
        // At timeout 0 both requests have expired. The later call with 60 s still finds nothing,
        // which shows that getLatestRequest drops expired requests rather than just skipping them.
        assertNull(manager.getLatestRequest(target, 0));
        assertNull(manager.getLatestRequest(target, 60));
    }

    @Test
    void removeRequestTakesBothKindsFromThatSenderOnly() {
        manager.sendRequest(ben, target, false);
        manager.sendRequest(ann, target, false);
        // Ann now has a tpa and a tphere request pending. removeRequest takes both, leaving only
        // Ben's.
        manager.sendRequest(ann, target, true);
        manager.removeRequest(target, ann);
        assertEquals(ben, manager.getLatestRequest(target, 60).sender);
    }

    @Test
    void cleanupExpiredDropsOnlyRequestsOlderThanTheTimeout() throws Exception {
        manager.sendRequest(ann, target, false);
        Thread.sleep(20);
        manager.cleanupExpired(60);
        // isRequestPending is asked with a 60 s timeout each time. So the false result after
        // cleanupExpired(0) shows the request was removed, not only aged out.
        assertTrue(manager.isRequestPending(ann, target, 60));
        manager.cleanupExpired(0);
        assertFalse(manager.isRequestPending(ann, target, 60));
    }

    @Test
    void theFourToggleFilesAreReadSkippingBadLinesAndWrittenOnlyAfterLoadData(@TempDir Path dir) throws Exception {
        UUID here = UUID.randomUUID();
        UUID off = UUID.randomUUID();
        // Before loadData no folder is known, so this toggle writes nothing: not to the working
        // directory and not to the temporary folder.
        manager.toggleAutoAccept(target);
        assertFalse(new File("auto_accept.txt").exists());
        assertEquals(0, dir.toFile().list().length);

        String[] files = {"auto_accept.txt", "auto_accept_tpa.txt", "auto_accept_here.txt", "tpa_disabled.txt"};
        UUID[] players = {ann, ben, here, off};
        for (int i = 0; i < files.length; i++) {
            // Each file gets a blank line, a whitespace-only line and an unparseable line, then
            // one valid UUID. Only that UUID should be loaded.
            Files.writeString(dir.resolve(files[i]), "\n  \nnot-a-uuid\n" + players[i] + "\n");
        }
        manager.loadData(dir.toFile());
        // A disable toggle also rewrites auto_accept.txt. That file still holds target's toggle
        // from before loadData, so the in-memory state was kept and written out.
        manager.toggleDisabled(target);
        assertEquals(Set.of(ann.toString(), target.toString()), Set.copyOf(Files.readAllLines(dir.resolve("auto_accept.txt"))));

        TpaManager reloaded = new TpaManager();
        reloaded.loadData(dir.toFile());
        // The second argument of isAutoAccept is whether the request is a tphere. auto_accept.txt
        // covers both kinds, auto_accept_tpa.txt only false, and auto_accept_here.txt only true.
        assertTrue(reloaded.isAutoAccept(ann, true) && reloaded.isAutoAccept(target, false));
        assertTrue(reloaded.isAutoAccept(ben, false) && !reloaded.isAutoAccept(ben, true));
        assertTrue(reloaded.isAutoAccept(here, true) && !reloaded.isAutoAccept(here, false));
        assertTrue(reloaded.isTpaDisabled(off) && reloaded.isTpaDisabled(target) && !reloaded.isTpaDisabled(ann));
    }
}
