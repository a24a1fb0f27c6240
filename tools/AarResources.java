import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

/**
 * Build step for an Android app built with Maven and tested under Robolectric.
 * Run by exec-maven-plugin with the JDK's single-file launcher (no compile step).
 *
 * <p>Arguments are key=value pairs (paths; lists use the platform path separator):
 * <pre>
 *   aars=...          the AARs to compile against and whose res/ to link, in Maven's order
 *   testAars=...      AARs needed only by tests (classes only)
 *   work=...          folder to unpack the AARs into
 *   classes=...       where the AARs' classes go (target/classes)
 *   testClasses=...   where the test AARs' classes go (target/test-classes)
 *   manifest=... res=... [assets=...]   the app's AndroidManifest.xml, res/ and assets/
 *   framework=...     framework-res.apk to link against (aapt -I)
 *   rDir=...          where aapt writes R.java (one per package)
 *   apk=...           the resources apk aapt writes
 *   testConfig=...    Robolectric's com/android/tools/test_config.properties to write
 *   aapt=...          the aapt executable (default: aapt)
 *   jetify=...       AARs and jars built on the old support library: jetified first (a jar's
 *                     classes then go into the class folder, ahead of the original jar)
 *   noR=...           library packages (':'-separated) to make no R class for
 * </pre>
 */
public class AarResources {

    private static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value: " + arg);
            a.put(arg.substring(0, eq), arg.substring(eq + 1).trim());
        }
        Path work = Path.of(req(a, "work"));
        Path classes = Path.of(req(a, "classes"));
        Path testClasses = Path.of(req(a, "testClasses"));
        Path manifest = Path.of(req(a, "manifest"));
        Path appPackageRes = Path.of(req(a, "res"));
        Path rDir = Path.of(req(a, "rDir"));
        Path apk = Path.of(req(a, "apk"));

        List<String> resArgs = new ArrayList<>();
        List<String> assetDirs = new ArrayList<>(); // the AARs' assets (e.g. phone-number metadata)
        TreeSet<String> packages = new TreeSet<>();
        List<Path> jetify = split(a.get("jetify"));
        for (Path jar : jetify) {
            if (!jar.toString().endsWith(".aar")) unzip(jetify(jar, work), classes);
        }
        int index = 0;
        for (Path aar : split(a.get("aars"))) {
            if (jetify.contains(aar)) aar = jetify(aar, work);
            Path dir = work.resolve(String.format("%03d-%s", index++, stripExt(aar.getFileName().toString())));
            unzip(aar, dir);
            extractJars(dir, classes);
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixForAapt1(res, dir.resolve("R.txt"));
                resArgs.add("-S");
                resArgs.add(res.toString());
            }
            // An R class for the AAR's package, unless its R.txt says it uses no resources.
            Path aarManifest = dir.resolve("AndroidManifest.xml");
            Path rTxt = dir.resolve("R.txt");
            boolean usesR = !Files.isRegularFile(rTxt) || Files.size(rTxt) > 0;
            if (usesR && Files.isRegularFile(aarManifest)) {
                Matcher m = PACKAGE.matcher(Files.readString(aarManifest));
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (Path aar : split(a.get("testAars"))) {
            Path dir = work.resolve("test-" + stripExt(aar.getFileName().toString()));
            unzip(aar, dir);
            extractJars(dir, testClasses);
        }
        packages.remove(appPackage(manifest));
        // packages whose R class the project commits itself
        for (String own : a.getOrDefault("noR", "").split(":")) packages.remove(own);

        // aapt: the app's res/ first (it wins), then each AAR's res/ in Maven's dependency order.
        if (Files.isDirectory(rDir)) {
            try (var old = Files.walk(rDir)) { // no stale R of a package left out since
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(rDir);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(
                a.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", req(a, "framework"),
                "-S", appPackageRes.toString()));
        cmd.addAll(resArgs);
        String assets = a.get("assets");
        if (assets != null && !assets.isEmpty() && Files.isDirectory(Path.of(assets))) {
            cmd.add("-A");
            cmd.add(assets);
        }
        for (String dir : assetDirs) {
            cmd.add("-A");
            cmd.add(dir);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        System.out.println("[aar] " + (resArgs.size() / 2) + " AAR res/ folders, R classes for "
                + appPackage(manifest) + " and " + packages.size() + " library packages");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[aar] aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }

        // Tell Robolectric (binary resources mode) where the manifest and the resources apk are.
        String testConfig = a.get("testConfig");
        if (testConfig != null) {
            Path tc = Path.of(testConfig);
            Files.createDirectories(tc.getParent());
            Files.writeString(tc,
                    "android_merged_manifest=" + prop(manifest.toAbsolutePath()) + "\n"
                    + "android_resource_apk=" + prop(apk.toAbsolutePath()) + "\n"
                    + "android_custom_package=" + appPackage(manifest) + "\n");
        }
    }

    private static Path jetify(Path in, Path work) throws IOException {
        Path out = work.resolve("jetified").resolve(in.getFileName());
        Files.createDirectories(out.getParent());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
        return out;
    }

    private static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)\\s*(?:/>|>\\s*</id>)");
    private static final Pattern ANDROID_ATTR_FORMAT_1 =
            Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?\\bname=\"android:)");
    private static final Pattern ANDROID_ATTR_FORMAT_2 =
            Pattern.compile("(<attr\\b[^>]*?\\bname=\"android:[^\"]*\"[^>]*?)\\s+format=\"[^\"]*\"");

    /**
     * AARs are built with aapt2, which accepts two things that the old aapt rejects; rewrite
     * them in the unpacked values*.xml (same meaning for aapt2):
     * {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>}, and a framework
     * attribute in a declare-styleable loses its (redundant) format, e.g.
     * {@code <attr format="float" name="android:alpha"/>} ("has already been defined").
     * aapt2 also lets a layout refer to {@code @id/x} before {@code @+id/x} defines it; so every
     * id in the AAR's R.txt is declared up front in values/aapt1_ids.xml.
     */
    private static void fixForAapt1(Path res, Path rTxt) throws IOException {
        if (Files.isRegularFile(rTxt)) {
            StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 3 && f[0].equals("int") && f[1].equals("id")) {
                    ids.append("    <item type=\"id\" name=\"").append(f[2]).append("\"/>\n");
                }
            }
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/aapt1_ids.xml"), ids.append("</resources>\n").toString());
        }
        try (var dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs.filter(x -> x.getFileName().toString().startsWith("values"))::iterator) {
                try (var files = Files.list(d)) {
                    for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                        String xml = Files.readString(f);
                        String fixed = ID_TAG.matcher(xml).replaceAll("<item type=\"id\"$1/>");
                        fixed = ANDROID_ATTR_FORMAT_1.matcher(fixed).replaceAll("$1$2");
                        fixed = ANDROID_ATTR_FORMAT_2.matcher(fixed).replaceAll("$1");
                        if (!fixed.equals(xml)) Files.writeString(f, fixed);
                    }
                }
            }
        }
    }

    private static String req(Map<String, String> a, String key) {
        String v = a.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing argument " + key + "=...");
        return v;
    }

    private static List<Path> split(String list) {
        List<Path> out = new ArrayList<>();
        if (list == null) return out;
        for (String s : list.split(java.io.File.pathSeparator)) {
            if (!s.isBlank()) out.add(Path.of(s.trim()));
        }
        return out;
    }

    private static String stripExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String appPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package=\"...\" in " + manifest);
        return m.group(1);
    }

    private static String prop(Path p) {
        return p.toString().replace("\\", "/");
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** The AAR's classes.jar and libs/*.jar, unpacked into the class folder. */
    private static void extractJars(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(jar, dest);
    }

    private static void unzip(Path zip, Path dest) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
