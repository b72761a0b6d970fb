/*
 * Walks the folder given as the first argument and, for each .class file, runs its bytes through
 * an ASM ClassRemapper whose prefix rules rename internal class names, then writes the result back
 * over the file; names matching no prefix pass through unchanged.
 */
import java.nio.file.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites the old android.support references of the given class folder to their androidx classes, in place. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                if (name.startsWith("android/support/v4/view/")) return "androidx/core/view/" + name.substring(24);
                if (name.startsWith("android/support/v4/widget/")) return "androidx/core/widget/" + name.substring(26);
                // The cut keeps the class name, so android/support/v7/widget/RecyclerView$Adapter
                // becomes androidx/recyclerview/widget/RecyclerView$Adapter.
                if (name.startsWith("android/support/v7/widget/RecyclerView")) return "androidx/recyclerview/widget/" + name.substring(26);
                if (name.startsWith("android/support/annotation/")) return "androidx/annotation/" + name.substring(27);
                return name;
            }
        };
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // With flags 0, existing frames and stack sizes are copied as read, which holds
                // because only names change.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(p, writer.toByteArray());
            }
        }
    }
}
