// Stand-in for Minecraft's ProblemReporter: collects problems found while saving or loading data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(Problem problem);

    /** Where the problems were found, e.g. an entity. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    interface Problem {
        String description();
    }

    /** Keeps the problems and logs them, under the root path, when closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement root;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement root, Logger logger) {
            this.root = root;
            this.logger = logger;
        }

        @Override
        public void report(Problem problem) {
            problems.add(problem.description());
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) {
                logger.warn("[{}] Problems found:\n{}", root.get(), String.join("\n", problems));
            }
        }
    }
}
