/*
 * Runs as a straight sequence in main: read Maven's class-path lists, unpack the AARs when their
 * set changes, write javac's class paths, run aapt over the app, library and generated resources,
 * then derive each library's R from aapt's symbol table and write the test config. The static base
 * and target paths are set first in main and are read by readClasspath; the other helpers take
 * their paths as arguments. Unpacked AARs go to target/aars, one directory per AAR, plus one
 * shared aar-classes tree, and the later steps read those directories rather than the archives.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling (see pom.xml): unpacks the AARs named in target/classpath-*.txt, makes the
 * app's R (and each library package's R) and the resources apk with Debian's aapt v1, writes the class path that javac
 * takes (target/javac-classpath.properties) and Robolectric's config (com/android/tools/test_config.properties).
 * Arguments: project dir, build dir, aapt executable, framework-res.apk.
 */
public class Resources {
    /**
     * Project and build directories, made absolute; they must be set before readClasspath is first
     * called.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String aapt = args[2];
        String framework = args[3];

        // the class paths that Maven lists: compile (with provided) and test
        List<Path> compileJars = new ArrayList<>(), compileAars = new ArrayList<>(), testAars = new ArrayList<>();
        // A set, so the test loop below can skip any AAR already on the compile path and no AAR is
        // unpacked twice.
        Set<String> compile = new HashSet<>(readClasspath("classpath-compile.txt"));
        for (String file : compile) {
            if (file.endsWith(".aar")) compileAars.add(Paths.get(file));
            else compileJars.add(Paths.get(file));
        }
        for (String file : readClasspath("classpath-test.txt"))
            if (file.endsWith(".aar") && !compile.contains(file)) testAars.add(Paths.get(file));
        // Sorted so the stamp, the unpack order and the jar order on the class path do not depend
        // on the listed order; compileJars was filled from a HashSet, which has no order of its
        // own.
        Collections.sort(compileAars);
        Collections.sort(compileJars);

        List<Path> allAars = new ArrayList<>(compileAars);
        allAars.addAll(testAars);
        // The stamp is the SHA-256 hex of the AAR path list, so an added, removed or renamed AAR
        // changes it and forces a fresh unpack, while a changed file at the same path does not.
        String stamp = digest(String.join("\n", allAars.toString()));
        Path aarDir = target.resolve("aars"), classes = target.resolve("aar-classes");
        Path stampFile = aarDir.resolve("stamp");
        if (!Files.exists(stampFile) || !new String(Files.readAllBytes(stampFile)).equals(stamp)) {
            // The stamp lives inside aarDir and is deleted with it, so an unpack that fails midway
            // leaves no stamp and is redone on the next run. Both trees are wiped because
            // aar-classes is shared by all AARs and no single AAR's files can be taken out of it.
            deleteTree(aarDir);
            deleteTree(classes);
            // Each AAR gets a directory named after its file name without ".aar", e.g.
            // core-1.2.aar goes to aars/core-1.2; the same name is rebuilt below to find res, the
            // manifest and R.txt.
            for (Path aar : allAars) unpackAar(aar, aarDir.resolve(aar.getFileName().toString().replace(".aar", "")), classes);
            Files.write(stampFile, stamp.getBytes());
        }

        // javac's class path: the compile jars and the AARs' classes
        StringBuilder javacCp = new StringBuilder();
        // Every jar is followed by the separator, so the classes directory appended next needs
        // none of its own, and with no jars the path is just that directory.
        for (Path jar : compileJars) javacCp.append(jar).append(File.pathSeparator);
        javacCp.append(classes);
        // The test path is the compiled main classes, then each non-AAR entry of the test list in
        // its listed order, then the AAR classes.
        StringBuilder testCp = new StringBuilder(target.resolve("classes").toString());
        for (String file : readClasspath("classpath-test.txt"))
            if (!file.endsWith(".aar")) testCp.append(File.pathSeparator).append(file);
        testCp.append(File.pathSeparator).append(classes);
        Properties javac = new Properties();
        javac.setProperty("javac.classpath", javacCp.toString());
        javac.setProperty("javac.test.classpath", testCp.toString());
        try (OutputStream out = Files.newOutputStream(target.resolve("javac-classpath.properties"))) { javac.store(out, null); }

        // aapt: the app's res first (it wins), then each library's res, then the ids that layouts use before declaring
        List<Path> libRes = new ArrayList<>();
        // Only compile AARs that held a res directory contribute; test AARs are unpacked, res
        // included, but their resources are not passed to aapt.
        for (Path aar : compileAars) {
            Path res = aarDir.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
            if (Files.isDirectory(res)) libRes.add(res);
        }
        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path genRes = target.resolve("generated-res/ids");
        // Written before aapt runs, because the generated ids directory is always passed last with
        // -S.
        writeIds(genRes, appRes, libRes);
        Path rDir = target.resolve("generated-sources/r");
        // Cleared on every run so an R.java of a library no longer listed does not stay among the
        // generated sources.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.ap_");
        // -m makes aapt create package directories under -J, -f overwrites an existing apk, and
        // --auto-add-overlay lets a later -S directory add resources that earlier ones lack
        // instead of only overriding them.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--output-text-symbols", symbols.toString(), "-M", manifest.toString(),
                "-I", framework, "-F", apk.toString(), "-J", rDir.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path res : libRes) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.add("-S"); cmd.add(genRes.toString());
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt shares this process's output streams, so its messages appear in the build log; a
        // non-zero exit stops the build before any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // each library package's R: its own names (its R.txt) with the values the app's R.txt gives them
        Map<String, String> values = new HashMap<>();
        // Each R.txt line holds type, resource class, name and value, and an array value contains
        // spaces, hence the limit of 4 in split. Lines are keyed by class and name: "int id title
        // 0x7f0a0001" is stored whole under "id title".
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], line);
        }
        Set<String> done = new HashSet<>();
        // The app's own package is seeded so that no library declaring the same package writes an
        // R over the one aapt made; for two AARs with one package, the first in sorted order is
        // written.
        done.add("com.fennotro.bvmpe");
        for (Path aar : compileAars) {
            Path dir = aarDir.resolve(aar.getFileName().toString().replace(".aar", ""));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            // An AAR with no manifest, no package attribute or no R.txt gets no R class.
            if (pkg == null || !done.add(pkg) || !Files.exists(rtxt)) continue;
            writeLibraryR(rDir, pkg, Files.readAllLines(rtxt), values);
        }

        // Robolectric's config, on the test class path
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        // The same package that is seeded into done above.
        props.setProperty("android_custom_package", "com.fennotro.bvmpe");
        try (OutputStream out = Files.newOutputStream(config)) { props.store(out, null); }
    }

    static List<String> readClasspath(String name) throws IOException {
        // An empty or blank file must give an empty list, since splitting "" would return one
        // empty entry.
        String cp = new String(Files.readAllBytes(target.resolve(name)), StandardCharsets.UTF_8).trim();
        return cp.isEmpty() ? List.of() : Arrays.asList(cp.split(File.pathSeparator));
    }

    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        Files.createDirectories(dir);
        // Entries come in stream order, and readAllBytes reads only the current entry, stopping at
        // its end.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                String name = e.getName();
                byte[] data = zip.readAllBytes();
                // classes.jar and every jar under libs/ are expanded into the shared classes tree;
                // res/ files, the manifest and R.txt keep their archive path under this AAR's
                // directory; any other entry is read and dropped.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzipClasses(data, classes);
                } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    // Only XML files in folders whose name starts with values, such as
                    // res/values-v21/styles.xml, are rewritten, decoded and re-encoded as UTF-8.
                    if (name.startsWith("res/values") && name.endsWith(".xml")) data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = dir.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                }
            }
        }
    }

    static void unzipClasses(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Each jar's META-INF/MANIFEST entries are skipped; an entry whose path another
                // jar already wrote is overwritten, so the jar unpacked last wins.
                if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    /** Rewrites the aapt2-only spellings that aapt v1 rejects into ones of the same meaning. */
    static String fixValues(String xml) {
        // Turns the shorthand <id name="x"/>, with or without space before />, into <item
        // type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // DOTALL with the lazy .*? makes each match one declare-styleable element across lines,
        // ending at its first closing tag.
        Matcher m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            // Only self-closing attr elements match, since [^>]*? cannot pass a '>', so an attr
            // with enum or flag children stays as it is. The leading \s* is part of the match, so
            // a dropped attr takes its indentation with it.
            Matcher a = Pattern.compile("\\s*<attr\\b[^>]*?name=\"([^\"]*)\"[^>]*?/>").matcher(m.group());
            StringBuffer b = new StringBuffer();
            while (a.find()) {
                // For a name starting with android: the format attribute is removed, e.g. <attr
                // name="android:text" format="string"/> becomes <attr name="android:text"/>; other
                // attrs stay verbatim.
                String attr = a.group(1).startsWith("android:") ? a.group().replaceAll("\\s+format=\"[^\"]*\"", "") : a.group();
                // seen is fresh for each styleable, so a name repeated within one styleable keeps
                // only its first occurrence; quoteReplacement keeps any $ or backslash in the text
                // literal.
                a.appendReplacement(b, seen.add(a.group(1)) ? Matcher.quoteReplacement(attr) : "");
            }
            a.appendTail(b);
            // The rewritten styleable replaces the original match; text outside styleables is
            // copied unchanged by appendReplacement and appendTail.
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Declares every id that a layout or menu names with @+id/, so that a use before the declaration links. */
    static void writeIds(Path genRes, Path appRes, List<Path> libRes) throws IOException {
        // A TreeSet drops duplicates and sorts the names, so the same input always gives the same
        // file.
        Set<String> ids = new TreeSet<>();
        List<Path> roots = new ArrayList<>(libRes);
        roots.add(appRes);
        // Captures the name after @+id/, made of letters, digits, underscores and dots:
        // android:id="@+id/title" yields title.
        Pattern id = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (var walk = Files.walk(root)) {
                for (Path f : (Iterable<Path>) walk.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                    // Files directly in a values* folder are skipped, as they declare their ids
                    // themselves; layout, menu and every other XML folder is scanned.
                    if (f.getParent().getFileName().toString().startsWith("values")) continue;
                    Matcher m = id.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // The file is always written, as an empty resources element when no id was found, because
        // aapt is always given this directory.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String s : ids) sb.append("  <item type=\"id\" name=\"").append(s).append("\"/>\n");
        sb.append("</resources>\n");
        Path out = genRes.resolve("values/ids.xml");
        Files.createDirectories(out.getParent());
        Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." value in the manifest text, or null when the file or the
        // attribute is absent.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static void writeLibraryR(Path rDir, String pkg, List<String> names, Map<String, String> values) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : names) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            // Names come from the library's R.txt and values from the app's, looked up by class
            // and name such as "id title"; a library name the app's table lacks is left out.
            String app = values.get(f[1] + " " + f[2]);
            if (app == null) continue;
            String[] v = app.split(" ", 4);
            String javaType = v[0].equals("int[]") ? "int[]" : "int";
            // An array value such as "{ 0x1, 0x2 }" becomes the initializer "new int[]{ 0x1, 0x2
            // }"; a scalar value is copied as is.
            String value = v[3].startsWith("{") ? "new int[]" + v[3] : v[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        // The TreeMap orders the nested classes by resource class name.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        sb.append("}\n");
        // The package becomes the directory path, e.g. androidx.core gives androidx/core/R.java.
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String digest(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, 64 characters for SHA-256's 32 bytes; a
        // negative byte prints as its two's complement, so -1 gives ff.
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing directory is not an error.
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse path order lists every file before its parent directory, so each directory
            // is already empty when it is deleted.
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
