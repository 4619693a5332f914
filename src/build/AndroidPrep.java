import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build-time helper, run by exec-maven-plugin as a JDK single-file program
 * ({@code java src/build/AndroidPrep.java key=value ...}) in generate-sources.
 *
 * <ol>
 *   <li>unzips every AAR listed (by maven-dependency-plugin:build-classpath) into unpackDir/NAME/;
 *   <li>extracts their classes.jar (and libs/*.jar) into target/classes (main AARs) or
 *       target/test-classes (test-only AARs), so that javac and surefire see them;
 *   <li>copies each main AAR's res/ to unpackDir/NAME/res-aapt1/, rewriting the few aapt2-only
 *       constructs that Debian's aapt (v1) rejects;
 *   <li>runs aapt once: app res first, then library res as overlays, linked against
 *       framework-res.apk, generating R.java for the app package and one R class per library
 *       package (AAR classes.jar carry no R classes): rClasses=aapt (default) via aapt
 *       --extra-packages, rClasses=rtxt from each AAR's R.txt with the final ids aapt wrote with
 *       --output-text-symbols (far less generated source); packages in skipRPackages get none;
 *   <li>writes com/android/tools/test_config.properties for Robolectric's binary resources.
 * </ol>
 */
public class AndroidPrep {
    private static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    private static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    private static final Pattern FORMAT_ATTR = Pattern.compile("\\s+format=\"[^\"]*\"");
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    private static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");

    private final Map<String, String> opt = new LinkedHashMap<>();
    private final boolean verbose;

    private AndroidPrep(String[] args) {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected key=value, got " + a);
            }
            opt.put(a.substring(0, eq), a.substring(eq + 1));
        }
        verbose = Boolean.parseBoolean(opt.getOrDefault("verbose", "false"));
    }

    public static void main(String[] args) throws Exception {
        try {
            new AndroidPrep(args).run();
        } catch (Failure f) {
            System.err.println("[AndroidPrep] " + f.getMessage());
            System.exit(1);
        }
    }

    private String req(String key) {
        String v = opt.get(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing option " + key);
        }
        return v;
    }

    private void log(String msg) {
        if (verbose) {
            System.out.println("[AndroidPrep] " + msg);
        }
    }

    private void run() throws Exception {
        Path unpackDir = Paths.get(req("unpackDir"));
        Path classesDir = Paths.get(req("classesDir"));
        Path testClassesDir = Paths.get(req("testClassesDir"));
        Path manifest = Paths.get(req("manifest"));
        Path resDir = Paths.get(req("resDir"));
        Path assetsDir = opt.containsKey("assetsDir") ? Paths.get(opt.get("assetsDir")) : null;
        Path genDir = Paths.get(req("genDir"));
        Path apk = Paths.get(req("apk"));
        Path frameworkRes = Paths.get(req("frameworkRes"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        int maxResApi = Integer.parseInt(opt.getOrDefault("maxResApi", "29"));
        Set<String> skipR = new LinkedHashSet<>(split(opt.getOrDefault("skipRPackages", ""), ","));
        // aapt: library R classes by aapt --extra-packages (each a full copy of the app R);
        // rtxt: library R classes from each AAR's R.txt, values from aapt's --output-text-symbols R.txt
        String rClasses = opt.getOrDefault("rClasses", "aapt");
        if (!rClasses.equals("aapt") && !rClasses.equals("rtxt")) {
            throw new IllegalArgumentException("rClasses must be aapt or rtxt");
        }

        List<Path> mainAars = readList(req("mainAars"));
        List<Path> testAars = readList(req("testAars"));
        testAars.removeAll(mainAars);

        if (!Files.isRegularFile(frameworkRes)) {
            throw new Failure(frameworkRes + " not found: apt-get install -y aapt android-framework-res");
        }

        String appPackage = packageOf(manifest);
        List<Path> libRes = new ArrayList<>();
        // packages whose R the app's code names without shipping their library (e.g. com.hbb20)
        Set<String> extraPackages = new LinkedHashSet<>(split(opt.getOrDefault("extraPackages", ""), ","));
        Map<String, List<Path>> rTxtByPackage = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            Path dir = unzipAar(aar, unpackDir);
            extractClasses(dir, classesDir);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !isEmptyDir(res)) {
                libRes.add(rewriteRes(res, dir.resolve("res-aapt1"), maxResApi));
            }
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            if (skipR.contains(pkg)) {
                log("not generating R for " + pkg + " (skipRPackages)");
            } else if (!pkg.equals(appPackage)) {
                extraPackages.add(pkg);
                Path rTxt = dir.resolve("R.txt");
                if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
                    rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rTxt);
                }
            }
        }
        for (Path aar : testAars) {
            extractClasses(unzipAar(aar, unpackDir), testClassesDir);
        }

        deleteTree(genDir);
        Files.createDirectories(genDir);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        List<String> cmd = new ArrayList<>(Arrays.asList(
                aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", frameworkRes.toString()));
        if (Files.isDirectory(resDir)) {
            cmd.add("-S");
            cmd.add(resDir.toString());
        }
        for (Path r : libRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (assetsDir != null && Files.isDirectory(assetsDir)) {
            cmd.add("-A");
            cmd.add(assetsDir.toString());
        }
        cmd.addAll(Arrays.asList("-J", genDir.toString(), "-F", apk.toString()));
        Path symbols = unpackDir.resolve("R.txt");
        if (rClasses.equals("rtxt")) {
            Files.deleteIfExists(symbols);
            cmd.add("--output-text-symbols");
            cmd.add(unpackDir.toString());
        } else if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        log(String.join(" ", cmd));
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new Failure("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
        }
        byte[] out = p.getInputStream().readAllBytes();
        int rc = p.waitFor();
        String text = new String(out, StandardCharsets.UTF_8).trim();
        if (rc != 0) {
            throw new Failure("aapt failed (exit " + rc + "):\n" + String.join(" ", cmd) + "\n" + text);
        }
        if (!text.isEmpty()) {
            System.out.println("[AndroidPrep] aapt: " + text);
        }

        if (rClasses.equals("rtxt")) {
            writeLibraryRClasses(symbols, rTxtByPackage, genDir);
        }

        if (opt.containsKey("testConfig")) {
            Path cfg = Paths.get(opt.get("testConfig"));
            Files.createDirectories(cfg.toAbsolutePath().getParent());
            Properties props = new Properties();
            props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
            props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
            props.setProperty("android_custom_package", appPackage);
            try (Writer w = Files.newBufferedWriter(cfg, StandardCharsets.ISO_8859_1)) {
                props.store(w, "generated by src/build/AndroidPrep.java");
            }
        }
        int rCount = 1 + (rClasses.equals("rtxt") ? rTxtByPackage.size() : extraPackages.size());
        log("done: " + mainAars.size() + " main AARs, " + testAars.size() + " test-only AARs, "
                + libRes.size() + " library res dirs, " + rCount + " R classes");
    }

    /**
     * For each library package, writes an R class holding the symbols listed in the library's own
     * R.txt (0x0 placeholders there) with the final values from the app's R.txt written by aapt.
     */
    private void writeLibraryRClasses(Path appSymbols, Map<String, List<Path>> rTxtByPackage, Path genDir)
            throws IOException {
        Map<String, String> finalLines = new LinkedHashMap<>(); // "type name" -> full R.txt line
        for (String line : Files.readAllLines(appSymbols, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) {
                finalLines.put(f[1] + " " + f[2], line.trim());
            }
        }
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet()) {
            Map<String, Set<String>> byType = new LinkedHashMap<>(); // type -> lines, in R.txt order
            int missing = 0;
            for (Path rTxt : e.getValue()) {
                for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
                    String[] f = line.trim().split(" ", 4);
                    if (f.length < 4) {
                        continue;
                    }
                    String fin = finalLines.get(f[1] + " " + f[2]);
                    if (fin == null) {
                        missing++; // e.g. defined only in a skipped -v30+ dir, or by an older dependency
                        continue;
                    }
                    byType.computeIfAbsent(f[1], k -> new LinkedHashSet<>()).add(fin);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("/* Generated by src/build/AndroidPrep.java from the library's R.txt. Do not edit. */\n");
            sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                sb.append("\n    public static final class ").append(t.getKey()).append(" {\n");
                sb.append("        private ").append(t.getKey()).append("() {}\n");
                for (String line : t.getValue()) {
                    String[] f = line.split(" ", 4); // javaType resType name value
                    sb.append("        public static final ").append(f[0]).append(' ').append(f[2])
                            .append(" = ").append(f[3].trim()).append(";\n");
                }
                sb.append("    }\n");
            }
            sb.append("}\n");
            Path out = genDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
            if (missing > 0) {
                log(e.getKey() + ": " + missing + " R.txt symbols have no final value (left out)");
            }
        }
    }

    /** maven-dependency-plugin:build-classpath output: paths joined by File.pathSeparator. */
    private static List<Path> readList(String file) throws IOException {
        List<Path> list = new ArrayList<>();
        Path f = Paths.get(file);
        if (Files.isRegularFile(f)) {
            for (String s : split(new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim(), File.pathSeparator)) {
                list.add(Paths.get(s));
            }
        }
        return list;
    }

    private static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(Pattern.quote(sep))) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static String packageOf(Path manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        Matcher m = PACKAGE.matcher(xml);
        if (!m.find()) {
            throw new Failure("no package attribute in " + manifest);
        }
        return m.group(1);
    }

    private Path unzipAar(Path aar, Path unpackDir) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dest = unpackDir.resolve(name);
        deleteTree(dest);
        unzip(aar, dest, entry -> true);
        log("unpacked " + aar);
        return dest;
    }

    private static void extractClasses(Path aarDir, Path classesDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) {
            jars.add(aarDir.resolve("classes.jar"));
        }
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(j -> j.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(jar, classesDir, n -> !n.equalsIgnoreCase("META-INF/MANIFEST.MF")
                    && !n.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
        }
    }

    interface NameFilter {
        boolean accept(String entryName);
    }

    private static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                if (!filter.accept(e.getName())) {
                    continue;
                }
                Path target = root.resolve(e.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new Failure("zip entry escapes target dir: " + e.getName() + " in " + zip);
                }
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /**
     * Copies an AAR's res/ for aapt v1. AAR resources are written for aapt2; the rewrites are:
     * {@code <id name=x/>} -> {@code <item type="id" name=x/>}; format="..." dropped from
     * {@code <attr name="android:...">} references inside declare-styleable; percentage
     * {@code <dimen>} -> fraction-format item; "@id/x" -> "@+id/x" in non-values XML (aapt2
     * allows forward references); resource dirs qualified -vNN with NN > maxResApi are skipped
     * (they reference framework resources the API-29 framework-res.apk lacks).
     */
    private Path rewriteRes(Path res, Path out, int maxResApi) throws IOException {
        deleteTree(out);
        Files.createDirectories(out);
        List<Path> typeDirs;
        try (Stream<Path> s = Files.list(res)) {
            typeDirs = s.filter(Files::isDirectory).sorted().collect(java.util.stream.Collectors.toList());
        }
        for (Path typeDir : typeDirs) {
            String dirName = typeDir.getFileName().toString();
            Matcher q = API_QUALIFIER.matcher(dirName);
            if (q.find() && Integer.parseInt(q.group(1)) > maxResApi) {
                log("skipping " + typeDir + " (API qualifier > " + maxResApi + ")");
                continue;
            }
            boolean values = dirName.equals("values") || dirName.startsWith("values-");
            Path outDir = out.resolve(dirName);
            Files.createDirectories(outDir);
            List<Path> files;
            try (Stream<Path> s = Files.list(typeDir)) {
                files = s.filter(Files::isRegularFile).sorted().collect(java.util.stream.Collectors.toList());
            }
            for (Path f : files) {
                Path target = outDir.resolve(f.getFileName().toString());
                if (!f.getFileName().toString().endsWith(".xml")) {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                String fixed = values ? rewriteValues(xml) : xml.replace("\"@id/", "\"@+id/");
                Files.write(target, fixed.getBytes(StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String rewriteValues(String xml) {
        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
        Matcher m = ATTR_TAG.matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String tag = m.group();
            if (tag.contains("name=\"android:")) {
                tag = FORMAT_ATTR.matcher(tag).replaceAll("");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        xml = sb.toString();
        return FRACTION_DIMEN.matcher(xml).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    }

    private static boolean isEmptyDir(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return !s.findAny().isPresent();
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(x -> {
                try {
                    Files.delete(x);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    static final class Failure extends RuntimeException {
        Failure(String msg) {
            super(msg);
        }
    }
}
