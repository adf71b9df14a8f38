/*
 * Prepares Android resources for a plain javac build: main unpacks each AAR into a work folder and
 * its classes into target/classes, copies every res folder through fixRes, and runs aapt once over
 * the app and all libraries. It then rewrites the resource table, binary XML and R sources with
 * the swap helpers, writes one R class per library package from its R.txt, and writes
 * Robolectric's properties. Every swap helper applies the one rule in swap, to ints in binary
 * chunks or to hex literals in text, so ids agree everywhere. Each step reads files the step
 * before wrote, so the order in main matters.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven before javac): unpacks the AARs in target/aars, puts their classes on the class path,
 * compiles the app's and the libraries' resources with Debian's aapt, and writes the R classes and Robolectric's
 * test_config.properties. Arguments: target=DIR package=APP_PACKAGE alias=SECOND_R_PACKAGE.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I, so android: references resolve against it without its resources
     * being packed into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path target;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Each argument must contain '=': the key is the text before the first '=' and the value
        // is everything after it, so "package=a.b=c" gives key "package" and value "a.b=c".
        for (String a : args) opt.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        target = Paths.get(opt.get("target")).toAbsolutePath();
        String pkg = opt.get("package");
        Path work = target.resolve("aar-work"), classes = target.resolve("classes"), gen = target.resolve("generated-sources/r");
        // Removed each run so unpacked AARs and R sources from an earlier build cannot linger;
        // classes is only created, so compiled output is kept.
        delete(work);
        delete(gen);
        Files.createDirectories(classes);
        Files.createDirectories(gen);

        // 1. AARs: classes to the class path, res to the work folder (app res first: the left-most -S wins).
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(fixRes(Paths.get("src/main/res"), work.resolve("res/0-app")));
        Map<String, List<Path>> libraryRTxt = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted by file name, so library res folders get the numbers 1, 2, ... in a
            // repeatable order, and the -S order (and so overlay precedence) does not depend on
            // listing order.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        int n = 1;
        for (Path aar : aars) {
            Path dir = work.resolve("unpacked/" + aar.getFileName());
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            // Classes from later AARs overwrite same-named files from earlier ones, because unzip
            // replaces existing files.
            if (Files.exists(jar)) unzip(jar, classes);
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    for (Path lib : s.collect(Collectors.toList())) unzip(lib, classes);
                }
            }
            // n grows only for AARs that have a res folder, so the numbered folders stay
            // contiguous.
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(fixRes(dir.resolve("res"), work.resolve("res/" + (n++))));
            Path rtxt = dir.resolve("R.txt");
            // An empty R.txt is skipped; a library with the app's own package is also skipped
            // because aapt writes that R itself. Several AARs with one package share a list.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !m.group(1).equals(pkg)) libraryRTxt.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(rtxt);
            }
        }

        // 2. aapt: one resource table for the app and every library.
        Path symbols = work.resolve("symbols"), apk = target.resolve("resources.ap_");
        Files.createDirectories(symbols);
        // --auto-add-overlay lets later -S folders add resources the earlier ones lack, and -m
        // makes aapt create the package folders under -J for R.java.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-m", "-J", gen.toString(), "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log; a non-zero exit stops the build before
        // any rewriting.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 3. aapt1 cannot put anim at type 0x01: it was handed anim at 0x02; swap types 0x01 and 0x02 everywhere.
        swapApk(apk);
        Path rJava = gen.resolve(pkg.replace('.', '/') + "/R.java");
        // R.java is rewritten with the same swap as the table, so its constants match the ids
        // inside resources.ap_.
        String r = swapText(Files.readString(rJava));
        Files.writeString(rJava, r);
        String alias = opt.get("alias");
        Path aliasJava = gen.resolve(alias.replace('.', '/') + "/R.java");
        Files.createDirectories(aliasJava.getParent());
        // The alias R is an exact copy; only the text "package <pkg>;" is replaced, so it must
        // appear exactly like that in aapt's output.
        Files.writeString(aliasJava, r.replace("package " + pkg + ";", "package " + alias + ";"));

        // 4. One R class per library package, with the values of the merged table.
        Map<String, String> merged = new HashMap<>();
        // R.txt lines look like "int anim fade_in 0x7f010000"; splitting into at most 4 keeps an
        // int[] value such as "{ 0x7f020001, 0x7f020002 }" whole. The key is class plus name.
        for (String line : swapText(Files.readString(symbols.resolve("R.txt"))).split("\n")) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) merged.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, List<Path>> lib : libraryRTxt.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            Set<String> seen = new HashSet<>();
            List<String> lines = new ArrayList<>();
            for (Path rtxt : lib.getValue()) lines.addAll(Files.readAllLines(rtxt));
            for (String line : lines) {
                String[] f = line.split(" ", 4);
                // Within one library package the first line for a class and name wins; lines with
                // fewer than four fields are ignored.
                if (f.length < 4 || !seen.add(f[1] + " " + f[2])) continue;
                String value = merged.get(f[1] + " " + f[2]);
                // A symbol the merged table lacks, for example one only found in a skipped -v30
                // folder, gets 0 or an empty array so the class still compiles.
                if (value == null) value = f[0].equals("int[]") ? "{ }" : "0";
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
            }
            // Nested classes come out in alphabetical order through the TreeMap; fields keep R.txt
            // order and are static but not final.
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            Path out = gen.resolve(lib.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src.append("}\n"));
        }

        // 5. Robolectric's keys.
        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Both paths are absolute, so the properties work from whatever folder the tests run in.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + pkg + "\n");
    }

    // ---- resources: copies with the fixes aapt1 needs ----

    static Path fixRes(Path src, Path dst) throws IOException {
        // Macros are gathered from every XML file of this res folder first, so a reference can use
        // a macro defined in another file.
        Pattern version = Pattern.compile("-v(\\d+)(-|$)"), macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        Map<String, String> macros = new HashMap<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()))
                for (Matcher m = macro.matcher(Files.readString(f)); m.find(); ) macros.put(m.group(1), m.group(2).trim());
        }
        try (Stream<Path> dirs = Files.list(src)) {
            for (Path dir : dirs.collect(Collectors.toList())) {
                String name = dir.getFileName().toString();
                Matcher v = version.matcher(name);
                // A folder whose first version qualifier is above 29 is not copied, e.g.
                // values-night-v31 is dropped and drawable-v24 is kept.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                Files.createDirectories(dst.resolve(name));
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        Path out = dst.resolve(name).resolve(f.getFileName());
                        if (!f.toString().endsWith(".xml")) {
                            Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                            continue;
                        }
                        String x = Files.readString(f);
                        // Up to five rounds let macros that refer to other macros resolve; an
                        // unknown macro is left as written, and the cap ends the loop in that
                        // case.
                        for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
                            StringBuilder b = new StringBuilder();
                            while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                            x = m.appendTail(b).toString();
                        }
                        // Values files get tag rewrites: id elements become id items,
                        // android:lStar becomes a local float attr, percent dimens become fraction
                        // items, and macro definitions are removed.
                        if (name.startsWith("values")) {
                            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                 .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                                 .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr format=\"float\" name=\"android_lStar\"/>")
                                 .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>")
                                 .replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
;
                            Matcher a = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(x);
                            StringBuilder b = new StringBuilder();
                            while (a.find()) a.appendReplacement(b, Matcher.quoteReplacement(a.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
                            x = a.appendTail(b).toString();
                            if (f.getFileName().toString().equals("public.xml"))
                                x = x.replaceAll("(type=\"anim\"[^>]*id=\"0x7f)01", "$102");
                        } else {
                            // "@id/" becomes "@+id/" so an id used in a layout but declared
                            // nowhere is created rather than failing.
                            x = x.replace("=\"@id/", "=\"@+id/").replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                        }
                        Files.writeString(out, x);
                    }
                }
            }
        }
        return dst;
    }

    // ---- the type-id swap (0x01 <-> 0x02 of package 0x7f) ----

    static int swap(int id) {
        // Only ids of package 0x7f change; e.g. 0x7f010005 becomes 0x7f020005, 0x7f020005 becomes
        // 0x7f010005, and 0x01010000 stays.
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        return t == 1 ? (id & 0xff00ffff) | 0x20000 : t == 2 ? (id & 0xff00ffff) | 0x10000 : id;
    }

    static String swapText(String s) {
        // Matches only lowercase hex literals with type 01 or 02, e.g. "0x7f01000a" becomes
        // "0x7f02000a"; a type such as 0x12 does not match.
        Matcher m = Pattern.compile("0x7f0([12])([0-9a-f]{4})").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, "0x7f0" + (m.group(1).equals("1") ? "2" : "1") + m.group(2));
        return m.appendTail(b).toString();
    }

    static void swapValue(ByteBuffer b, int at) { // Res_value: size(2) res0(1) dataType(1) data(4)
        int type = b.get(at + 3) & 0xff;
        // Only data types 1, 2, 7 and 8 have their 4-byte data passed through swap; any other
        // value is left as it is.
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    static void swapApk(Path apk) throws IOException {
        // The entries are written to a sibling file that then replaces the apk, because the apk is
        // still being read while they are written.
        Path tmp = apk.resolveSibling("resources.tmp");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapTable(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry o = new ZipEntry(e.getName());
                // ZipOutputStream needs size, compressed size and CRC before a STORED entry is
                // written; other entries are left to its default method.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setMethod(ZipEntry.STORED);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapXml(ByteBuffer b) {
        // pos starts after the file header (its size at offset 2), and end is the total size at
        // offset 4; chunks are then stepped through by their own size fields.
        int pos = b.getShort(2) & 0xffff, end = b.getInt(4);
        while (pos < end) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0180) { // resource map
                for (int i = pos + header; i < pos + size; i += 4) b.putInt(i, swap(b.getInt(i)));
            } else if (type == 0x0102) { // start element: attributes after the 16-byte node header
                // The attribute start, size and count are read from the element's extension, and
                // each attribute's typed value sits 12 bytes into the attribute.
                int ext = pos + header, attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) { // CDATA
                swapValue(b, pos + header + 4);
            }
            pos += size;
        }
    }

    static void swapTable(ByteBuffer b) {
        int pos = b.getShort(2) & 0xffff, end = b.getInt(4);
        while (pos < end) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) swapPackage(b, pos, size);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int start, int size) {
        int header = b.getShort(start + 2) & 0xffff;
        // The type string pool offset is read after the 4-byte package id and the 256-byte package
        // name.
        int typeStrings = start + b.getInt(start + 12 + 256);
        // type names: index 0 is type 1, index 1 is type 2; swap their offsets in the pool.
        int poolHeader = b.getShort(typeStrings + 2) & 0xffff, offsets = typeStrings + poolHeader;
        // Swapping the first two offsets gives type 1 the name type 2 had, so names follow the ids
        // swapped below.
        int first = b.getInt(offsets), second = b.getInt(offsets + 4);
        b.putInt(offsets, second);
        b.putInt(offsets + 4, first);
        int pos = start + header;
        while (pos < start + size) {
            int type = b.getShort(pos) & 0xffff, chunkHeader = b.getShort(pos + 2) & 0xffff, chunkSize = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                // 3 - id turns 1 into 2 and 2 into 1; both chunk kinds keep their type id byte at
                // offset 8.
                if (id == 1 || id == 2) b.put(pos + 8, (byte) (3 - id));
            }
            if (type == 0x0201) {
                int count = b.getInt(pos + 12), entriesStart = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(pos + chunkHeader + i * 4);
                    // -1 marks an index without an entry in this configuration.
                    if (off == -1) continue;
                    int e = entriesStart + off, entrySize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
                    if ((flags & 1) != 0) { // bag: parent, count, then (name, Res_value) pairs
                        // A bag's parent id and each map entry's name id are swapped, then its
                        // value; map entries are 12 bytes, a 4-byte name plus an 8-byte Res_value.
                        b.putInt(e + 8, swap(b.getInt(e + 8)));
                        int maps = b.getInt(e + 12);
                        for (int m = 0, at = e + entrySize; m < maps; m++, at += 12) {
                            b.putInt(at, swap(b.getInt(at)));
                            swapValue(b, at + 4);
                        }
                    } else {
                        swapValue(b, e + entrySize);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    // ---- files ----

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries, module-info.class and META-INF/versions entries are skipped,
                // so no such files reach the output folder.
                if (e.isDirectory() || e.getName().endsWith("module-info.class") || e.getName().startsWith("META-INF/versions")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their folders, so each folder is empty when it
            // is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
