import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Build helper: unzips each AAR's classes.jar and libs/*.jar (META-INF skipped) into a classes folder. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles gives null when the first argument is not a readable folder; then nothing is
        // written.
        if (aars == null) return;
        Path out = Paths.get(args[1]);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                Path p = out.resolve(e.getName());
                Files.createDirectories(p.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a class at the same path instead of
                // failing.
                Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
