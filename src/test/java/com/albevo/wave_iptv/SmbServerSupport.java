package com.albevo.wave_iptv;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A real Samba server (Debian's smbd, which .ci/run installs) on 127.0.0.1:445 for the SMB jobs: a throw-away
 * config, state and share under a temp folder, one share "wavebar" and one user with a password. close() ends it
 * and deletes the folder.
 * Test classes run in parallel JVMs: a file lock lets one server at a time hold port 445.
 */
public final class SmbServerSupport implements AutoCloseable {
    public static final String SHARE = "wavebar";
    public static final String USER = "wavesmb";
    public static final String PASSWORD = "Vague-42";

    public final File root;
    public final File share;
    private final Process smbd;
    private final FileLock port;

    private SmbServerSupport(File root, File share, Process smbd, FileLock port) {
        this.root = root;
        this.share = share;
        this.smbd = smbd;
        this.port = port;
    }

    /** The share's URL as a user types it, "smb://127.0.0.1/wavebar/". */
    public static String shareUrl() {
        return "smb://127.0.0.1/" + SHARE + "/";
    }

    public static SmbServerSupport start() throws Exception {
        // lock() blocks while another process holds this file's lock; the lock is kept for the
        // server's whole life.
        FileLock port = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "wave-smbd.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        File root = Files.createTempDirectory("smbd").toFile();
        File share = new File(root, "share");
        // smb.conf points each of smbd's private, lock, state, cache, pid and ncalrpc directories
        // at these subfolders.
        for (String dir : new String[] {"share", "private", "lock", "state", "cache", "pid", "ncalrpc"}) {
            new File(root, dir).mkdirs();
        }
        // The second argument false grants these permissions to every user, not only the owner, so
        // the share can be reached and written under a user other than the test's.
        share.setWritable(true, false);
        share.setExecutable(true, false);
        root.setExecutable(true, false);
        String r = root.getAbsolutePath();
        File conf = new File(root, "smb.conf");
        Files.write(conf.toPath(), ("[global]\n"
                + " server role = standalone server\n interfaces = 127.0.0.1\n bind interfaces only = yes\n"
                + " smb ports = 445\n disable netbios = yes\n server min protocol = SMB2\n map to guest = never\n"
                + " private dir = " + r + "/private\n lock directory = " + r + "/lock\n"
                + " state directory = " + r + "/state\n cache directory = " + r + "/cache\n"
                + " pid directory = " + r + "/pid\n ncalrpc dir = " + r + "/ncalrpc\n"
                + " passdb backend = tdbsam:" + r + "/private/passdb.tdb\n log file = " + r + "/log.smbd\n"
                + "[" + SHARE + "]\n path = " + share.getAbsolutePath() + "\n read only = no\n valid users = " + USER
                + "\n force create mode = 0666\n force directory mode = 0777\n").getBytes(StandardCharsets.UTF_8));
        // id exits non-zero when the user is unknown, so useradd runs only once and later runs
        // reuse the user.
        if (run("id", USER) != 0) {
            run("useradd", "--no-create-home", "--shell", "/usr/sbin/nologin", USER);
        }
        // With -s, smbpasswd reads the password from standard input, once and then again as
        // confirmation; closing the stream ends that input.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getAbsolutePath(), "-a", "-s", USER)
                .redirectErrorStream(true).start();
        try (OutputStream in = passwd.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // exitValue is only read after waitFor has returned true, so it never runs while smbpasswd
        // is still going.
        if (!passwd.waitFor(30, TimeUnit.SECONDS) || passwd.exitValue() != 0) {
            throw new IOException("smbpasswd failed: " + new String(passwd.getInputStream().readAllBytes()));
        }
        // smbd's own process group: ended, smbd signals its whole group, which must not hold the test's JVM.
        Process smbd = new ProcessBuilder("smbd", "--foreground",
                "--configfile=" + conf.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(new File(root, "smbd.out")).start();
        SmbServerSupport server = new SmbServerSupport(root, share, smbd, port);
        // Up to 100 tries 100 ms apart, about ten seconds; a connect that succeeds means smbd is
        // listening. A dead smbd ends the wait early.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 445)) {
                return server;
            } catch (IOException notYet) {
                if (!smbd.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        // On failure, smbd's own output goes into the exception, after close() has released the
        // lock and removed the folder.
        String out = new String(Files.readAllBytes(new File(root, "smbd.out").toPath()));
        server.close();
        throw new IOException("smbd did not start: " + out);
    }

    private static int run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is drained before waitFor so that a full pipe cannot stall the command; the
        // exit code is returned.
        process.getInputStream().readAllBytes();
        return process.waitFor();
    }

    @Override
    public void close() throws Exception {
        // Descendants are taken before smbd is ended, while they are still listed as its
        // descendants.
        ProcessHandle[] children = smbd.descendants().toArray(ProcessHandle[]::new);
        Stream.of(children).forEach(ProcessHandle::destroy);
        smbd.destroy();
        if (!smbd.waitFor(10, TimeUnit.SECONDS)) {
            smbd.destroyForcibly().waitFor();
        }
        for (ProcessHandle child : children) {
            // Each child gets up to ten seconds; completeOnTimeout makes join return even if the
            // child never exits.
            child.onExit().completeOnTimeout(child, 10, TimeUnit.SECONDS).join();
        }
        try (Stream<Path> files = Files.walk(root.toPath())) {
            // Files.walk lists a folder before its contents, so reverse order deletes contents
            // first and leaves each folder empty when its turn comes.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        port.release();
        port.channel().close();
    }
}
