// Stand-in for Minecraft's ProblemReporter: collects problems found while saving or loading data, by path.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public ProblemReporter forChild(PathElement child) {
            return this;
        }

        @Override
        public void report(Problem problem) {
        }
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    /** One step of the path to where a problem was found, e.g. an entity or a field name. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    interface Problem {
        String description();
    }

    /** Keeps the problems with the path they were reported under. */
    class Collector implements ProblemReporter {
        private final String path;
        private final List<String> problems;

        public Collector() {
            this("", new ArrayList<>());
        }

        public Collector(PathElement root) {
            this(root.get(), new ArrayList<>());
        }

        private Collector(String path, List<String> problems) {
            this.path = path;
            this.problems = problems;
        }

        @Override
        public ProblemReporter forChild(PathElement child) {
            return new Collector(path.isEmpty() ? child.get() : path + "." + child.get(), problems);
        }

        @Override
        public void report(Problem problem) {
            problems.add((path.isEmpty() ? "" : path + ": ") + problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        public String getReport() {
            return String.join("\n", problems);
        }
    }

    /** A collector that logs what it collected when closed. */
    class ScopedCollector extends Collector implements AutoCloseable {
        private final Logger logger;

        public ScopedCollector(PathElement root, Logger logger) {
            super(root);
            this.logger = logger;
        }

        @Override
        public void close() {
            if (!isEmpty()) {
                logger.warn("Problems found:\n{}", getReport());
            }
        }
    }
}
