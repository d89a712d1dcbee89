// Build step run by the pom (maven-antrun, JDK single-file mode): unpacks the AARs (jetifying those written
// for the old support library), compiles the resources with Debian's aapt into the APK Robolectric loads,
// writes the R classes of the libraries and checks the committed R classes against aapt's ids.
// Args: basedir, build directory, framework-res.apk, android-all jar.

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Packages whose R.java lives in src/main/java: writeR skips them, and the main method checks
     * their committed ids against aapt instead.
     */
    static final Set<String> COMMITTED_R = Set.of("androidx.core", "androidx.cardview");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path aars = Files.createDirectories(target.resolve("aar"));
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        Map<String, Path> libraries = new TreeMap<>();
        // Directory listing order is unspecified, so the order of the -S flags that follow it is
        // too; the TreeMap at least writes the library R classes in package order.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(target.resolve("aar-files"), "*.aar")) {
            for (Path aar : files) {
                Path dir = aars.resolve(aar.getFileName().toString().replace(".aar", ""));
                // The marker is created only after unpacking and class extraction have both
                // finished, so an interrupted run unpacks that AAR again next time, while later
                // runs skip the work.
                if (!Files.exists(dir.resolve(".done"))) {
                    // The jetified copy replaces the original, so everything after this line
                    // unpacks the rewritten archive.
                    if (needsJetifier(aar)) aar = jetify(aar, target);
                    unzip(aar, dir, n -> true);
                    for (Path jar : jars(dir)) unzip(jar, classes, n -> n.endsWith(".class"));
                    Files.createFile(dir.resolve(".done"));
                }
                if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
                // Keyed by the manifest's package, so a second AAR with the same package replaces
                // the first entry.
                if (Files.exists(dir.resolve("R.txt"))) libraries.put(packageOf(dir.resolve("AndroidManifest.xml")), dir);
            }
        }

        Path gen = target.resolve("generated-sources/r"), symbols = Files.createDirectories(target.resolve("aapt"));
        Files.createDirectories(gen);
        // -f overwrites old outputs, -m makes package folders under -J, and --output-text-symbols
        // writes the R.txt that is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // aapt gives the first -S directory that defines a resource precedence over later ones, so
        // the app's own res, added first, wins over the libraries.
        for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // With stderr merged into stdout, a single read drains everything; reading to the end
        // before waitFor stops aapt from stalling on a full pipe.
        String out = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + out);

        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // A symbol line reads like "int string title 0x7f0b0012"; the limit of 4 keeps an
            // int[] value such as a brace list with spaces whole in p[3]. The key becomes "string
            // title" and the value "0x7f0b0012".
            String[] p = line.split(" ", 4);
            ids.put(p[1] + " " + p[2], p[3]);
        }
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            if (!COMMITTED_R.contains(lib.getKey())) writeR(lib.getKey(), lib.getValue().resolve("R.txt"), ids, gen);
        }
        // The app's own R is checked with required false: fields that aapt does not know pass, and
        // only an id that differs fails.
        checkCommittedR(base.resolve("src/main/java/kr/co/nordalio/taldato/R.java"), ids, false);
        checkCommittedR(base.resolve("src/main/java/androidx/core/R.java"), ids, true);
        checkCommittedR(base.resolve("src/main/java/androidx/cardview/R.java"), ids, true);

        Path testClasses = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        // Robolectric reads this file from com/android/tools on the test classpath to find the
        // resource APK, the manifest and the package whose R it uses.
        Files.writeString(testClasses.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_custom_package=com.nordalio.vrowser\n");
        // Backslashes escape the colons inside the key, and the value points Robolectric at the
        // local android-all jar for that artifact.
        Files.writeString(target.resolve("test-classes/robolectric-deps.properties"),
                "org.robolectric\\:android-all\\:15-robolectric-14663667-2=" + args[3] + "\n");
    }

    static boolean needsJetifier(Path aar) throws IOException {
        // The whole AAR is read, including class files inside nested jars.
        String text = classText(new ZipInputStream(Files.newInputStream(aar)));
        // Jetify only archives that name the old support packages and have no androidx references
        // at all.
        return text.contains("android/support/") && !text.contains("androidx/");
    }

    /** The class files of an AAR's jars, as one string to search for type names. */
    static String classText(ZipInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // The nested ZipInputStream reads the bytes of the current jar entry from the outer
            // stream; it is not closed, because that would also close the outer stream.
            if (e.getName().endsWith(".jar")) text.append(classText(new ZipInputStream(in)));
            else if (e.getName().endsWith(".class")) text.append(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        return text.toString();
    }

    static Path jetify(Path aar, Path target) {
        Path out = target.resolve("jetified").resolve(aar.getFileName());
        // Uses Jetifier's default mapping config and writes the rewritten AAR to out.
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null)
                .transform(Set.of(new FileMapping(aar.toFile(), out.toFile())), false);
        return out;
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        return jars;
    }

    interface NameFilter {
        boolean accept(String name);
    }

    static void unzip(Path zip, Path dir, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories, names the filter rejects and every META-INF entry are skipped.
                if (e.isDirectory() || !filter.accept(e.getName()) || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Parent folders are created for each entry, because a zip need not list its
                // directories.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        // A plain text match on the first package="..." attribute; no XML parsing is done.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** A library's R class: the names of its own R.txt that the merged resources hold, with the ids aapt gave them. */
    static void writeR(String pkg, Path rTxt, Map<String, String> ids, Path gen) throws IOException {
        // TreeMap writes the nested classes sorted by type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // Skips blank or short lines.
            if (p.length < 3) continue;
            String value = ids.get(p[1] + " " + p[2]);
            // Names the merged resources do not hold are left out. A library line "int string
            // title 0x7f0b0001" takes the merged id instead, e.g. "public static final int title =
            // 0x7f0b0013;".
            if (value == null) continue;
            // For int[] the braces get inner spaces, so "{0x1,0x2}" is written as "{ 0x1,0x2 }".
            types.computeIfAbsent(p[1], t -> new StringBuilder()).append("        public static ")
                    .append(p[0].equals("int[]") ? "final int[] " : "final int ").append(p[2]).append(" = ")
                    .append(p[0].equals("int[]") ? value.replace("{", "{ ").replace("}", " }") : value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> java.append("    public static final class ").append(type).append(" {\n")
                .append(body).append("    }\n"));
        java.append("}\n");
        // For example, androidx.recyclerview is written to androidx/recyclerview/R.java under gen.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java);
    }

    /** Every committed R field must hold the id aapt gave the same name; required: every name must exist. */
    static void checkCommittedR(Path rJava, Map<String, String> ids, boolean required) throws IOException {
        // Holds the name of the last "class X {" line seen, so each field is looked up under its
        // enclosing type.
        String type = null;
        List<String> wrong = new ArrayList<>();
        // Only int fields with a hex or decimal literal match; "int[] x" lines do not, because "["
        // follows "int".
        Pattern cls = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) {
                String given = ids.get(type + " " + f.group(1));
                // Long.decode compares numbers rather than text, so 0x7f010000 matches 2130771968.
                // A name aapt lacks fails only when required is true.
                if (given == null ? required : !Long.decode(given).equals(Long.decode(f.group(2)))) {
                    wrong.add(type + "." + f.group(1) + " = " + f.group(2) + ", aapt: " + given);
                }
            }
        }
        // Every mismatch is gathered first and then reported in one exception.
        if (!wrong.isEmpty()) throw new IllegalStateException(rJava + " does not match the resources:\n" + String.join("\n", wrong));
    }
}
