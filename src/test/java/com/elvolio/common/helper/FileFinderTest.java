/*
 * Builds a small tree in a temporary folder and walks it with FileFinder as the FileVisitor,
 * checking glob matches at every depth and the optional match limit. The tree has three .txt files
 * at three depths, plus two other files.
 */
package com.elvolio.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFinderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path tree() throws Exception {
        Path root = folder.getRoot().toPath();
        Files.createDirectories(root.resolve("a/b"));
        // Directories are created first so that createFile has parents; exactly three names end in
        // .txt, which both tests count against.
        for (String name : new String[] {"one.txt", "skip.log", "a/two.txt", "a/b/three.txt", "a/b/skip.csv"}) {
            Files.createFile(root.resolve(name));
        }
        return root;
    }

    @Test
    public void globKeepsMatchingNamesAtAnyDepth() throws Exception {
        FileFinder finder = new FileFinder("*.txt");
        Files.walkFileTree(tree(), finder);
        assertEquals(3, finder.getResultPaths().size());
        for (Path path : finder.getResultPaths()) {
            assertTrue(path.toString().endsWith(".txt"));
        }
    }

    @Test
    public void limitEndsTheWalkAtTheLastMatch() throws Exception {
        // With a limit of 2 and three candidates, only the count is asserted, since walk order
        // decides which two matches are kept.
        FileFinder finder = new FileFinder("*.txt", 2);
        Files.walkFileTree(tree(), finder);
        assertEquals(2, finder.getResultPaths().size());
    }
}
