package com.bea.netuix.launch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The launcher in a JVM of its own, on a scratch copy of the web app under target/scratch. For
 * settings that the shared web app cannot have at the same time (netuix-config's one control
 * state location, web.xml, URL templates, classpath resources): the framework keeps its
 * configuration in static singletons, so a second web app in the tests' JVM would share them.
 */
final class ScratchPortal {
    /**
     * The launcher prints this once it listens. With port 0 the real port is only known from this
     * line.
     */
    private static final Pattern STARTED = Pattern.compile("Portal started on port (\\d+)");

    private final Process process;
    private final String base;

    private ScratchPortal(Process process, String base) {
        this.process = process;
        this.base = base;
    }

    /**
     * Copies src/main/webapp to target/scratch/name (replacing an earlier copy), changes the files named in edits (path
     * relative to the web app, function from old to new text; a missing file starts as ""),
     * and starts the launcher on it with the tests' classpath plus extraClasspath (may be null).
     * The JVM ends with the tests' JVM.
     */
    static ScratchPortal start(String name, Map<String, UnaryOperator<String>> edits, String extraClasspath)
            throws Exception {
        Path webapp = dir(name);
        // Deletes any earlier copy first, so files or edits left over from an earlier run never
        // reach this portal.
        copy(Paths.get("src", "main", "webapp"), webapp);
        for (Map.Entry<String, UnaryOperator<String>> edit : edits.entrySet()) {
            Path file = webapp.resolve(edit.getKey());
            // A file the edits name but the web app lacks starts as "", so an edit can create a
            // new file from scratch.
            String text = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
            // Files new to the web app may sit in directories the copy did not create.
            Files.createDirectories(file.getParent());
            Files.write(file, edit.getValue().apply(text).getBytes(StandardCharsets.UTF_8));
        }
        String classpath = System.getProperty("java.class.path");
        if (extraClasspath != null) {
            // Put first so its resources are found before the tests' own resources of the same
            // name.
            classpath = extraClasspath + File.pathSeparator + classpath;
        }
        List<String> command = new ArrayList<String>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(classpath);
        // Port 0 lets the OS pick a free port, so scratch portals never clash with each other or
        // with the shared portal.
        command.add("-D" + TomcatLauncher.PORT_PROPERTY + "=0");
        command.add("-Dnetuix.webapp.dir=" + webapp);
        command.add(TomcatLauncher.class.getName());
        // The log sits beside the copied tree, not in it. Redirecting to a file truncates it, so a
        // "started" line from an earlier run is never matched.
        File log = webapp.resolveSibling(name + ".log").toFile();
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(log).start();
        // Ends the JVM when the tests' JVM ends, even if stop() is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
        // Also stops polling when the process has died, so a failed start is reported at once
        // instead of after three minutes.
        while (System.currentTimeMillis() < deadline && process.isAlive()) {
            Matcher started = STARTED.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            if (started.find()) {
                return new ScratchPortal(process, "http://localhost:" + started.group(1) + "/portal");
            }
            Thread.sleep(200);
        }
        process.destroy();
        throw new IllegalStateException("scratch portal " + name + " did not start; see " + log);
    }

    /** The directory of the scratch web app of that name. */
    static Path dir(String name) {
        return Paths.get("target", "scratch", name).toAbsolutePath();
    }

    /** The absolute URL of a path of the scratch web app. */
    String url(String pathAndQuery) {
        return base + pathAndQuery;
    }

    void stop() {
        process.destroy();
    }

    private static void copy(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                // Reverse order deletes children before their directory, because a directory is
                // only deleted once it is empty.
                old.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
