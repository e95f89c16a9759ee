/*
 * Keeps pending teleport requests in memory and stores per-player auto-accept and disable flags,
 * which are written to four text files. Requests are grouped by the target's UUID in synchronized
 * lists in arrival order, so the newest request is always last, and methods that read and write in
 * one step lock the list itself. One shared instance is reached through getInstance, and it also
 * holds the platform adapter and config manager for other code. The four flag sets live in memory
 * until loadData sets the data directory; before that, toggles change only memory and nothing is
 * saved.
 */
package me.elvedex.common;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.elvedex.common.bridge.PlatformAdapter;

public class TpaManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TpaManager INSTANCE = new TpaManager();

    /**
     * Target UUID to requests aimed at that player. A target's entry is dropped by
     * getLatestRequest, removeRequest and cleanupExpired once its list becomes empty.
     */
    private final Map<UUID, List<TpaRequest>> pendingRequests = new ConcurrentHashMap<>();
    private final Set<UUID> autoAcceptPlayers = Collections.synchronizedSet(new HashSet<>());
    private final Set<UUID> autoAcceptTpaPlayers = Collections.synchronizedSet(new HashSet<>());
    private final Set<UUID> autoAcceptHerePlayers = Collections.synchronizedSet(new HashSet<>());
    private final Set<UUID> disabledPlayers = Collections.synchronizedSet(new HashSet<>());
    /**
     * Volatile so that a value set on one thread is seen by reads on other threads.
     */
    private volatile PlatformAdapter adapter;
    private volatile ConfigManager configManager;
    /**
     * Not volatile and null until loadData runs, and saveIfReady skips saving while it is null.
     */
    private File dataDir;

    /**
     * An immutable request. The timestamp is taken at construction, so the age counts from when
     * sendRequest ran.
     */
    public static class TpaRequest {
        public final UUID sender;
        public final boolean isHere;
        public final long timestamp;

        public TpaRequest(UUID sender, boolean isHere) {
            this.sender = sender;
            this.isHere = isHere;
            this.timestamp = System.currentTimeMillis();
        }

        public boolean isExpired(int requestTimeout) {
            // The timeout is in seconds and is multiplied as a long to avoid int overflow. For a
            // timeout of 60, a request 60000 ms old is still live and one 60001 ms old is expired.
            return System.currentTimeMillis() - timestamp > requestTimeout * 1000L;
        }
    }

    public static TpaManager getInstance() {
        return INSTANCE;
    }

    public void setAdapter(PlatformAdapter adapter) {
        this.adapter = adapter;
    }

    public PlatformAdapter getAdapter() {
        return adapter;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public void sendRequest(UUID sender, UUID target, boolean isHere) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so two senders racing to the same target
        // end up sharing one list.
        List<TpaRequest> requests = pendingRequests.computeIfAbsent(target,
                key -> Collections.synchronizedList(new ArrayList<>()));

        synchronized (requests) {
            // Drop requests older than ten minutes
            requests.removeIf(request -> request.isExpired(600));
            // Appended with no check for an earlier request from the same sender; isRequestPending
            // is the check for that. Keeping the newest request last is what lets getLatestRequest
            // scan backward.
            requests.add(new TpaRequest(sender, isHere));
        }
    }

    /**
     * Read-only: expired entries are skipped but not removed, and a target with no list returns
     * false.
     */
    public boolean isRequestPending(UUID sender, UUID target, int requestTimeout) {
        List<TpaRequest> requests = pendingRequests.get(target);
        if (requests == null) {
            return false;
        }

        synchronized (requests) {
            // Streaming over a synchronized list is not atomic by itself, so it has to run inside
            // the list's lock.
            return requests.stream()
                    .anyMatch(request -> request.sender.equals(sender) && !request.isExpired(requestTimeout));
        }
    }

    /**
     * Scans from the newest entry and removes expired ones until it reaches a live request. For
     * the list [A live, B expired], B is removed and A is returned. Expired entries older than the
     * returned request are left in place.
     */
    public TpaRequest getLatestRequest(UUID target, int requestTimeout) {
        List<TpaRequest> requests = pendingRequests.get(target);
        if (requests == null) {
            return null;
        }

        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                TpaRequest request = requests.get(i);
                if (!request.isExpired(requestTimeout)) {
                    return request;
                }
                requests.remove(i);
            }
            // Reached only when every entry was expired and removed, so the now-empty list's map
            // entry is dropped.
            pendingRequests.remove(target);
        }
        return null;
    }

    public void removeRequest(UUID target, UUID sender) {
        List<TpaRequest> requests = pendingRequests.get(target);
        if (requests == null) {
            return;
        }

        synchronized (requests) {
            // Removes every request from that sender, both TPA and TPHERE.
            requests.removeIf(request -> request.sender.equals(sender));
            if (requests.isEmpty()) {
                pendingRequests.remove(target);
            }
        }
    }

    /**
     * Discards the target's whole list in one step, without taking its lock.
     */
    public void clearPendingRequests(UUID target) {
        pendingRequests.remove(target);
    }

    public void cleanupExpired(int requestTimeout) {
        // The iterator over a ConcurrentHashMap is weakly consistent, so it does not throw if
        // other threads add targets during the sweep, and iterator.remove drops the mapping.
        Iterator<Map.Entry<UUID, List<TpaRequest>>> iterator = pendingRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, List<TpaRequest>> entry = iterator.next();
            List<TpaRequest> requests = entry.getValue();
            synchronized (requests) {
                requests.removeIf(request -> request.isExpired(requestTimeout));
                if (requests.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean toggleAutoAccept(UUID player) {
        boolean enabled;
        synchronized (autoAcceptPlayers) {
            // remove returns true if the player was present, so enabled becomes false; otherwise
            // the player is added back. The lock keeps the remove and add as one step.
            enabled = !autoAcceptPlayers.remove(player);
            if (enabled) {
                autoAcceptPlayers.add(player);
            }
        }
        // Saves outside the set's lock. saveData synchronizes on the manager, so concurrent
        // toggles write the files one at a time.
        saveIfReady();
        return enabled;
    }

    /**
     * Checks only the global set; the two-argument overload also considers the per-type sets.
     */
    public boolean isAutoAccept(UUID player) {
        return autoAcceptPlayers.contains(player);
    }

    public boolean toggleTpaAutoAccept(UUID player) {
        boolean enabled;
        synchronized (autoAcceptTpaPlayers) {
            enabled = !autoAcceptTpaPlayers.remove(player);
            if (enabled) {
                autoAcceptTpaPlayers.add(player);
            }
        }
        saveIfReady();
        return enabled;
    }

    public boolean toggleTpaHereAutoAccept(UUID player) {
        boolean enabled;
        synchronized (autoAcceptHerePlayers) {
            enabled = !autoAcceptHerePlayers.remove(player);
            if (enabled) {
                autoAcceptHerePlayers.add(player);
            }
        }
        saveIfReady();
        return enabled;
    }

    public boolean isAutoAccept(UUID player, boolean isHere) {
        // The global set overrides the per-type sets. A player in only autoAcceptHerePlayers gets
        // true for isHere=true and false for isHere=false.
        if (autoAcceptPlayers.contains(player)) {
            return true;
        }
        return isHere ? autoAcceptHerePlayers.contains(player) : autoAcceptTpaPlayers.contains(player);
    }

    /**
     * Returns the new state, where true means incoming requests are now disabled.
     */
    public boolean toggleDisabled(UUID player) {
        boolean disabled;
        synchronized (disabledPlayers) {
            disabled = !disabledPlayers.remove(player);
            if (disabled) {
                disabledPlayers.add(player);
            }
        }
        saveIfReady();
        return disabled;
    }

    public void setDisabled(UUID player, boolean disabled) {
        if (disabled) {
            disabledPlayers.add(player);
        } else {
            disabledPlayers.remove(player);
        }
        // Saves even when the state did not change.
        saveIfReady();
    }

    public boolean isTpaDisabled(UUID player) {
        return disabledPlayers.contains(player);
    }

    /**
     * Adds the file contents to the current sets without clearing them first, so a second call
     * merges entries. The result of mkdirs is ignored.
     */
    public void loadData(File dataDir) {
        this.dataDir = dataDir;
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        loadSet(new File(dataDir, "auto_accept.txt"), autoAcceptPlayers);
        loadSet(new File(dataDir, "auto_accept_tpa.txt"), autoAcceptTpaPlayers);
        loadSet(new File(dataDir, "auto_accept_here.txt"), autoAcceptHerePlayers);
        loadSet(new File(dataDir, "tpa_disabled.txt"), disabledPlayers);
    }

    /**
     * Rewrites all four files on every call, even when only one set changed.
     */
    public synchronized void saveData(File dataDir) {
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        saveSet(new File(dataDir, "auto_accept.txt"), autoAcceptPlayers);
        saveSet(new File(dataDir, "auto_accept_tpa.txt"), autoAcceptTpaPlayers);
        saveSet(new File(dataDir, "auto_accept_here.txt"), autoAcceptHerePlayers);
        saveSet(new File(dataDir, "tpa_disabled.txt"), disabledPlayers);
    }

    private void saveIfReady() {
        if (dataDir != null) {
            saveData(dataDir);
        }
    }

    /**
     * A missing file leaves the set unchanged, and blank lines are skipped. If a read error
     * occurs, its stack trace is printed and the UUIDs read before it are kept.
     */
    private void loadSet(File file, Set<UUID> set) {
        if (!file.exists()) {
            return;
        }

        try (Scanner scanner = new Scanner(file)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (line.length() == 0) {
                    continue;
                }
                try {
                    set.add(UUID.fromString(line));
                } catch (Exception e) {
                    // Skip lines that are not valid UUIDs
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSet(File file, Set<UUID> set) {
        // PrintWriter creates or truncates the file. If the file cannot be opened, the exception
        // is printed and only this set goes unsaved, while the other files are still written.
        try (PrintWriter writer = new PrintWriter(file)) {
            // Iterating a synchronizedSet needs its lock held so that concurrent toggles cannot
            // change it mid-loop.
            synchronized (set) {
                for (UUID uuid : set) {
                    writer.println(uuid.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
