// Android resource step of the Maven build (run by exec-maven-plugin in generate-sources; see pom.xml).
// Unpacks the AARs that copy-dependencies put in target/aars, puts their classes into target/classes,
// rewrites copies of their resources (and of the app's) for Debian's aapt v1, runs aapt, writes the R classes
// (the app's from aapt, each library's from its R.txt with the app's ids) and Robolectric's test config.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Res {
    static final String FRAMEWORK_APK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path TARGET = Paths.get("target").toAbsolutePath();
    static final Set<String> publicFramework = new HashSet<>();           // "attr/name" etc. public in the framework (API 29)
    static final Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path aars = TARGET.resolve("aars"), unpacked = TARGET.resolve("aar"), classes = TARGET.resolve("classes");
        Path gen = TARGET.resolve("generated-sources/r"), apk = TARGET.resolve("resources.apk");
        Files.createDirectories(classes);
        // unpack each AAR once; its jars go into target/classes
        List<Path> libs = new ArrayList<>();
        for (Path aar : ls(aars)) {
            Path d = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.exists(d.resolve(".done"))) {
                unzip(aar, d, null);
                Files.createFile(d.resolve(".done"));
            }
            Path mark = classes.resolve(".aar").resolve(d.getFileName());   // this AAR's classes are in target/classes
            if (!Files.exists(mark)) {
                for (Path j : files(d)) if (j.toString().endsWith(".jar"))
                    unzip(j, classes, n -> n.endsWith(".class") && !n.startsWith("META-INF") && !n.endsWith("module-info.class"));
                Files.createDirectories(mark.getParent());
                Files.createFile(mark);
            }
            libs.add(d);
        }
        if (!upToDate(apk, gen.resolve("com/talladex/mshop/R.java"))) resources(libs, apk, gen);
        // Robolectric reads this from the test class path
        Path cfg = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk + "\nandroid_merged_manifest="
                + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\nandroid_custom_package=com.talladex.mshop\n");
        // class path for running a class by hand: java -cp "$(cat target/classpath.txt)" ...
        Path cp = TARGET.resolve("classpath.txt");
        if (Files.exists(cp)) {
            String deps = Arrays.stream(Files.readString(cp).trim().split(File.pathSeparator))
                    .filter(e -> !e.endsWith(".aar") && !e.equals(TARGET.resolve("classes").toString()) && !e.equals(TARGET.resolve("test-classes").toString()))
                    .collect(Collectors.joining(File.pathSeparator));
            Files.writeString(cp, TARGET.resolve("classes") + File.pathSeparator + TARGET.resolve("test-classes") + File.pathSeparator + deps + "\n");
        }
    }

    // Skips aapt when nothing it reads is newer than the last resource apk.
    static boolean upToDate(Path apk, Path r) throws IOException {
        if (!Files.exists(apk) || !Files.exists(r)) return false;
        long t = Files.getLastModifiedTime(apk).toMillis();
        for (String in : List.of("src/main/res", "src/main/assets", "src/main/AndroidManifest.xml", "target/aars", "build-tools"))
            if (Files.exists(Paths.get(in)))
                try (Stream<Path> s = Files.walk(Paths.get(in))) {
                    for (Path f : (Iterable<Path>) s::iterator) if (Files.getLastModifiedTime(f).toMillis() > t) return false;
                }
        return true;
    }

    static void resources(List<Path> libs, Path apk, Path gen) throws Exception {
        for (String l : run(List.of("aapt", "dump", "resources", FRAMEWORK_APK)).split("\n")) {
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/([\\w.]+): flags=0x4").matcher(l);
            if (m.find()) publicFramework.add(m.group(1) + "/" + m.group(2));
        }
        libs.sort(Comparator.comparing((Path p) -> !p.getFileName().toString().startsWith("material-")).thenComparing(Path::toString));
        for (Path d : libs) if (Files.isDirectory(d.resolve("res"))) collectMacros(d.resolve("res"));
        // rewritten copies of the resources: the app's each run, each library's once
        Path appRes = TARGET.resolve("res-app");
        rm(appRes);
        List<String> nav = new ArrayList<>();
        if (Files.isDirectory(Paths.get("src/main/res"))) copyRes(Paths.get("src/main/res").toAbsolutePath(), appRes, nav);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-I", FRAMEWORK_APK, "-M", Paths.get("src/main/AndroidManifest.xml").toAbsolutePath().toString(), "-F", apk.toString(),
                "-J", gen.toString(), "--output-text-symbols", TARGET.toString(), "-S", appRes.toString()));
        for (Path d : libs) {
            Path v1 = d.resolve("res-v1");
            if (Files.isDirectory(d.resolve("res")) && !Files.exists(v1)) copyRes(d.resolve("res"), v1, nav);
            if (Files.isDirectory(v1)) cmd.addAll(List.of("-S", v1.toString()));
        }
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", Paths.get("src/main/assets").toAbsolutePath().toString()));
        rm(gen);
        Files.createDirectories(gen);
        run(cmd);
        // the app's R gets R.navigation as an alias of the graphs now packaged as xml
        Path appR = gen.resolve("com/talladex/mshop/R.java");   // aapt writes it at the top
        Files.createDirectories(appR.getParent());
        if (Files.exists(gen.resolve("R.java"))) Files.move(gen.resolve("R.java"), appR);
        Map<String, String> ids = new LinkedHashMap<>();   // "type name" -> value, from aapt's R.txt
        for (String l : Files.readAllLines(TARGET.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        if (!nav.isEmpty()) {
            StringBuilder sb = new StringBuilder("    public static final class navigation {\n");
            for (String n : nav) sb.append("        public static final int ").append(n).append(" = ").append(ids.get("xml " + n)).append(";\n");
            String r = Files.readString(appR);
            Files.writeString(appR, r.substring(0, r.lastIndexOf('}')) + sb + "    }\n}\n");
        }
        // each library package's R from its R.txt, with the app's values
        Map<String, Set<String>> byPkg = new TreeMap<>();
        for (Path d : libs) {
            Path rtxt = d.resolve("R.txt"), man = d.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(man)) continue;
            Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(man));
            if (m.find()) byPkg.computeIfAbsent(m.group(1), k -> new TreeSet<>()).addAll(Files.readAllLines(rtxt));
        }
        for (Map.Entry<String, Set<String>> e : byPkg.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String l : e.getValue()) {
                String[] f = l.split(" ", 4);
                if (f.length < 4) continue;
                String v = ids.get(f[1] + " " + f[2]);
                if (v == null && f[1].equals("styleable") && f[0].equals("int")) v = ids.get("styleable " + f[2].replace("_android_", "_"));
                if (v == null) v = f[0].equals("int") ? "0" : "{}";   // dropped for aapt v1 (names API 29 lacks)
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("        public static final ").append(f[0])
                        .append(" ").append(f[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((k, v) -> sb.append("    public static final class ").append(k).append(" {\n").append(v).append("    }\n"));
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            if (Files.exists(out)) continue;   // the app's own package
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
    }


    static void collectMacros(Path res) throws IOException {
        for (Path f : files(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = Pattern.compile("<macro name=\"([\\w.]+)\">([^<]*)</macro>").matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
    }

    // Copies a res folder, rewriting what aapt v1 rejects.
    static void copyRes(Path from, Path to, List<String> nav) throws IOException {
        for (Path f : files(from)) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir);
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            String name = f.getFileName().toString();
            if (dir.startsWith("navigation")) {
                dir = dir.replaceFirst("navigation", "xml");
                nav.add(name.replaceAll("\\..*", ""));
            }
            Path out = to.resolve(dir).resolve(name);
            Files.createDirectories(out.getParent());
            if (!name.endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String s = Files.readString(f, StandardCharsets.UTF_8);
            s = s.replaceAll("<macro name=\"[^\"]*\">[^<]*</macro>", "");
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            s = m.appendTail(sb).toString();
            s = s.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>");
            s = s.replaceAll("<dimen name=(\"[^\"]*\")>([^<]*%)</dimen>", "<item type=\"dimen\" name=$1>$2</item>");
            s = s.replaceAll("<attr (format=\"[^\"]*\" )?name=\"android:([\\w]+)\"( format=\"[^\"]*\")?", "<attr name=\"android:$2\"");
            s = s.replaceAll("(?s)(<declare-styleable [^>]*>)(.*?)(</declare-styleable>)", "$1\u0000$2\u0000$3");
            s = dedupeStyleables(s);
            s = dropMissing(s);
            s = s.replace("@navigation/", "@xml/");
            s = s.replaceAll("\"@id/", "\"@+id/");
            Files.writeString(out, s, StandardCharsets.UTF_8);
        }
    }

    static String dedupeStyleables(String s) {
        String[] parts = s.split("\u0000", -1);
        for (int i = 1; i < parts.length; i += 2) {
            Set<String> seen = new HashSet<>();
            StringBuilder sb = new StringBuilder();
            Matcher m = Pattern.compile("<attr [^>]*?name=\"([\\w:]+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL).matcher(parts[i]);
            while (m.find()) m.appendReplacement(sb, seen.add(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
            parts[i] = m.appendTail(sb).toString();
        }
        return String.join("", parts);
    }

    // Drops attributes, style items and styleable entries that name framework resources API 29 lacks.
    static String dropMissing(String s) {
        s = replace(s, "<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>", m -> !publicFramework.contains("attr/" + m.group(1)));
        s = replace(s, "<attr name=\"android:(\\w+)\"\\s*/>", m -> !publicFramework.contains("attr/" + m.group(1)));
        s = replace(s, "\\sandroid:(\\w+)=\"[^\"]*\"", m -> !publicFramework.contains("attr/" + m.group(1)));
        s = replace(s, "<item [^>]*>[^<]*[@?]android:(?:(\\w+)/)?([\\w.]+)[^<]*</item>", m -> !publicFramework.contains((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2)));
        s = replace(s, "\\s[\\w:]+=\"[@?]android:(?:(\\w+)/)?([\\w.]+)\"", m -> !publicFramework.contains((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2)));
        return s;
    }

    static String replace(String s, String re, Predicate<Matcher> drop) {
        Matcher m = Pattern.compile(re).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, drop.test(m) ? "" : Matcher.quoteReplacement(m.group()));
        return m.appendTail(sb).toString();
    }

    static List<Path> files(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static List<Path> ls(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void rm(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    static void unzip(Path zip, Path to, Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IOException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }
}
